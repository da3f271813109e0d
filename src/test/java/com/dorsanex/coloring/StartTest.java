/*
 * Robolectric tests of app start-up. They launch through the splash screen to the home screen,
 * then check the save folders, the book library and the app's services. They also check that the
 * save folders move to the app's files directory when the external ones are blocked by plain
 * files.
 */
package com.dorsanex.coloring;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;

import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.home.HomeActivity;
import com.dorsanex.coloring.library.BookLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final ColoringApplication app = (ColoringApplication) RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsHomeAfterSplash() throws Exception {
        long start = System.currentTimeMillis();
        Activity screen = AppHost.launch();
        // The splash delay runs in real time, so the launch itself must take at least 1.5 s of
        // wall clock.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertTrue(screen instanceof HomeActivity);

        // Both save folders must exist once start-up has finished.
        assertTrue(new File(ColoringWork.WORK_SAVE_DIR).isDirectory());
        assertTrue(new File(ColoringWork.SAVE_PNG_DIR).isDirectory());
        BookLibrary library = AppHost.library();
        assertEquals(3, library.getBookCount()); // the two asset books, then More apps
        assertEquals(2, library.findBookByName("Garden").getPageCount());
        assertNotNull(app.getPublishService());
        assertNotNull(app.getImageLoader());
        // Three idea images, the first one read from the app's assets.
        assertEquals(3, app.getIdeaImages().size());
        assertEquals("file:///android_asset/idea/idea1.png", app.getIdeaImages().get(0).idea_image);
    }

    @Test
    public void blockedFoldersFallBackToFilesDir() throws Exception {
        // Waits for the loader from the launch to finish before the folders are changed under it.
        AppHost.library();
        String internal = new File(app.getFilesDir(), "colorfeel").getPath();
        File root = new File(Environment.getExternalStorageDirectory(), "colorfeel");

        // pics alone is blocked by a file: only pics moves to the internal folder
        File pics = new File(root, "pics");
        // The empty pics folder is swapped for a plain file of the same name, so it can no longer
        // be used as a folder.
        assertTrue(pics.delete() && pics.createNewFile());
        // Running onCreate again makes the app choose its folders afresh.
        app.onCreate();
        AppHost.library();
        assertEquals(root.getPath(), ColoringWork.WORK_SAVE_DIR);
        assertEquals(internal + "/pics", ColoringWork.SAVE_PNG_DIR);

        // the root is blocked: both move
        assertTrue(root.renameTo(new File(root.getParent(), "old")) && root.createNewFile());
        app.onCreate();
        AppHost.library();
        assertEquals(internal, ColoringWork.WORK_SAVE_DIR);
        // The fallback creates the internal pics folder as well as choosing its path.
        assertTrue(new File(internal, "pics").isDirectory());
        assertEquals(internal + "/pics", ColoringWork.SAVE_PNG_DIR);
    }
}
