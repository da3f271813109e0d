/*
 * Backs a coloring source with a PNG at files/<folder>/<name>.png in app storage; name, context
 * and read-only flag go into fields inherited from ColoringSource.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class LocalWork extends ColoringSource {

	private String folder;
	protected LocalWork(String folder, String name, Context ctx, boolean readonly) {
		this.folder = folder;
		this.mName = name;
		this.mContext = ctx;
		this.readOnly = readonly;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public Uri getUri() {
		// A file URI built from the same path, produced even when the file does not exist.
		return Uri.parse(new File(getFilePath()).toURI().toString());
	}

    public String getFilePath() {
        return mContext.getFilesDir() + File.separator + folder + File.separator + mName + ".png";
    }

	@Override
	public Bitmap getBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling so the decoded size equals the stored pixel size, which
		// isValidSize relies on.
		options.inScaled = false;
		return new File(getFilePath()).exists() ? BitmapFactory.decodeFile(getFilePath(), options) : null;
	}

    @Override
    public boolean isValidSize() {
        // Decodes the whole image just to read its size; only exactly 850 by 850 passes, and a
        // missing file counts as invalid.
        Bitmap bitmap = getBitmap();
        return bitmap != null
                && bitmap.getHeight() == 850
                && bitmap.getWidth() == 850;
    }

	@Override
	public void deleteWork() {
        File target = new File(getFilePath());
        if (target.exists()) {
            target.delete();
        }
        // Also drops the ImageFiller region cache kept under the same name.
        ImageFiller.deleteCache(mName, mContext);
	}

}
