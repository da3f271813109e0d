/*
 * Describes one coloring page by library, id and version tag, and resolves it to file URLs.
 * Display URLs prefer the local copy, else a path in the owning book's folder. Equality on id,
 * library and tag backs LibraryItem's list lookups.
 */
package com.dorsanex.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring2.TemplateSource;
import com.dorsanex.coloring2.WorkItem;

import java.io.File;
import java.io.Serializable;

public class ColoringTemplate implements Serializable
{
	public String fileName;
    public String libraryName;
    public String templateId;
    public String type;
    public boolean downloaded;
    public String versionTag;
    public String localPath;
	
	public WorkItem createTask(Context context) {
        return new WorkItem(new TemplateSource(this), this, context);
	}
	
	public String getFileUrl() {
        BookLibrary libraryManager = BookLibrary.getInstance();
		String fileUrl;
		// The book is looked up by libraryName. A custom-file book resolves to
		// templates/<folder>/<fileName> under the work save directory, and any other book to its
		// folder in the bundled asset library.
		if (libraryManager.findBookById(libraryName).useCustomFile) {
            fileUrl = "file://" + ColoringWork.WORK_SAVE_DIR + File.separator + "templates/" + libraryManager.findBookById(libraryName).folder + "/" + fileName;
        } else {
            fileUrl = "file:///android_asset/library/" + libraryManager.findBookById(libraryName).folder + "/" + fileName;
        }
		
		return fileUrl;
	}

    /**
     * Copies id, file name, library, version tag and local path; type and downloaded keep their
     * current values.
     */
    public void copyFrom(ColoringTemplate info) {
        this.templateId = info.templateId;
        this.fileName = info.fileName;
        this.libraryName = info.libraryName;
        this.versionTag = info.versionTag;
        this.localPath = info.localPath;
    }
	
	public String getLocalPath() {
		return localPath;
	}

    /**
     * Needs Honeycomb or later, a screen width of at least 480 as DensityUtil reports it, and a
     * version tag that is empty or starts with "v2"; a tag of "v1.3" fails.
     */
    public boolean isSupported(Context context) {
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                DensityUtil.getScreenWidth(context) >= 480 &&
                (TextUtils.isEmpty(versionTag) || versionTag.startsWith("v2"));
    }

    public String getDisplayUrl() {
        return TextUtils.isEmpty(localPath) ? getFileUrl() : "file://" + localPath;
    }

    /**
     * Without a version tag both this and getPreviewPath return null instead of asking
     * ColoringWork.
     */
    public String getWorkPath() {
        return TextUtils.isEmpty(versionTag) ? null : ColoringWork.getShareImageUri(this);
    }

    public String getPreviewPath() {
        return TextUtils.isEmpty(versionTag) ? null : ColoringWork.getShareImagePath(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColoringTemplate that = (ColoringTemplate) o;

        // templateId and libraryName must be non-null; versionTag matches when both are null or
        // both are equal.
        if (templateId.equals(that.templateId) &&
                libraryName.equals(that.libraryName) &&
                !(versionTag != null ? !versionTag.equals(that.versionTag) : that.versionTag != null)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = templateId.hashCode();
        result = 31 * result + libraryName.hashCode();
        result = 31 * result + (versionTag != null ? versionTag.hashCode() : 0);
        return result;
    }
}
