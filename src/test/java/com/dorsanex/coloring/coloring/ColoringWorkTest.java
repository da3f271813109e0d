/*
 * Saves a garden page's work with two fills and a green 4 x 4 picture, checks where its PNG and
 * JSON land and how the page and the library record them, then loads it back. It goes on to
 * exports that cannot write and a save that fails. All steps share AppHost's library, so each one
 * builds on the state the earlier steps left.
 */
package com.dorsanex.coloring.coloring;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saving and loading a work: the files, their paths, the page's record. */
@RunWith(RobolectricTestRunner.class)
public class ColoringWorkTest {
    @Test
    public void saveAndLoad() throws Exception {
        BookLibrary lib = AppHost.library();
        ColoringTemplate page = new ColoringTemplate();
        page.copyFrom(lib.findBookById("garden").getPage(1));
        ColoringWork work = new ColoringWork();
        work.bookId = "garden";
        work.tplName = page.templateId;
        // Each item holds x, y, the new colour and the colour it replaced; the second fill paints
        // over the first fill's red, so its preColor is red.
        work.addWorkItem(1, 2, Color.RED, Color.WHITE);
        work.addWorkItem(3, 4, Color.BLUE, Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);

        assertTrue(work.saveWork(bitmap, page));
        String dir = ColoringWork.WORK_SAVE_DIR;
        // A successful save sets the page's localPath to WORK_SAVE_DIR/<workId>.png and its
        // versionTag to the workId.
        assertEquals(dir + "/" + work.workId + ".png", page.localPath);
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(page.localPath).getPixel(3, 3));
        assertEquals(work.workId, page.versionTag);
        // The JSON name joins book id, work id and template id: for work id w it is
        // garden_w_page2.json, since page 1 of garden has templateId page2.
        String json = dir + "/garden_" + work.workId + "_page2.json";
        assertEquals(json, ColoringWork.getRecordJsonPath(page));
        assertEquals(json, ColoringWork.buildWorkJsonPath("garden", work.workId, "page2"));
        // recorded in My Works and in its book
        assertEquals(page, lib.getMyWorks().getPage(0));
        // The library's own page object gets the new path too, although saveWork was handed a
        // copy.
        assertEquals(page.localPath, lib.findBookById("garden").getPage(1).localPath);

        ColoringWork loaded = ColoringWork.loadWork("garden", work.workId, "page2");
        assertEquals(work.workId, loaded.workId);
        assertEquals(2, loaded.workItems.size());
        // popWorkItem returns the last item added, so the second fill is checked field by field.
        WorkItem last = loaded.popWorkItem();
        assertArrayEquals(new int[]{3, 4, Color.BLUE, Color.RED}, new int[]{last.x, last.y, last.color, last.preColor});
        assertNull(ColoringWork.loadWork("garden", "0", "page2"));

        // an export that can't be written is reported as failed
        assertTrue(new File(ColoringWork.getShareImagePath(page) + ".tmp").mkdirs());
        // A directory placed at each target path plus ".tmp" makes the write fail, and each
        // callback must then report false.
        assertTrue(new File(ColoringWork.getSavePngPath(page) + ".tmp").mkdirs());
        Boolean[] exported = new Boolean[2];
        ColoringWork.exportShareImage(page, ok -> exported[0] = ok);
        ColoringWork.exportPngImage(page, ok -> exported[1] = ok);
        AppHost.await(() -> exported[1] != null);
        assertArrayEquals(new Boolean[]{false, false}, exported);

        // a failed save leaves the page as it was and records nothing
        ColoringTemplate other = new ColoringTemplate();
        other.copyFrom(lib.findBookById("garden").getPage(0));
        ColoringWork broken = new ColoringWork();
        // The slash sends the PNG into a folder that does not exist, so the save returns false and
        // the page keeps its null versionTag.
        broken.workId = "no/such";
        assertFalse(broken.saveWork(bitmap, other));
        assertNull(other.versionTag);
        assertEquals(1, lib.getMyWorks().getPageCount());
    }
}
