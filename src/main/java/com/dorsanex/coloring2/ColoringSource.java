package com.dorsanex.coloring2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Where a picture's line art comes from.
 */
public abstract class ColoringSource {
	protected String mName;
	protected Context mContext;
	protected boolean mIsSvg, readOnly;

	public abstract String getName();

	public abstract Uri getUri();

	/**
	 * A fresh bitmap each call, or null when the picture is missing.
	 */
	public abstract Bitmap getBitmap();

	public boolean exists() {
		return getBitmap() != null;
	}

	public boolean isEmpty() {
		return !exists();
	}

	public boolean isValidSize() {
		return true;
	}

	public void release() {
	}

	public void deleteWork() {
	}

	public static Uri getResourceUri(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
	}
}
