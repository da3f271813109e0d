package com.dorsanex.coloring2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.util.ColoringTemplate;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The line art of a book page: the bundled asset, or the custom book's file.
 */
public class TemplateSource extends ColoringSource {
	private static final String ASSET_PREFIX = "file:///android_asset/";

	private final ColoringTemplate template;

	public TemplateSource(ColoringTemplate template) {
		this.template = template;
		// One name per page, so its works share the region map cache.
		this.mName = template.libraryName + "_" + template.templateId;
		this.mContext = ColoringApplication.getAppContext();
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public Uri getUri() {
		return Uri.parse(template.getFileUrl());
	}

	@Override
	public Bitmap getBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		String url = template.getFileUrl();
		try {
			InputStream in = url.startsWith(ASSET_PREFIX)
					? mContext.getAssets().open(url.substring(ASSET_PREFIX.length()))
					: new FileInputStream(Uri.parse(url).getPath());
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
