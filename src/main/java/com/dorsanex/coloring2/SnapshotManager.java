/*
 * Stores per-painting PNG snapshots as <paintingId>.png in subfolders cfgg, filter and temp, under
 * either the app files directory or external storage. init must run before getInstance, which
 * throws otherwise, and each init replaces the earlier instance. writeBitmap routes each save by
 * ToolMode, the has methods test for those files, and removeWork clears a painting's history
 * together with its internal snapshot files.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class SnapshotManager {

    private static SnapshotManager instance;

    private File rootDir;

    private SnapshotManager(File rootDir) {
        this.rootDir = rootDir;
    }

    public static void init(Context context) {
        instance = new SnapshotManager(context.getFilesDir());
    }

    public static SnapshotManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init() first");
        }
        return instance;
    }

    /**
     * Looks in the cfgg folder; like the other lookups it creates that folder when missing.
     */
    private boolean hasPng(String paintingId, boolean isExternal) {
        return getConfigFile(paintingId, isExternal).exists();
    }

    public File getConfigFile(String paintingId, boolean isExternal) {
        return resolveFile(paintingId, "cfgg", isExternal);
    }

    private File resolveFile(String paintingId, String subPath,
                             boolean isExternal) {
        File basePath = getDirectory(subPath, isExternal);
        return new File(basePath, paintingId + ".png");
    }

    private boolean hasFilter(String paintingId, boolean isExternal) {
        return locateFilterFile(paintingId, isExternal).exists();
    }

    public File locateFilterFile(String paintingId, boolean isExternal) {
        return resolveFile(paintingId, "filter", isExternal);
    }

    private File getDirectory(String subPath, boolean isExternal) {
        File dir;
        File filesDir = rootDir;
        // A null root or an external request both resolve to external storage.
        if (filesDir == null || isExternal) {
            filesDir = Environment.getExternalStorageDirectory();
        }
        dir = new File(filesDir + File.separator + subPath);
        // mkdir makes only the last level, so the base directory must already exist; even plain
        // existence checks create empty folders here.
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Unlike locateFilterFile, always resolves inside the app files directory.
     */
    public File getFilterFile(String paintingId) {
        return resolveFile(paintingId, "filter", false);
    }

    /**
     * Sharing snapshots always go to the external temp folder.
     */
    public File getTempFile(String paintingId) {
        return resolveFile(paintingId, "temp", true);
    }

    public void clearTemp() {
        // Deletes each entry in the external temp folder, the one getTempFile writes into.
        File baseDir = getDirectory("temp", true);
        if (baseDir.isDirectory()) {
            String[] files = baseDir.list();
            for (int i = 0; i < files.length; ++i) {
                new File(baseDir, files[i]).delete();
            }
        }
    }

    private void deleteConfigFile(WorkItem paintingInfo, Context ctx) {
        deleteFile(paintingInfo, ctx, "cfgg");
    }

    private void deleteFilterFile(WorkItem paintingInfo, Context ctx) {
        deleteFile(paintingInfo, ctx, "filter");
    }

    /**
     * Deletes the snapshot where writeBitmap put it, the file that resolveFile names.
     */
    private void deleteFile(WorkItem paintingInfo, Context ctx, String folder) {
        try {
            // Only the internal copy is removed; a snapshot under external storage stays.
            File file = resolveFile(paintingInfo.getName(), folder, false);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasConfig(String paintingId) {
        return hasPng(paintingId, false);
    }

    public boolean hasFilterFile(WorkItem paintingInfo) {
        WorkHistory wh = paintingInfo.getHistory();
        // getHistory loads the history if needed; a filter file counts only when the action log is
        // non-empty, checked in the internal folder first and then the external one.
        return !wh.isEmpty() && (hasFilter(paintingInfo.getName(), false) || hasFilter(paintingInfo.getName(), true));
    }

    public boolean hasSavedFile(WorkItem paintingInfo) {
        WorkHistory wh = paintingInfo.getHistory();
        // Same rule for the cfgg snapshot: an empty action log hides any saved file.
        return !wh.isEmpty() && (hasPng(paintingInfo.getName(), false) || hasPng(paintingInfo.getName(), true));
    }

    public File saveDefault(String paintingId, Bitmap bitmap) {
        return writeBitmap(paintingId, bitmap, ToolMode.DEFAULT);
    }

    public File saveFilter(String paintingId, Bitmap bitmap) {
        return writeBitmap(paintingId, bitmap, ToolMode.FILTER);
    }

    public File saveShared(String paintingId, Bitmap bitmap) {
        return writeBitmap(paintingId, bitmap, ToolMode.SHARING);
    }

    /**
     * A failed write is logged and gives null.
     */
    private File writeBitmap(String paintingId, Bitmap bitmap,
                             ToolMode toolMode) {
        File f = null;
        // DEFAULT and any other mode write to internal cfgg, FILTER to internal filter, SHARING to
        // external temp.
        switch (toolMode) {
            case DEFAULT:
                f = getConfigFile(paintingId, false);
                break;
            case FILTER:
                f = getFilterFile(paintingId);
                break;
            case SHARING:
                f = getTempFile(paintingId);
                break;
            default:
                f = getConfigFile(paintingId, false);
                break;
        }
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Log.d("PaintingSnapshotManager", "createFileFromBitmap", e);
            return null;
        }
        return f;
    }

    public void removeWork(WorkItem paintingInfo, Context ctx) {
        WorkHistory wh = paintingInfo.getHistory();
        // History is cleared first, deleting its file and emptying both lists, before the internal
        // cfgg and filter snapshots are removed.
        wh.clearHistory(ctx);
        deleteConfigFile(paintingInfo, ctx);
        deleteFilterFile(paintingInfo, ctx);
    }
}
