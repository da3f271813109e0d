/*
 * Static helpers that move data between Uris, files, streams, strings, byte arrays and bitmaps,
 * swallowing most errors and reporting failure as null, an empty string or false. Writing helpers
 * (bitmap saving, stream and string writing, copying and unzip entries) first write to a sibling
 * temporary file and rename it to the target only after writing ends, so an exception thrown
 * mid-write leaves any existing target file in place. String reading goes through
 * readStreamToString, which readTextFile and readFileAsString reach via a FileInputStream.
 */
package com.dorsanex.coloring.coloring;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers for reading, writing, copying and unzipping files.
 */
public class FileUtil {
    /**
     * Aliases of the platform's "content" and "file" Uri schemes, compared against Uri.getScheme()
     * in getFileFromUri.
     */
    private static final String SCHEME_CONTENT = ContentResolver.SCHEME_CONTENT;
    private static final String SCHEME_FILE = ContentResolver.SCHEME_FILE;

    /**
     * Tries to get a file from a Uri. If the uri is content or file.
     * It might return null if the uri is not handled.
     */
    public static File getFileFromUri(ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME
            };
            Cursor meta = null;
            try {
                // The provider is asked for both columns, but only the first row is read below.
                meta = contentResolver.query(uri, projection, null, null, null);
                if (meta != null && meta.moveToFirst()) {
                    int index;
                    // for the gallery3d provider the display name column is used instead of the data column
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        index = meta.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    } else {
                        index = meta.getColumnIndex(MediaStore.MediaColumns.DATA);
                    }

                    // getColumnIndex returns -1 when the provider lacks the column; a missing or
                    // empty value also falls through to the null return.
                    if (index != -1) {
                        String fileName = meta.getString(index);
                        if (!TextUtils.isEmpty(fileName)) {
                            return new File(fileName);
                        }
                    }
                }
            } catch (SecurityException e) {
                // In this case, it will return null
            } finally {
                // Runs on every path, including the early return of a File, so the cursor is
                // always released.
                if (meta != null) {
                    meta.close();
                }
            }
            return null;
        } else {
            // Any other scheme, such as http, cannot be mapped to a local file.
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable; a returned stream
     * is owned and closed by the caller.
     */
    public static InputStream openInputStream(File f)  {
        InputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            // do nothing
        }
        return fis;
    }

    /**
     * Extracts each entry under dst and returns the last path segment of every extracted file
     * joined by commas, e.g. entries "a/", "a/b.png" and "c.txt" give "b.png,c.txt". Entries
     * resolving outside dst are skipped and not listed; an IOException stops extraction and the
     * names collected so far are returned.
     */
    public static String unzipTo(File zipFile, File dst) {
        StringBuilder result = new StringBuilder();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            int i = 0;
            Enumeration<? extends ZipEntry> e = zip.entries();

            // Creates the target root up front so file entries can be written even when the
            // archive holds no directory entries.
            dst.mkdirs();
            ZipEntry entry = null;
            while (e.hasMoreElements()) {
                entry = e.nextElement();
                String name = entry.getName();
                File tmp = null;
                InputStream in = null;
                FileOutputStream out = null;
                File dstFile = null;

                try {
                    if(entry.isDirectory()){
                        // Directory entry names end with "/", which is stripped, e.g. "a/b/"
                        // becomes "a/b".
                        String expandedDir = name.substring(0,name.length()-1);
                        File dir=new File(dst.getPath()+File.separator+expandedDir);
                        // Names such as "../x" canonicalize to a path outside dst and are skipped
                        // before anything is created.
                        if (!isInsideDir(dst, dir)) {
                            continue;
                        }
                        dir.mkdirs();
                   }else {
                        dstFile = new File(dst.getPath() + File.separator + entry.getName());
                        if (!isInsideDir(dst, dstFile)) {
                            continue;
                        }
                        // Parent folders are created here too, because archives may list a nested
                        // file without a matching directory entry.
                        int pos = name.lastIndexOf("/");
                        if (pos != -1) {
                            File fpath = new File(dst.getPath() + File.separator + name.substring(0, pos));
                            fpath.mkdirs();
                        }
                        // The entry is written under a millisecond-suffixed temporary name and
                        // renamed onto dstFile only after the copy finishes.
                        tmp = new File(dst.getPath() + File.separator + entry.getName() + "_" + System.currentTimeMillis());
                        // i counts listed files, so commas go only between names, never before the
                        // first.
                        if (i++ != 0) {
                            result.append(",");
                        }
                        result.append(dstFile.getName());
                        in = zip.getInputStream(entry);
                        out = new FileOutputStream(tmp);
                        byte[] buffer = new byte[2048];
                        int read = 0;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                        out.close();

                        // Any earlier file at the target is removed before the rename.
                        if (dstFile.exists()) {
                            dstFile.delete();
                        }
                        tmp.renameTo(dstFile);
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e2) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e2) {
                        }
                    }
                    // After a successful rename the temporary file no longer exists, so this only
                    // removes a partial copy left by a failed entry.
                    if (tmp != null && tmp.exists()) {
                        try {
                            tmp.delete();
                        } catch (Exception e2) {
                        }
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return result.toString();
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator is added to the
     * prefix so that /data/out2 is not taken as inside /data/out; the base directory itself counts
     * as inside.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Decodes each chunk with the platform default charset. Any exception, including a null
     * stream, ends reading and returns what was read so far, e.g. "" for null.
     */
    public static String readStreamToString(InputStream inputStream) {
        StringBuffer sBuffer = new StringBuffer();
        try {
            byte[] buffer = new byte[4096];
            int readCount = 0;
            // readCount starts at 0, so the first pass appends nothing and the loop reads until
            // read() returns -1.
            while (readCount != -1) {
                sBuffer.append(new String(buffer, 0, readCount));
                readCount = inputStream.read(buffer);
            }
            inputStream.close();
        } catch (Exception e) {
            // do nothing
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return sBuffer.toString();
    }

    /**
     * A null or empty path gives "" without touching the file system.
     */
    public static String readTextFile(String path) {
        if(TextUtils.isEmpty(path)){
            return "";
        }
        return readFileAsString(new File(path));
    }

    /**
     * The destination path comes first and the File to move second; the move is a plain rename.
     */
    public static void moveFile(String path, File file) {
        File f = new File(path);
        file.renameTo(f);
    }

    /**
     * Compresses at quality 100 into pathName + ".tmp", then replaces pathName with it; returns
     * false for a null bitmap or on any exception.
     */
    public static boolean saveBitmapAndRecycle(Bitmap bm, String pathName, Bitmap.CompressFormat format, boolean recycle) {
        boolean saved = false;
        if (bm == null) {
            return saved;
        }
        File tmpFile = new File(pathName + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            bm.compress(format, 100, fos);
            fos.flush();
            fos.close();
            File oldFile = new File(pathName);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            tmpFile.renameTo(oldFile);
            saved = true;
        } catch (Exception e) {
            Log.e("BitmapUtil", e.getMessage(), e);
        } finally {
            // Recycling happens in finally, so with recycle true the bitmap is unusable afterwards
            // whether or not saving succeeded.
            if (recycle) {
                bm.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // do nothing
                }
            }

            // After a successful rename the temporary file is gone; this only clears a partial
            // file left by a failure.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return saved;
    }

    public static boolean saveBitmap(Bitmap bm, String pathName, Bitmap.CompressFormat format) {
        return saveBitmapAndRecycle(bm, pathName, format, false);
    }

    /**
     * Delegates with -1 as the size argument.
     */
    public static boolean writeStreamToFile(String path, InputStream inputStream) {
        return writeStreamToFileSized(path, inputStream, -1);
    }

    public static boolean writeStreamToFileSized(String path, InputStream inputStream, long downloadSize) {
        // A random UUID suffix keeps concurrent writes to the same path from sharing a temporary
        // file.
        String tmppath = path + "_" + UUID.randomUUID().toString();

        FileOutputStream fos = null;
        boolean completed = false;
        try {
            fos = new FileOutputStream(tmppath);
            byte[] buffer = new byte[1024];
            long totalRead = 0;
            int readCount = -1;
            while ((readCount = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, readCount);
                fos.flush();
                totalRead += readCount;
            }
            completed = true;
        } catch (Exception e) {
            // Returning here still runs the finally block, which closes both streams and deletes
            // the temporary file.
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                // do nothing
            }
            // the temporary file is only discarded when writing failed
            if (!completed) {
                try {
                    File tmpFile = new File(tmppath);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                } catch (Exception e) {
                }
            }

        }

        try {
            File tmpFile = new File(tmppath);
            if (tmpFile.length() != 0) // an empty result counts as a failure
            {
                // An existing target is deleted first so the rename can take its place.
                File dst = new File(path);
                if (dst.exists()) {
                    dst.delete();
                }
                tmpFile.renameTo(dst);
                return true;
            } else {
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                return false;
            }
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

    /**
     * Writes the UTF-8 bytes of content through writeStreamToFile, so an empty string produces an
     * empty temporary file and returns false with no file written.
     */
    public static boolean writeStringToFile(String fileName, String content) {
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        return writeStreamToFile(fileName, is);
    }

    /**
     * Returns "" for a null or missing file rather than null.
     */
    public static String readFileAsString(File file) {
        String result = "";
        if(file != null && file.exists()) {
            try {
                result = FileUtil.readStreamToString(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * The target path comes first and the source file second. The copy goes to toFile plus a
     * millisecond suffix and is renamed onto toFile only when it holds at least one byte.
     */
    public static boolean copyFile(String toFile, File fromFile) {
        String tmppath = toFile + "_" + System.currentTimeMillis();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean completed = false;
        try {
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(tmppath);
            byte[] buffer = new byte[1024];
            int readCount = -1;
            while ((readCount = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readCount);
                fos.flush();
            }
            completed = true;
        } catch (Exception e) {
            // The finally block still runs on this return, closing both streams and deleting the
            // partial copy.
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                // do nothing
            }
            // the temporary file is only discarded when copying failed
            if (!completed) {
                File tmpFile = new File(tmppath);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }

        }

        File tmpFile = new File(tmppath);
        if (tmpFile.length() != 0) // an empty copy counts as a failure
        {
            File dst = new File(toFile);
            // Unlike writeStreamToFileSized, no existing target is deleted before this rename.
            tmpFile.renameTo(dst);
        } else {
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            return false;
        }

        return true;
    }

    /**
     * Returns the whole file content, a zero-length array for an empty file, or null on any
     * failure such as a missing file.
     */
    public static byte[] readFileBytes(File file)
    {
        byte[] result = null;
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;

        try {
            bos = new ByteArrayOutputStream();
            fis = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int readCount = -1;
            while((readCount = fis.read(buf)) != -1)
            {
                bos.write(buf, 0, readCount);
                bos.flush();
            }
            result = bos.toByteArray();
        } catch (Exception e) {
            // do nothing
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            }catch (Exception e) {
                // do nothing
            }

        }

        return result;
    }

}
