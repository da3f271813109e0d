package com.dorsanex.coloring2;

import android.graphics.Bitmap;

/**
 * A page's region map: each pixel's RGB is its region id (0 = no region), and the id count.
 */
class CachedResult {
	final int regionCount;
	final Bitmap bitmap;

	CachedResult(int regionCount, Bitmap bitmap) {
		this.regionCount = regionCount;
		this.bitmap = bitmap;
	}
}
