/*
 * Exercises FileUtil's text, byte and bitmap file helpers, zip extraction and the Uri-to-File
 * lookup. Each file test works in its own TemporaryFolder. The failures checked here come back as
 * return values (false, null or an empty string), and assertFolderHolds then confirms that no
 * stray or temporary file was left behind.
 */
package com.dorsanex.coloring.coloring;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Compares names as sets, so the order File.list gives does not matter, while any extra file,
     * such as a leftover temporary, fails the check.
     */
    private void assertFolderHolds(File dir, String... names) {
        assertEquals(new HashSet<>(asList(names)), new HashSet<>(asList(dir.list())));
    }

    @Test
    public void readWriteCopyMove() throws Exception {
        File root = folder.getRoot();
        File a = new File(root, "a.txt");
        // 5000 'x' characters: the new char array is all '\0', which replace turns into 'x'.
        String big = new String(new char[5000]).replace('\0', 'x');
        assertTrue(FileUtil.writeStringToFile(a.getPath(), "old"));
        // The second write replaces "old" entirely; the read below returns only big.
        assertTrue(FileUtil.writeStringToFile(a.getPath(), big));
        // empty content or a missing folder fail and leave the file as it was
        assertFalse(FileUtil.writeStringToFile(a.getPath(), ""));
        assertFalse(FileUtil.writeStringToFile(root + "/none/a.txt", "x"));
        assertEquals(big, FileUtil.readTextFile(a.getPath()));
        // A missing file reads as an empty string, not null.
        assertEquals("", FileUtil.readTextFile(root + "/none.txt"));

        File b = new File(root, "b.txt");
        // The destination path comes first and the source file second, so this copies a.txt to
        // b.txt.
        assertTrue(FileUtil.copyFile(b.getPath(), a));
        File empty = folder.newFile("empty");
        // A zero-length source fails the copy, and so does a missing one on the next line.
        assertFalse(FileUtil.copyFile(root + "/c.txt", empty));
        assertFalse(FileUtil.copyFile(root + "/c.txt", new File(root, "none")));
        File c = new File(root, "c.txt");
        // Moves b.txt to c.txt: c then holds big, and b is gone, so both readers give null for it.
        FileUtil.moveFile(c.getPath(), b);
        assertArrayEquals(big.getBytes(), FileUtil.readFileBytes(c));
        assertNull(FileUtil.readFileBytes(b));
        assertNull(FileUtil.openInputStream(b));
        assertFolderHolds(root, "a.txt", "c.txt", "empty");
    }

    @Test
    public void bitmapSaveReplacesOnlyWhenWritten() {
        File png = new File(folder.getRoot(), "p.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertTrue(FileUtil.saveBitmap(bitmap, png.getPath(), Bitmap.CompressFormat.PNG));
        bitmap.eraseColor(Color.BLUE);
        // The final true asks for the bitmap to be recycled after writing, which the next line
        // confirms.
        assertTrue(FileUtil.saveBitmapAndRecycle(bitmap, png.getPath(), Bitmap.CompressFormat.PNG, true));
        assertTrue(bitmap.isRecycled());
        // compressing a recycled bitmap fails: the saved picture stays, no temporary file is left
        assertFalse(FileUtil.saveBitmap(bitmap, png.getPath(), Bitmap.CompressFormat.PNG));
        // A null bitmap fails the same way.
        assertFalse(FileUtil.saveBitmap(null, png.getPath(), Bitmap.CompressFormat.PNG));
        // Blue comes from the second save, so neither failed save replaced the file.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(png.getPath()).getPixel(0, 0));
        assertFolderHolds(folder.getRoot(), "p.png");
    }

    @Test
    public void unzipSkipsEntriesOutsideTheFolder() throws Exception {
        File zip = new File(folder.getRoot(), "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Names ending in "/" become directory entries; each entry's content is its own name,
            // which the reads below check.
            for (String name : new String[]{"d/", "d/x.png", "y.txt", "../evil.txt", "../out2/",
                    "d/../../out2/z.txt", "d/../w.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File out = new File(folder.getRoot(), "out");
        // Entries are kept only when their path resolves inside out: "d/../w.txt" normalises to
        // w.txt and is written, while "../evil.txt", "../out2/" and "d/../../out2/z.txt" resolve
        // beside out and are skipped. The result is the extracted files' last names, joined with
        // commas in entry order, with directories left out.
        assertEquals("x.png,y.txt,w.txt", FileUtil.unzipTo(zip, out));
        assertEquals("d/x.png", FileUtil.readTextFile(out + "/d/x.png"));
        assertEquals("d/../w.txt", FileUtil.readTextFile(out + "/w.txt"));
        // Nothing was written beside out: the temporary folder still holds only the zip and out.
        assertFolderHolds(folder.getRoot(), "t.zip", "out");
        assertFolderHolds(out, "d", "y.txt", "w.txt");
        // A missing archive gives an empty string.
        assertEquals("", FileUtil.unzipTo(new File(folder.getRoot(), "none.zip"), out));
    }

    @Test
    public void fileFromUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A file Uri maps straight to its path, and the encoded space comes back as a plain space.
        assertEquals(new File("/sdcard/a b.png"),
                FileUtil.getFileFromUri(resolver, Uri.fromFile(new File("/sdcard/a b.png"))));
        assertNull(FileUtil.getFileFromUri(resolver, null));
        assertNull(FileUtil.getFileFromUri(resolver, Uri.parse("http://example.com/a.png")));

        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(asList(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"/data/x.png", "x.png"}});
        // From here on, every query on the resolver returns this one-row cursor.
        shadowOf(resolver).setCursor(cursor);
        // For a content Uri the DATA column gives the path.
        assertEquals(new File("/data/x.png"),
                FileUtil.getFileFromUri(resolver, Uri.parse("content://com.example.files/1")));
        // the gallery3d provider gives the display name
        assertEquals(new File("x.png"),
                FileUtil.getFileFromUri(resolver, Uri.parse("content://com.google.android.gallery3d.provider/1")));
        cursor.setColumnNames(asList(MediaStore.MediaColumns.DISPLAY_NAME));
        // With no DATA column the lookup gives null, and with no rows it gives null as well.
        assertNull(FileUtil.getFileFromUri(resolver, Uri.parse("content://com.example.files/1")));
        cursor.setResults(new Object[0][]);
        assertNull(FileUtil.getFileFromUri(resolver, Uri.parse("content://com.example.files/1")));
    }
}
