/*
 * Loads a coloring source from a drawable resource looked up by name. Each call resolves the ID
 * again, and an ID of 0 means the resource is absent.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Represents an image stored in application resources (as a drawable identified by name).
 */

public class ResourceImage extends ColoringSource {

	public ResourceImage(String name, Context mContext, boolean mIsSvg) {
		this.mName = name;
		this.mContext = mContext;
		this.mIsSvg = mIsSvg;
	}

	private int getResourceId() {
		return mContext.getResources().getIdentifier(mName, "drawable", mContext.getPackageName());
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public Uri getUri() {
		return getResourceUri(mContext, getResourceId());
	}

	@Override
	public Bitmap getBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps the bitmap at the resource's pixel size rather than scaling
        // it for screen density. A missing resource gives null.
        options.inScaled = false;
		return exists() ? BitmapFactory.decodeResource(mContext.getResources(), getResourceId(), options) : null;
	}

	@Override
	public boolean exists() {
		return getResourceId() != 0;
	}

	@Override
	public void release() {
		// nothing
	}

}
