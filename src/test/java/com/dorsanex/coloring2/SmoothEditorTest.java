/*
 * Drives SmoothEditActivity through Robolectric, using made-up touches on its PaintingView. It
 * checks painting, undo, colour picking, panning, zooming, saving, reopening, palette switching
 * and rotation. Each test starts the editor with an intent that carries a ColoringTemplate, and
 * view() waits until the painting status reports a loaded page before any touch. A tap fills a
 * whole region with the selected colour, which colorAt then reads back at view coordinates.
 * Leaving the activity records the work in the library's My Works and writes its history and
 * snapshot.
 */
package com.dorsanex.coloring2;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring.palette.ColorPaletteFragment;
import com.dorsanex.coloring.palette.PaintColorFragment;
import com.dorsanex.util.ColoringTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmoothEditorTest {
    /** One touch event; xy holds the points of all pointers down. */
    static void touch(View v, int action, float... xy) {
        // xy holds x,y pairs, so n is the pointer count; an odd trailing value is ignored.
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            // Pointer ids follow the index, so the second pointer has id 1, matching the pointer
            // index 1 that the pinch places in its action.
            pp[i].id = i;
            pp[i].toolType = TOOL_TYPE_FINGER;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = pc[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state or buttons and a precision of
        // 1 on both axes.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void tap(View v, float x, float y) {
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_UP, x, y);
    }

    static Intent intent(ColoringTemplate page) {
        return new Intent(RuntimeEnvironment.getApplication(), SmoothEditActivity.class)
                .putExtra(BookLibrary.EXTRA_PAGE, page);
    }

    /** The activity's PaintingView, once its page is loaded. */
    static PaintingView view(SmoothEditActivity a) throws Exception {
        PaintingView v = (PaintingView) ((ViewGroup) a.findViewById(R.id.paintingContainer)).getChildAt(0);
        // A column of 0 means the page is not ready yet; AppHost.await keeps checking until the
        // column is positive.
        AppHost.await(() -> v.getPaintingStatus().getColumn() > 0);
        return v;
    }

    @Test
    public void paintUndoPickZoomPanSaveAndReopen() throws Exception {
        BookLibrary lib = AppHost.library();
        SmoothEditActivity a = AppHost.start(SmoothEditActivity.class, intent(lib.findBookById("animals").getPage(0)));
        PaintingView v = view(a);
        // The circle page: inside and outside, its region map cached.
        assertEquals(2, v.getPaintingStatus().getColumn());
        assertTrue(ImageFiller.getCacheFile("animals_page1", a).exists());
        // first is the colour selected when the activity starts, whatever that is.
        int cx = v.getWidth() / 2, cy = v.getHeight() / 2, first = a.getSelectedColor();
        int ox = cx + 140; // outside the circle
        assertFalse(v.canUndo());
        // The tap lands 60 px right of the centre, still inside the circle.
        tap(v, cx + 60, cy);
        assertEquals(first, v.colorAt(cx, cy)); // the whole region
        // Without this pause the second tap could count as part of a double tap.
        AppHost.run(400); // past the double-tap time: a new tap
        a.onColorSelected(Color.GREEN);
        tap(v, ox, cy);
        assertEquals(Color.GREEN, v.colorAt(ox, cy));
        // The status row is 2 after the two paints, and 1 after the undo and the eyedropper tap
        // below.
        assertEquals(2, v.getPaintingStatus().getRow());
        // Recent colours come from the work item's history through the renderer, oldest first.
        assertEquals(Arrays.asList(first, Color.GREEN), ColoringRenderer.getWorkItem(PaintingView.getRenderer(v))
                .getHistory().getRecentColors());
        a.findViewById(R.id.undoBtn).performClick();
        // Undo restores the outside to white and leaves the paint inside.
        assertEquals(Color.WHITE, v.colorAt(ox, cy));
        assertEquals(first, v.colorAt(cx, cy));
        // Eyedropper: the palette's button, then a tap picks the colour instead of painting.
        ColorPaletteFragment palette = (ColorPaletteFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.bottomToolbar);
        palette.getView().findViewById(R.id.eyedropperBtn).performClick();
        assertTrue(a.isPickingColor());
        tap(v, cx, cy);
        assertFalse(a.isPickingColor());
        // The pick reads the colour under the tap and sets it on both the activity and the
        // palette's selected ball.
        assertEquals(first, a.getSelectedColor());
        assertEquals(first, palette.getSelectedBall().getMainColor());
        assertEquals(1, v.getPaintingStatus().getRow());
        // Drag right by 150: the circle's centre follows the finger.
        int x2 = cx + 150;
        assertEquals(Color.WHITE, v.colorAt(x2, cy));
        touch(v, ACTION_DOWN, cx, cy);
        // Moves in 30 px steps from 30 to 150. Afterwards the circle's centre sits under x2, and
        // cx - 40, 190 px from it, lies outside the circle.
        for (int d = 30; d <= 150; d += 30) touch(v, ACTION_MOVE, cx + d, cy);
        touch(v, ACTION_UP, x2, cy);
        assertEquals(first, v.colorAt(x2, cy));
        assertEquals(Color.WHITE, v.colorAt(cx - 40, cy));
        // Pinch apart about the circle's centre: the inside grows over that point again.
        touch(v, ACTION_DOWN, x2, cy);
        for (int s = 10; s <= 250; s += 40) {
            // The first step adds the second pointer with ACTION_POINTER_DOWN and index 1 shifted
            // into the action. Later steps move both fingers symmetrically about x2, so their
            // distance grows from 20 to 500 px.
            touch(v, s == 10 ? ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT : ACTION_MOVE,
                    x2 - s, cy, x2 + s, cy);
        }
        assertEquals(first, v.colorAt(cx - 40, cy));
        // Leaving saves the history, the picture (recorded in My Works) and the snapshot.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The work just saved is expected at the front of My Works.
        ColoringTemplate saved = lib.getMyWorks().pages.get(0);
        // Editor saves get version tags starting with v2, and the picture is stored in
        // WORK_SAVE_DIR as the tag with .png.
        assertTrue(saved.versionTag.startsWith("v2"));
        assertTrue(new File(ColoringWork.getRecordJsonPath(saved)).exists());
        assertTrue(new File(ColoringWork.WORK_SAVE_DIR, saved.versionTag + ".png").exists());
        assertTrue(SnapshotManager.getInstance().hasConfig("animals_page1"));
        // Reopening the work restores its colours.
        a = AppHost.start(SmoothEditActivity.class, intent(saved));
        v = view(a);
        // These checks use the view centre and ox as they were before the pan and zoom, so the
        // reopened view is expected to start unpanned and unzoomed.
        assertEquals(first, v.colorAt(v.getWidth() / 2, v.getHeight() / 2));
        assertEquals(Color.WHITE, v.colorAt(ox, cy));
        // Undo is available because the loaded history holds the paint.
        assertTrue(v.canUndo());
        // The paints in effect are replayed to a listener, off the main thread.
        List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        v.saveAndRender(new PaintListener() {
            public void onPaint(PaintCommand c) { seen.add(c.color); }
            public void onFinish() { seen.add("finish"); }
            public void onReset() { seen.add("reset"); }
        });
        AppHost.await(() -> seen.contains("finish"));
        // The undone green is not replayed, so the listener sees reset, the single paint in first,
        // then finish.
        assertEquals(List.of("reset", first, "finish"), seen);
    }

    @Test
    public void moreOpensTheCustomPalette() throws Exception {
        SmoothEditActivity a = AppHost.start(SmoothEditActivity.class,
                intent(AppHost.library().findBookById("animals").getPage(0)));
        PaintingView v = view(a);
        // This back press changes the bottom toolbar rather than closing the editor; the more
        // button is pressed next.
        a.findViewById(R.id.backBtn).performClick();
        AppHost.run(300);
        a.findViewById(R.id.morePaintColorBtn).performClick();
        AppHost.run(300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) instanceof ColorPaletteFragment);
        // The hue slider sets the brush colour, and a tap paints the circle with it.
        View hue = a.findViewById(R.id.pickerBar);
        touch(hue, ACTION_DOWN, hue.getWidth() / 2f, 5);
        touch(hue, ACTION_UP, hue.getWidth() / 2f, 5);
        // The press and release at the middle of the hue bar is expected to give 0xff00ffff, hue
        // 180, half way along the range.
        assertEquals(0xff00ffff, a.getSelectedColor());
        tap(v, v.getWidth() / 2, v.getHeight() / 2);
        assertEquals(0xff00ffff, v.colorAt(v.getWidth() / 2, v.getHeight() / 2));
        a.findViewById(R.id.backBtn).performClick();
        AppHost.run(300);
        // Back from the custom palette returns to PaintColorFragment; the second back press then
        // closes the editor.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) instanceof PaintColorFragment);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rotatingKeepsThePaintsAndFitsTheHeight() throws Exception {
        // buildActivity with setup creates, starts and resumes the activity and keeps a controller
        // that can apply a configuration change.
        ActivityController<SmoothEditActivity> c = Robolectric.buildActivity(SmoothEditActivity.class,
                intent(AppHost.library().findBookById("animals").getPage(0))).setup();
        SmoothEditActivity a = c.get();
        PaintingView v = view(a);
        tap(v, v.getWidth() / 2, v.getHeight() / 2);
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertSame(a, c.get()); // recreated, the unsaved paints would be lost
        AppHost.run(100);
        int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
        // In landscape the view is more than twice as wide as it is tall.
        assertTrue(cx > 2 * cy);
        // The paint made before the rotation is still there at the new centre.
        assertEquals(a.getSelectedColor(), v.colorAt(cx, cy));
        // Fitted to the height, the picture leaves room beside it.
        assertEquals(Color.WHITE, v.colorAt(cx + cy + 10, cy));
    }
}
