package com.dorsanex.fill;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * Fill routines over a row-major mask. data and pixels hold width*height cells, and cell (x, y) is
 * at index x + y*width.
 */
public class FloodFill {
    private FloodFill() {}

    /**
     * Breadth-first flood fill over the mask: every non-zero cell connected to node
     * is cleared in data and its pixel is set to replacementColor.
     */
    public static void fill(FillPoint node, byte[] data, int[] pixels, int width, int height,
                            int replacementColor) {
        Queue<FillPoint> q = new ArrayDeque<FillPoint>();
        q.add(node);
        while (!q.isEmpty()) {
            FillPoint n = q.remove();
            // For example, width 10 and point (3, 2) give index 23. The node itself is not
            // bounds-checked, so it must lie inside the grid.
            int idx = n.x + n.y * width;
            // A cell can be queued more than once. Its first visit zeroes it, so any later visit
            // is skipped here.
            if (data[idx] != 0) { // cell not filled yet
                data[idx] = 0; // will not be target color any longer
                pixels[idx] = replacementColor;

                // queue the four neighbours
                if (n.y > 0) { // north
                    q.add(new FillPoint(n.x, n.y - 1));
                }

                if (n.y < height - 1) { // south
                    q.add(new FillPoint(n.x, n.y + 1));
                }

                if (n.x > 0) { // west
                    q.add(new FillPoint(n.x - 1, n.y));
                }

                if (n.x < width - 1) { // east
                    q.add(new FillPoint(n.x + 1, n.y));
                }
            }
        }
    }

    /**
     * Paints pixels in [from, to). The upper bound is exclusive, matching Arrays.fill.
     */
    private static void fillRange(int[] pixels, int from, int to, int replacementColor) {
        for (int i = from; i < to; ++i) {
            pixels[i] = replacementColor;
        }
    }

    /**
     * A horizontal run from start to end, both inclusive, on one row.
     */
    private static class Span {
        int start;
        int end;
        int row;

        Span(int start, int end, int row) {
            this.start = start;
            this.end = end;
            this.row = row;
        }

        /**
         * A single-cell span that seeds the scan from one point.
         */
        Span(FillPoint n) {
            this.start = n.x;
            this.end = n.x;
            this.row = n.y;
        }
    }

    /**
     * Scanline variant of fill: clears and paints whole horizontal runs at once and
     * queues the same range on the rows above and below.
     */
    public static void scanlineFill(FillPoint node, byte[] data, int[] pixels, int width, int height,
                                    int replacementColor) {
        Queue<Span> q = new ArrayDeque<Span>();
        q.add(new Span(node));
        while (!q.isEmpty()) {
            Span n = q.remove();
            // skip cells of the span that are already filled
            int i = n.row * width;
            int lineEnd = n.start;
            // Step past cells of the span that are already cleared, so lineEnd lands on the first
            // non-zero cell.
            while (lineEnd <= n.end && data[i + lineEnd] == 0) {
                ++lineEnd;
            }
            if (lineEnd > n.end) { // line already filled
                continue;
            }

            // expand filled line to the left
            int lineStart = lineEnd;
            // The run can reach left beyond n.start, because the span only marks where to look.
            while (lineStart > 0 && data[i + lineStart - 1] != 0) {
                --lineStart;
            }

            // now iterate from lineStart to lineEnd, adding spans in other rows
            do {
                // expand filled line to the right
                while (lineEnd < width - 1 && data[i + lineEnd + 1] != 0) {
                    // Likewise, the run may extend right past n.end.
                    ++lineEnd;
                }

                // fill lineStart..lineEnd on row n.row
                Arrays.fill(data, i + lineStart, i + lineEnd + 1, (byte)0);
                // Both fills take an exclusive upper bound, hence the +1. Clearing data first lets
                // later spans skip these cells.
                fillRange(pixels, i + lineStart, i + lineEnd + 1, replacementColor);

                // add spans for row above
                if (n.row > 0) {
                    // Neighbour rows get the whole run. They rescan it and skip any cells that are
                    // zero there.
                    q.add(new Span(lineStart, lineEnd, n.row - 1));
                }

                // add spans for row below
                if (n.row < height - 1) {
                    q.add(new Span(lineStart, lineEnd, n.row + 1));
                }

                // find jump span start location on row
                int jumpToStart = lineEnd + 1;
                // Skip cleared cells between this run and the next one, without leaving the span.
                while (jumpToStart <= n.end && data[i + jumpToStart] == 0) {
                    ++jumpToStart;
                }
                if (jumpToStart > n.end) {
                    break;
                }

                // continue with the next unfilled run
                lineStart = jumpToStart;
                // lineStart holds a non-zero cell, so lineEnd starts there and the right expansion
                // grows the run.
                lineEnd = lineStart;
                while (lineEnd <= n.end && data[i + lineEnd] == 0) {
                    ++lineEnd;
                }
            } while (lineEnd <= n.end);
        }
    }
}
