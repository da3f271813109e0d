package com.dorsanex.coloring2;

import static com.dorsanex.coloring2.ActionType.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.dorsanex.util.ColoringTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class WorkHistoryTest {
    static final int W = 0xffffffff, A = 0xff0000ff, B = 0xff00ff00, C = 0xffff0000, D = 0xff123456, E = 0xff654321;
    final Context ctx = RuntimeEnvironment.getApplication();

    static ColoringTemplate page(String tag) {
        ColoringTemplate t = new ColoringTemplate();
        t.libraryName = "animals";
        t.templateId = "page1";
        t.versionTag = tag;
        return t;
    }

    static void paint(WorkHistory h, int color, int old, int x, int y) {
        h.recordAction(new PaintAction(PAINT, color, old, x, y));
    }

    @Test
    public void writeReadBackReplayAndRecentColors() throws Exception {
        WorkHistory h = new WorkHistory("k", page("v2a"));
        h.load(ctx);
        h.recordAction(new PaintAction(UNDO, A, W, 1, 1)); // nothing to undo: not recorded
        assertTrue(h.isEmpty());
        paint(h, E, W, 300, 40000); // the point is kept in shorts
        paint(h, A, W, 1, 2);
        paint(h, B, A, 3, 4);
        paint(h, B, B, 5, 6); // the same colour: dropped
        paint(h, B, W, 5, 6);
        paint(h, C, W, 7, 8);
        h.recordAction(new PaintAction(UNDO, C, W, 7, 8));
        paint(h, D, W, 9, 10);
        // Repeats in a row count once, at most three, oldest first; the undone C is gone.
        assertEquals(Arrays.asList(A, B, D), h.getRecentColors());
        h.save(ctx);

        // The file: version 1, record size 16, 7 actions, each type, w, h (shorts), x, y.
        byte[] file = Files.readAllBytes(Paths.get(h.getFilePath()));
        assertEquals(12 + 7 * 16, file.length);
        ByteBuffer buf = ByteBuffer.wrap(file).order(ByteOrder.nativeOrder());
        assertEquals(Arrays.asList(1, 16, 7, PAINT.ordinal()),
                Arrays.asList(buf.getInt(), buf.getInt(), buf.getInt(), buf.getInt()));
        assertEquals(Arrays.asList(300, 40000 - 65536, E, W),
                Arrays.asList((int) buf.getShort(), (int) buf.getShort(), buf.getInt(), buf.getInt()));

        // Read back: the undo is replayed, the paints in effect come in order.
        WorkHistory back = new WorkHistory("k", page("v2a"));
        back.load(ctx);
        assertTrue(back.isLoaded());
        assertEquals(5, back.size());
        Iterator it = back.iterateActions();
        PaintAction first = (PaintAction) it.next();
        assertEquals(Arrays.asList(E, W, 300), Arrays.asList(first.getX(), first.getY(), first.getWidth()));
        assertEquals(D, back.peekLast().getX());
        assertEquals(Arrays.asList(A, B, D), back.getRecentColors());
        paint(back, W, D, 9, 10); // white is a colour like any other
        assertEquals(Arrays.asList(B, D, W), back.getRecentColors());

        // A child history starts from a copy of its parent's file.
        WorkHistory child = new WorkHistory("k", page("v2b"), back);
        child.load(ctx);
        assertEquals(5, child.size());

        // A wrong header: nothing is read, and nothing throws.
        try (RandomAccessFile raf = new RandomAccessFile(h.getFilePath(), "rw")) {
            raf.write(new byte[]{9, 9, 9, 9});
        }
        WorkHistory bad = new WorkHistory("k", page("v2a"));
        bad.load(ctx);
        assertTrue(bad.isEmpty());
        assertNull(bad.peekLast());
        assertFalse(bad.isLoaded());
    }
}
