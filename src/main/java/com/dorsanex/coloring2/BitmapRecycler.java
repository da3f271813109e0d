/*
 * Frees a bitmap's pixel memory; it cannot be drawn afterwards.
 */
package com.dorsanex.coloring2;

import android.graphics.Bitmap;

class BitmapRecycler {
	static void recycle(Bitmap bitmap) {
		bitmap.recycle();
	}
}
