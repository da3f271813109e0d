package com.dorsanex.coloring.coloring;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.ColoringApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fill, its no-ops and undo, on a 21 x 10 page split by a line at x = 10. */
@RunWith(RobolectricTestRunner.class)
public class ColoringImageViewTest {
    private ColoringImageView view;

    private void fill(int color, int x, int y) {
        float[] p = {x + .5f, y + .5f};
        view.getDisplayMatrix().mapPoints(p);
        view.fillAtPoint(color, p[0], p[1]);
    }

    private int px(int x, int y) {
        return view.getImageBitmap().getPixel(x, y);
    }

    private int steps() {
        return view.getWork().workItems == null ? 0 : view.getWork().workItems.size();
    }

    @Test
    public void fillAndUndo() throws Exception {
        view = new ColoringImageView(ColoringApplication.getInstance());
        view.layout(0, 0, 210, 100);
        view.setTemplate(AppHost.library().findBookById("animals").getPage(0), null);
        Bitmap tpl = Bitmap.createBitmap(21, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            tpl.setPixel(10, y, Color.BLACK);
        }
        view.setTplBmp(tpl);
        view.setWorkBmp(tpl.copy(Bitmap.Config.ARGB_8888, false));
        assertEquals(Color.WHITE, px(0, 0));
        assertFalse(view.isChanged());

        // only the touched region takes the colour
        fill(Color.RED, 2, 2);
        assertEquals(Color.RED, px(0, 9));
        assertEquals(Color.BLACK, px(10, 5));
        assertEquals(Color.WHITE, px(11, 0));
        assertTrue(view.isChanged());
        assertEquals(1, steps());
        // on a line, or with the region's own colour: nothing changes, no undo step
        fill(Color.BLUE, 10, 5);
        fill(Color.RED, 5, 5);
        assertEquals(Color.BLACK, px(10, 5));
        assertEquals(1, steps());
        fill(Color.BLUE, 20, 9);
        assertEquals(Color.BLUE, px(11, 0));

        // undo takes the fills back, last first, and then does nothing
        view.undo();
        assertEquals(Color.WHITE, px(11, 0));
        assertEquals(Color.RED, px(0, 9));
        view.undo();
        assertEquals(Color.WHITE, px(0, 9));
        assertEquals(0, steps());
        view.undo();
        assertEquals(Color.WHITE, px(0, 9));
    }
}
