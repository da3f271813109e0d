/*
 * Tests how pages become region maps and where pictures and snapshots are kept.
 * ImageFiller.loadOrCreate turns a page bitmap into a CachedResult whose bitmap gives each
 * enclosed region its own pixel value. It writes that map to a cache file keyed by name and later
 * reads it back without the page. TemplateSource, LocalWork and ResourceImage each give a bitmap
 * and a URI: for a template page, for a saved work in the app's files, and for a drawable found by
 * name. SnapshotManager, set up with init before getInstance, keeps default and filter pictures
 * per work and ties a work's saved state to its history.
 */
package com.dorsanex.coloring2;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.coloring.FileUtil;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageFillerTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Writes a blank size-by-size ARGB bitmap as a PNG, creating the parent folders first, and
     * returns the bitmap so the caller can pass it on.
     */
    static Bitmap png(File f, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        f.getParentFile().mkdirs();
        FileUtil.saveBitmap(b, f.getPath(), Bitmap.CompressFormat.PNG);
        return b;
    }

    @Test
    public void regionMapOfTheCirclePageAndItsCache() throws Exception {
        BookLibrary lib = AppHost.library();
        TemplateSource source = new TemplateSource(lib.findBookById("animals").getPage(0));
        Bitmap page = source.getBitmap();
        // A new name given together with a page builds the map and writes the cache.
        CachedResult r = ImageFiller.loadOrCreate("t", page, ctx);
        // Two regions (inside, outside) plus the unused id 0; the page given is recycled.
        assertEquals(3, r.regionCount);
        assertTrue(page.isRecycled());
        // Region ids are stored as pixel values, so a point inside the circle and a corner outside
        // it must read differently.
        int inside = r.bitmap.getPixel(128, 128), outside = r.bitmap.getPixel(2, 2);
        assertNotEquals(inside, outside);
        // The cache: the count in a 32-byte header, then the map; found again without a page.
        try (DataInputStream in = new DataInputStream(new FileInputStream(ImageFiller.getCacheFile("t", ctx)))) {
            // readInt reads the first four bytes as a big-endian int, which must hold the region
            // count 3.
            assertEquals(3, in.readInt());
        }
        // With a null page the result must come from the cache written above, so its pixels match
        // the fresh map.
        CachedResult cached = ImageFiller.loadOrCreate("t", null, ctx);
        assertEquals(3, cached.regionCount);
        assertEquals(inside, cached.bitmap.getPixel(128, 128));
        assertEquals(outside, cached.bitmap.getPixel(2, 2));
        ImageFiller.deleteCache("t", ctx);
        // After deleteCache, loadFromCache gives null instead of a stale map.
        assertNull(ImageFiller.loadFromCache("t", ctx));
    }

    @Test
    public void nonSquarePageGetsOneIdPerRegion() {
        // 300x200: a black band splits the page into a left and a right region.
        Bitmap page = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A default Paint fills black, and the band covers x from 145 up to 155 over the full
        // height.
        new android.graphics.Canvas(page).drawRect(145, 0, 155, 200, new android.graphics.Paint());
        CachedResult r = ImageFiller.loadOrCreate("wide", page, ctx);
        assertEquals(3, r.regionCount);
        int left = r.bitmap.getPixel(10, 10), right = r.bitmap.getPixel(290, 190);
        assertNotEquals(left, right);
        // Samples every seventh pixel. x stops at 133, so the right-hand checks reach no further
        // left than 299 - 133 = 166, clear of the band on both sides.
        for (int y = 0; y < 200; y += 7) {
            for (int x = 0; x < 140; x += 7) {
                assertEquals(left, r.bitmap.getPixel(x, y));
                assertEquals(right, r.bitmap.getPixel(299 - x, y));
            }
        }
    }

    @Test
    public void sourcesAndSnapshots() throws Exception {
        BookLibrary lib = AppHost.library();
        ColoringTemplate tpl = lib.findBookById("animals").getPage(0);
        TemplateSource source = new TemplateSource(tpl);
        // The name joins the book and the template id with an underscore.
        assertEquals("animals_page1", source.getName());
        assertEquals("file:///android_asset/library/animals/page1.png", source.getUri().toString());
        // A custom book's page is read from its file.
        png(new File(ColoringWork.WORK_SAVE_DIR, "templates/mine/p.png"), 8);
        lib.loadTemplate("mine");
        // The 8-pixel PNG written under templates/mine is expected as the first page of the custom
        // book mine.
        assertEquals(8, new TemplateSource(lib.findBookById("mine").getPage(0)).getBitmap().getWidth());

        // The work lives at files/works/w1.png; isEmpty is true while that file is missing.
        LocalWork local = new LocalWork("works", "w1", ctx, false);
        assertTrue(local.isEmpty());
        File file = new File(ctx.getFilesDir(), "works/w1.png");
        png(file, 850);
        assertTrue(local.exists());
        // An 850-pixel square counts as a valid size, while the 256-pixel one written over it
        // below does not.
        assertTrue(local.isValidSize());
        assertEquals(file.toURI().toString(), local.getUri().toString());
        png(file, 256);
        assertFalse(local.isValidSize());
        png(ImageFiller.getCacheFile("w1", ctx), 1);
        // deleteWork is expected to remove both the work's png and the region-map cache of the
        // same name.
        local.deleteWork();
        assertFalse(file.exists() || ImageFiller.getCacheFile("w1", ctx).exists());

        ResourceImage res = new ResourceImage("ic_launcher", ctx, false);
        assertNotNull(res.getBitmap());
        assertEquals(BitmapFactory.decodeResource(ctx.getResources(), com.dorsanex.coloring.R.drawable.ic_launcher)
                .getWidth(), res.getBitmap().getWidth());
        assertEquals("android.resource://" + ctx.getPackageName() + "/" + com.dorsanex.coloring.R.drawable.ic_launcher,
                res.getUri().toString());
        // An unknown drawable name gives a null bitmap rather than throwing.
        assertNull(new ResourceImage("none", ctx, false).getBitmap());

        // Snapshots: saved under files/cfgg; a work counts as saved only once it has a history.
        SnapshotManager.init(ctx);
        SnapshotManager snapshots = SnapshotManager.getInstance();
        // png rewrites the deleted w1.png; only its 4-pixel bitmap matters here, and saveDefault
        // returns the file it wrote.
        File snap = snapshots.saveDefault("animals_page1", png(file, 4));
        assertEquals(new File(ctx.getFilesDir(), "cfgg/animals_page1.png"), snap);
        assertTrue(snap.exists() && snapshots.hasConfig("animals_page1"));
        tpl.versionTag = "v2x";
        // createTask turns the template, now tagged v2x, into the WorkItem that the snapshot
        // checks use.
        WorkItem work = tpl.createTask(ctx);
        assertFalse(snapshots.hasSavedFile(work));
        work.getHistory().recordAction(new PaintAction(ActionType.PAINT, 1, 2, 3, 4));
        assertTrue(snapshots.hasSavedFile(work));
        // The filter picture is separate from the default one: it is missing until saveFilter
        // writes it.
        assertFalse(snapshots.hasFilterFile(work));
        assertTrue(snapshots.saveFilter("animals_page1", png(file, 4)).exists());
        assertTrue(snapshots.hasFilterFile(work));
        // removing the work deletes its history and both snapshots
        snapshots.removeWork(work, ctx);
        assertFalse(snapshots.hasConfig("animals_page1") || snapshots.getFilterFile("animals_page1").exists());
    }
}
