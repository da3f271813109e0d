/*
 * Tests sharing a coloured page and applying filters to the share image. shareFromEditor fills
 * part of a page in EditActivity, shares it, and exercises ShareActivity's share, save-as-PNG and
 * filter buttons. A broadcast named REFRESH plus the work's versionTag makes the share preview
 * reload its file. filterStylesAndSave opens FilterActivity on a saved all-green work and checks
 * line styles, vignette and texture on the preview. Saving must finish with RESULT_OK, send the
 * refresh broadcast and write the preview to the share image path.
 */
package com.dorsanex.coloring.home;

import static com.dorsanex.coloring.library.BookLibrary.EXTRA_PAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringImageView;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.coloring.FileUtil;
import com.dorsanex.coloring.coloring.FilterPreviewView;
import com.dorsanex.coloring.coloring.WorkItem;
import com.dorsanex.util.ColoringTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareFilterTest {
    private static final int GREEN = 0xff00ff00;
    /**
     * The full action adds the work's versionTag to this prefix, so each work's refresh broadcast
     * is distinct.
     */
    private static final String REFRESH = "com.picsmoon.coloring.REFRESH_SHARE_PNG_ACTION_";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null while no drawable is set, so await can poll until an image arrives.
     */
    private static Bitmap shown(ImageView view) {
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Animals/page1 saved as an all-green work, as the editor's save does. */
    private static ColoringTemplate savedWork() throws Exception {
        ColoringTemplate page = AppHost.library().findBookByName("Animals").getPage(0);
        Bitmap green = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        green.eraseColor(GREEN);
        ColoringWork work = new ColoringWork();
        work.bookId = page.libraryName;
        work.tplName = page.templateId;
        assertTrue(work.saveWork(green, page));
        return page;
    }

    @Test
    public void shareFromEditor() throws Exception {
        ColoringTemplate page = AppHost.library().findBookByName("Animals").getPage(0);
        EditActivity edit = AppHost.start(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra(EXTRA_PAGE, page));
        ColoringImageView canvas = edit.findViewById(R.id.coloringView);
        AppHost.await(() -> canvas.getImageBitmap() != null);
        // Fills every 8 px along the middle row until one fill changes the canvas, because a
        // single point may land on a line; at least one fill must succeed.
        for (int x = 0; x < canvas.getWidth() && !canvas.isChanged(); x += 8) {
            canvas.fillAtPoint(GREEN, x, canvas.getHeight() / 2);
        }
        assertTrue(canvas.isChanged());
        // The first recorded fill gives a point that is known to be green, in the work's
        // coordinates.
        WorkItem fill = canvas.getWork().workItems.get(0);
        edit.shareWork();
        // shareWork may start ShareActivity later, so the test waits for the intent before
        // starting it.
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ShareActivity share = (ShareActivity) AppHost.startNext();
        ColoringTemplate work = (ColoringTemplate) share.getIntent().getSerializableExtra(EXTRA_PAGE);
        // The shared template's versionTag is the editor work's id, and it names the share files.
        assertEquals(canvas.getWork().workId, work.versionTag);
        ImageView image = share.findViewById(R.id.shareImage);
        AppHost.await(() -> shown(image) != null);
        // The share image uses the work's coordinates, so the fill point reads green there.
        assertEquals(GREEN, shown(image).getPixel(fill.x, fill.y));

        share.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse(ColoringWork.getShareImageUri(work)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The saved copy is named after versionTag in SAVE_PNG_DIR and must decode to the same
        // pixels as the share image.
        File png = new File(ColoringWork.SAVE_PNG_DIR, work.versionTag + ".png");
        share.findViewById(R.id.savePngBtn).performClick();
        AppHost.await(() -> ShadowToast.showedToast("Saved to " + png.getPath()));
        assertTrue(BitmapFactory.decodeFile(png.getPath()).sameAs(
                BitmapFactory.decodeFile(ColoringWork.getShareImagePath(work))));

        share.findViewById(R.id.filterBtn).performClick();
        // The filter screen is started for a result, and Robolectric records that apart from plain
        // starts.
        Intent filter = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(work, filter.getSerializableExtra(EXTRA_PAGE));

        // FilterActivity rewrites the share image, then broadcasts: the preview shows the new file
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // This writes straight over the share image file; only the broadcast below tells the
        // preview to reload it.
        assertTrue(FileUtil.saveBitmap(red, ColoringWork.getShareImagePath(work), Bitmap.CompressFormat.PNG));
        app.sendBroadcast(new Intent(REFRESH + work.versionTag));
        // Red at (0, 0) shows that the preview reloaded the file instead of keeping the green
        // bitmap.
        AppHost.await(() -> shown(image) != null && shown(image).getPixel(0, 0) == Color.RED);
    }

    @Test
    public void filterStylesAndSave() throws Exception {
        ColoringTemplate work = savedWork();
        FilterActivity filter = AppHost.start(FilterActivity.class,
                new Intent(app, FilterActivity.class).putExtra(EXTRA_PAGE, work));
        FilterPreviewView preview = filter.findViewById(R.id.preview);
        // The preview is built asynchronously, so its bitmap is awaited.
        AppHost.await(() -> preview.getPreviewBmp() != null);
        // a solid line pixel (x, y) with an empty cell at its left
        Bitmap tpl = preview.getTplBmp();
        // The scan starts at x = 1 so that x - 1 is valid, moves right and wraps to the next row,
        // and stops at an opaque pixel whose left neighbour is fully transparent.
        int x = 1, y = 0;
        while (Color.alpha(tpl.getPixel(x, y)) < 255 || Color.alpha(tpl.getPixel(x - 1, y)) > 0) {
            if (++x == tpl.getWidth()) { x = 1; y++; }
        }
        int[] ids = {R.id.blackLineRadioButton, R.id.whiteLineRadioButton, R.id.normalLineRadioButton};
        // on the 320 px screen, each label stays on one line and all four controls fit in the row
        for (int id : new int[]{ids[0], ids[1], ids[2], R.id.vignetteBtn}) {
            TextView label = filter.findViewById(id);
            int[] at = new int[2];
            label.getLocationInWindow(at);
            assertEquals(1, label.getLineCount());
            assertTrue(at[0] + label.getWidth() <= 320);
        }
        // Expected colour at the line pixel for each button in ids order: the template's own pixel
        // for black, white for white, and the work's green for normal.
        int[] lines = {tpl.getPixel(x, y), Color.WHITE, GREEN};
        // Clicking from normal back to black means each click changes the style; the empty cell to
        // the left stays green throughout.
        for (int i = 2; i >= 0; i--) {
            filter.findViewById(ids[i]).performClick();
            assertEquals(lines[i], preview.getPreviewBmp().getPixel(x, y));
            assertEquals(GREEN, preview.getPreviewBmp().getPixel(x - 1, y));
        }
        // If the black style matched green, the loop could pass without the style changing
        // anything.
        assertNotEquals(GREEN, lines[0]);

        // The vignette button toggles, so two clicks turn it on and then off.
        filter.findViewById(R.id.vignetteBtn).performClick();
        assertTrue(preview.isVignette());
        filter.findViewById(R.id.vignetteBtn).performClick();
        assertFalse(preview.isVignette());

        RecyclerView list = filter.findViewById(R.id.filterList);
        assertEquals(3, list.getChildCount());
        assertEquals("Paper", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText());
        // Applying the texture replaces the preview bitmap, so waiting for a different reference
        // detects when it is done.
        Bitmap before = preview.getPreviewBmp();
        list.getChildAt(1).performClick();
        assertEquals("file:///android_asset/filter/paper.png", preview.getFilterItem().textureUrl);
        AppHost.await(() -> preview.getPreviewBmp() != before);

        // An immutable copy of the shown preview, for comparison with the file once it is saved.
        Bitmap saved = preview.getPreviewBmp().copy(Bitmap.Config.ARGB_8888, false);
        shadowOf(filter).clickMenuItem(R.id.saveButton);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The save must send this work's refresh action, which is the one the share screen's
        // preview reloads on.
        AppHost.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> (REFRESH + work.versionTag).equals(i.getAction())));
        assertTrue(saved.sameAs(BitmapFactory.decodeFile(ColoringWork.getShareImagePath(work))));
    }
}
