/*
 * Drives EditActivity under Robolectric: it opens a page, taps the picture, works the palette
 * panels in the bottom toolbar, and checks what is saved on leaving. The static helpers open the
 * activity on a copy of a library page, wait until its picture is shown, map bitmap pixels to
 * touch points, and read the colour tip and the current panel. Library state and saved files build
 * up within each test, so the steps inside a test depend on their order.
 */
package com.dorsanex.coloring.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringImageView;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring.palette.*;
import com.dorsanex.ui.ColorBallView;
import com.dorsanex.util.ColoringTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/** Colouring a page, choosing colours and saved works. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The application Robolectric created; the tests read and set its colour-tip flag and read the
     * activities it was asked to start.
     */
    private final ColoringApplication app = ColoringApplication.getInstance();
    private static final int WHITE = Color.WHITE;

    /** A page as the editor gets it on a device: a copy, not the library's object. */
    static ColoringTemplate copy(ColoringTemplate page) {
        ColoringTemplate c = new ColoringTemplate();
        c.copyFrom(page);
        return c;
    }

    static EditActivity open(ColoringTemplate page) throws Exception {
        return opened(page).get();
    }

    /**
     * setup takes the activity through create, start and resume; the wait then holds until
     * ColoringImageView has a drawable, so taps land on a loaded picture.
     */
    static ActivityController<EditActivity> opened(ColoringTemplate page) throws Exception {
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, new Intent(
                ColoringApplication.getInstance(), EditActivity.class).putExtra(BookLibrary.EXTRA_PAGE, copy(page)));
        EditActivity a = c.setup().get();
        AppHost.await(() -> view(a).getDrawable() != null);
        return c;
    }

    static ColoringImageView view(EditActivity a) {
        return a.findViewById(R.id.coloringView);
    }

    static int px(EditActivity a, int x, int y) {
        return view(a).getImageBitmap().getPixel(x, y);
    }

    /** Taps the picture at the bitmap pixel (x, y). */
    static void tap(EditActivity a, int x, int y) {
        // The pixel's centre is mapped through the view's display matrix, so the touch lands on
        // bitmap pixel (x, y) whatever the scale: at a scale of 10 with no offset, pixel (2, 2) is
        // touched at (25, 25).
        float[] p = {x + .5f, y + .5f};
        view(a).getDisplayMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point, so the view sees a tap and not a
        // drag.
        view(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // Gives the fill or pick 400 ms to finish before the caller reads pixels.
        AppHost.run(400);
    }

    static ColorTipPopup tip(EditActivity a) {
        // Read by reflection; it stays null when the editor never built a tip, as on a reopened
        // work.
        return ReflectionHelpers.getField(a, "colorPopup");
    }

    static Fragment panel(EditActivity a) {
        // Lets 300 ms pass so that changes to the bottom toolbar's fragment are done before it is
        // read.
        AppHost.run(300);
        return a.getSupportFragmentManager().findFragmentById(R.id.bottomToolbar);
    }

    private ColoringTemplate page(int i) throws Exception {
        return AppHost.library().findBookById("animals").getPage(i);
    }

    @Test
    public void colourPage() throws Exception {
        EditActivity a = open(page(0));
        // the colour tip shows on the first opening; a tap or Back dismisses it
        AppHost.await(() -> tip(a) != null && tip(a).isShowing());
        // Showing the tip clears the app's flag, so later openings skip it.
        assertFalse(app.isShowColorTipView());
        tip(a).getContentView().performClick();
        assertFalse(tip(a).isShowing());
        // A fresh tip is shown to check Back: Back closes the popup and leaves the activity open.
        a.showPopup(new ColorTipPopup(a));
        a.onBackPressed();
        assertFalse(tip(a).isShowing());
        assertFalse(a.isFinishing());

        int colour = a.getSelectedColor();
        assertEquals(WHITE, px(a, 128, 128));
        // The fill uses the selected colour; pixel (5, 5), outside the touched region, stays
        // white.
        tap(a, 128, 128);
        assertEquals(colour, px(a, 128, 128));
        assertEquals(WHITE, px(a, 5, 5));
        // Undo takes back the only fill, so the pixel returns to white.
        a.findViewById(R.id.undoBtn).performClick();
        assertEquals(WHITE, px(a, 128, 128));

        shadowOf(a).clickMenuItem(R.id.ideButton);
        assertEquals(IdeaActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        File img = new File(app.getCacheDir(), "idea.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An 8 x 8 PNG in the cache dir is the preview source; the loading dialog shows it in
        // coreIv once it is decoded.
        a.loadPreview(Uri.fromFile(img));
        MaterialDialog dialog = ReflectionHelpers.getField(a, "loadingDialog");
        ImageView image = dialog.getCustomView().findViewById(R.id.coreIv);
        AppHost.await(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(image.getDrawable());
        assertTrue(dialog.isShowing());
        // Back closes the dialog first, without leaving the editor.
        a.onBackPressed();
        assertFalse(dialog.isShowing());

        // share saves the work, then opens ShareActivity on the saved page
        tap(a, 128, 128);
        shadowOf(a).clickMenuItem(R.id.shareButton);
        // The share waits for the save to finish, so the test waits until an activity start has
        // been queued.
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ColoringTemplate shared = (ColoringTemplate) share.getSerializableExtra(BookLibrary.EXTRA_PAGE);
        // The shared page points at the PNG the save wrote, named by its versionTag.
        assertEquals(ColoringWork.WORK_SAVE_DIR + "/" + shared.versionTag + ".png", shared.localPath);
        assertTrue(new File(shared.localPath).isFile());
    }

    @Test
    public void chooseColours() throws Exception {
        // With the tip off before opening, no popup covers the palette.
        app.setShowColorTipView(false);
        EditActivity a = open(page(0));
        // the custom palette: a ball, then the hue slider, set the colour
        ColorBallView ball = a.findViewById(R.id.radioBtn2);
        // Clicking a ball selects its colour.
        ball.performClick();
        assertEquals(ball.getMainColor(), a.getSelectedColor());
        int before = a.getSelectedColor();
        View hue = a.findViewById(R.id.pickerBar);
        long t = SystemClock.uptimeMillis();
        // A press and release at half the hue bar's width sets opaque cyan, 0xff00ffff, both as
        // the selection and as the ball's colour.
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, 5, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, hue.getWidth() / 2f, 5, 0));
        assertEquals(0xff00ffff, a.getSelectedColor());
        assertEquals(0xff00ffff, ball.getMainColor());
        assertNotEquals(before, ball.getMainColor());
        // the eyedropper: the next tap picks the picture's colour into the ball, and fills nothing
        a.findViewById(R.id.eyedropperBtn).performClick();
        // After the eyedropper, a tap on the white area copies white into the ball and the
        // selection; isChanged stays false, so nothing was filled.
        tap(a, 128, 128);
        assertEquals(WHITE, ball.getMainColor());
        assertEquals(WHITE, a.getSelectedColor());
        assertFalse(view(a).isChanged());

        // preset pages: each page remembers its swatch; "more" opens the groups
        a.findViewById(R.id.backBtn).performClick();
        // Back from the custom palette shows the preset pages.
        assertTrue(panel(a) instanceof PaintColorFragment);
        int[] first = a.getResources().getIntArray(R.array.paint_color_01);
        // A preset page starts on its fifth swatch, index 4.
        assertEquals(first[4], a.getSelectedColor());
        RecyclerView swatches = panel(a).getView().findViewById(R.id.recyclerView);
        swatches.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(first[1], a.getSelectedColor());
        a.findViewById(R.id.paintSecondRadioBtn).performClick();
        // Switching to the second page selects its index 4; switching back restores swatch 1,
        // which the first page kept.
        assertEquals(a.getResources().getIntArray(R.array.paint_color_02)[4], a.getSelectedColor());
        a.findViewById(R.id.paintFirstRadioBtn).performClick();
        assertEquals(first[1], a.getSelectedColor());
        a.findViewById(R.id.morePaintColorBtn).performClick();
        assertTrue(panel(a) instanceof ColorGroupFragment);

        // the groups: basic, themed lists, palette; Back walks back to the preset pages, then leaves
        group(a, 0);
        // Group 0 returns to the preset pages.
        assertTrue(panel(a) instanceof PaintColorFragment);
        a.findViewById(R.id.morePaintColorBtn).performClick();
        group(a, 2);
        assertTrue(panel(a) instanceof ColorListFragment);
        int[] list = a.getResources().getIntArray(R.array.gudian_paint_color);
        // A themed list starts on its first colour; colorItem05 picks index 4.
        assertEquals(list[0], a.getSelectedColor());
        a.findViewById(R.id.colorItem05).performClick();
        assertEquals(list[4], a.getSelectedColor());
        panel(a).getView().findViewById(R.id.backBtn).performClick();
        assertTrue(panel(a) instanceof ColorGroupFragment);
        group(a, 1);
        assertTrue(panel(a) instanceof ColorPaletteFragment);
        // Back from the palette returns to the groups, then to the preset pages, and the third
        // Back leaves.
        a.onBackPressed();
        assertTrue(panel(a) instanceof ColorGroupFragment);
        a.onBackPressed();
        assertTrue(panel(a) instanceof PaintColorFragment);
        a.onBackPressed();
        // nothing was coloured: the editor leaves at once and saves nothing
        assertTrue(a.isFinishing());
        // The page was never filled, so no JSON was written to the save folder.
        assertArrayEquals(new String[0], new File(ColoringWork.WORK_SAVE_DIR).list((d, n) -> n.endsWith(".json")));

        // after a rotation the palette is back, and Back still leaves
        ActivityController<EditActivity> c = opened(page(0));
        // recreate destroys and rebuilds the activity as a rotation does; the rebuilt one shows
        // the palette panel, and one Back finishes it with nothing to save.
        c.recreate();
        assertTrue(panel(c.get()) instanceof ColorPaletteFragment);
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
    }

    private static void group(EditActivity a, int i) {
        // Positions in the groups list: 0 returns to the preset pages, 1 opens the palette and 2 a
        // themed list, as the test above checks.
        RecyclerView groups = panel(a).getView().findViewById(R.id.recyclerView);
        groups.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @Test
    public void savedWorks() throws Exception {
        // Back and home save a modified work and leave
        EditActivity a = open(page(0));
        // The tip is waited for and dismissed so that it does not catch the taps.
        AppHost.await(() -> tip(a) != null);
        tip(a).dismiss();
        int colour = a.getSelectedColor();
        tap(a, 128, 128);
        // With a fill made, Back saves before finishing, so the wait covers the save.
        a.onBackPressed();
        AppHost.await(a::isFinishing);
        EditActivity b = open(page(1));
        tap(b, 128, 128);
        // The toolbar's home item does the same for page 2.
        shadowOf(b).clickMenuItem(android.R.id.home);
        AppHost.await(b::isFinishing);

        BookLibrary lib = AppHost.library();
        // My Works lists the newest save first, so index 1 is page 1's work and index 0 is page
        // 2's; w is put back in page order.
        ColoringTemplate[] w = {lib.getMyWorks().getPage(1), lib.getMyWorks().getPage(0)};
        assertEquals("page2", w[1].templateId);
        File[] json = new File[2];
        for (int i = 0; i < 2; i++) {
            assertEquals(ColoringWork.WORK_SAVE_DIR + "/" + w[i].versionTag + ".png", w[i].localPath);
            assertTrue(new File(w[i].localPath).isFile());
            // JSON names follow book_versionTag_templateId, and the templates here are page1 and
            // page2 in page order.
            json[i] = new File(ColoringWork.WORK_SAVE_DIR, "animals_" + w[i].versionTag + "_page" + (i + 1) + ".json");
            assertTrue(json[i].isFile());
            // The book's own pages carry the saved PNG paths as well.
            assertEquals(w[i].localPath, lib.findBookById("animals").getPage(i).localPath);
        }

        // after a restart the works list newest first (page1's JSON is made the newer)
        json[0].setLastModified(json[1].lastModified() + 60000);
        // Page 1's JSON was made a minute newer than page 2's; clearing the singleton and calling
        // init rebuilds the library from the saved files, as a restart would, and the order should
        // flip.
        ReflectionHelpers.setStaticField(BookLibrary.class, "instance", null);
        BookLibrary.init(app);
        lib = AppHost.library();
        assertEquals(2, lib.getMyWorks().getPageCount());
        // Page 1's work now lists first, matching the newer JSON.
        assertEquals(w[0], lib.getMyWorks().getPage(0));
        assertEquals(w[1], lib.getMyWorks().getPage(1));
        assertEquals(w[0].localPath, lib.findBookById("animals").getPage(0).localPath);

        // reopening shows the colours and replays the fills (undo takes the fill back); no tip
        EditActivity r = open(lib.getMyWorks().getPage(0));
        // The tip stays null because the first opening above cleared the app's flag.
        assertNull(tip(r));
        // The saved fill is replayed, so undo still has a step to take back.
        assertEquals(colour, px(r, 128, 128));
        r.findViewById(R.id.undoBtn).performClick();
        assertEquals(WHITE, px(r, 128, 128));

        // a save still running when the screen goes writes the picture as it was
        ActivityController<EditActivity> c = opened(lib.findBookById("garden").getPage(0));
        tap(c.get(), 128, 128);
        // A copy of the picture as it stands before the save, for comparing with the written file.
        Bitmap before = view(c.get()).getImageBitmap().copy(Bitmap.Config.ARGB_8888, false);
        CountDownLatch hold = new CountDownLatch(1);
        // A task that blocks on the latch is put on ColoringWork.exec before the save, to hold the
        // save back until the activity has been paused, stopped and destroyed.
        ColoringWork.exec.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        Boolean[] saved = new Boolean[1];
        view(c.get()).saveWork(ok -> saved[0] = ok);
        c.pause().stop().destroy();
        hold.countDown();
        AppHost.await(() -> saved[0] != null);
        assertTrue(saved[0]);
        // The written file matches the copy taken when saveWork was called.
        assertTrue(before.sameAs(BitmapFactory.decodeFile(lib.getMyWorks().getPage(0).localPath)));
    }
}
