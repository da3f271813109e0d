/*
 * Ties a coloring source to its template info and a WorkHistory keyed by the source name, loading
 * that history lazily on first access. Saving writes the coloured bitmap as <versionTag>.png in
 * the work save directory, records the page in the book library and invalidates Picasso's cached
 * image for the template's display URL. The protected constructor passes a parent history whose
 * file is copied in on first load.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.coloring.FileUtil;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;

public class WorkItem {

    private ColoringSource source;

    private WorkHistory history;

    public String getSourceName() {
        return source.getName();
    }

    public Uri getSourceUri() {
        return source.getUri();
    }

    public Bitmap getSourceBitmap() {
        return source.getBitmap();
    }

    private Context context;
    protected WorkItem(ColoringSource source, ColoringTemplate info, Context context, WorkHistory parentHistory) {
        super();
        this.source = source;
        this.info = info;
        this.context = context;
        this.history = new WorkHistory(source.getName(), info, parentHistory);
        tag = null;
    }
    public WorkItem(ColoringSource source, ColoringTemplate info, Context context) {
        super();
        this.source = source;
        this.info = info;
        this.context = context;
        this.history = new WorkHistory(source.getName(), info);
        tag = null;
    }

    public Uri saveWork(Bitmap bitmap) {
        String path = getCachePath();
        // Writes the PNG first, then points info.localPath at it and records the page, so the
        // library entry refers to the new file.
        FileUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
        info.localPath = getCachePath();
        BookLibrary.getInstance().recordPage(info);
        // Drops Picasso's cached copy of the display URL so the next load shows the new image.
        com.squareup.picasso.Picasso.with(ColoringApplication.getAppContext()).invalidate(info.getDisplayUrl());

        return Uri.parse(getFileUri());
    }

    public String getCachePath() {
        return ColoringWork.WORK_SAVE_DIR + "/" + info.versionTag + ".png";
    }

    public String getFileUri() {
        return "file://" + ColoringWork.WORK_SAVE_DIR + "/" + info.versionTag + ".png";
    }

    private ColoringTemplate info;

    public ColoringTemplate getInfo() {
        return info;
    }

    public boolean isEmptySource() {
        return source.isEmpty();
    }

    public String getName() {
        return getSourceName();
    }

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;

    }

    public String getTag() {
        return tag;
    }
    public ColoringSource getSource() {
        return source;
    }

    public WorkHistory getHistory() {
        // Loads on first access; a parent history is copied in during that load.
        if(!history.isLoaded()) {
            history.load(context);
        }
        return history;
    }

    public boolean hasHistory() {
        if(!history.isLoaded()) {
            history.load(context);
        }
        // True only when at least one paint is still in effect; a log whose paints were all undone
        // gives false.
        return history.size() > 0;
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isTextWork() {
        // Text works are recognised only by the substring textify in the source name.
        return getSourceName().contains("textify");
    }
}
