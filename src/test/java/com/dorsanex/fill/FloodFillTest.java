/*
 * Checks that FloodFill.fill and FloodFill.scanlineFill fill the same cells of a small mask. Each
 * one writes the colour into the pixels of the region around the seed and clears those cells in
 * the mask, leaving lines and unconnected cells alone.
 */
package com.dorsanex.fill;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloodFillTest {
    /** '.' the region seeded at (7, 5), 'o' fillable cells not connected to it, '#' lines. */
    private static final String[] MAP = {
            ".....#oo",
            ".###.#oo",
            ".#o#..##",
            ".###...#",
            "...#.#.#",
            "#.......",
    };

    /**
     * Matches both fill methods, so one check can run either of them.
     */
    private interface Fill {
        void run(FillPoint node, byte[] data, int[] pixels, int width, int height, int color);
    }

    private static void check(Fill fill) {
        int w = MAP[0].length(), h = MAP.length;
        byte[] data = new byte[w * h];
        int[] pixels = new int[w * h];
        for (int i = 0; i < data.length; i++) {
            // Mask 1 marks a fillable cell and 0 a line; each pixel starts as its own index, so
            // any change shows.
            data[i] = (byte) (MAP[i / w].charAt(i % w) == '#' ? 0 : 1);
            pixels[i] = i;
        }
        // FillPoint takes x then y: (7, 5) is the last column of the bottom row.
        fill.run(new FillPoint(7, 5), data, pixels, w, h, -1);
        // a line cell or an already filled cell fills nothing
        fill.run(new FillPoint(5, 0), data, pixels, w, h, -2);
        fill.run(new FillPoint(0, 0), data, pixels, w, h, -2);
        for (int i = 0; i < data.length; i++) {
            char cell = MAP[i / w].charAt(i % w);
            // The 'o' at column 6 of row 1 touches the region at (5, 2) only diagonally, and must
            // stay unfilled: the fill spreads in four directions only.
            assertEquals("pixel " + i, cell == '.' ? -1 : i, pixels[i]);
            assertEquals("mask " + i, cell == 'o' ? 1 : 0, data[i]);
        }
    }

    @Test
    public void fill() {
        check(FloodFill::fill);
    }

    @Test
    public void scanlineFill() {
        check(FloodFill::scanlineFill);
    }
}
