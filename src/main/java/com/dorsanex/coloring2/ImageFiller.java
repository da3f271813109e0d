/*
 * Turns a line-art bitmap into a region map and caches it per tag. Each connected area of pixels
 * with alpha below about half is flood-filled with its own id, stored as an opaque colour, while
 * the remaining line pixels are cleared. Three spread passes then let neighbouring region colours
 * grow over the cleared lines, and whatever stays clear becomes black. The map and its count go to
 * a private cache file with a 32-byte header; before recomputing, a bundled asset of the same
 * format is tried first, then that file. loadAsync runs the same path on a worker thread.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

public class ImageFiller {

	/**
	 * The source bitmap is read only on a cache miss, so it may be null when the tag is already
	 * cached; afterwards it is handed to BitmapRecycler.recycle unless already recycled, and a
	 * garbage collection is requested.
	 */
	static CachedResult loadOrCreate(String tag, Bitmap bitmap, Context context) {
		CachedResult res = getOrCreate(tag, bitmap, context);
		
		if (bitmap != null && !bitmap.isRecycled()) {
			BitmapRecycler.recycle(bitmap);
			System.gc();
		}
		
		return res;
	}
	
	/**
	 * Gives every region of transparent pixels its own id, using a
	 * stack-based flood fill. Returns the next unused id.
	 */
	private static int labelRegions(Bitmap src, int[] img, final int w, final int h, final LinkedList<IntPoint> stack) {
		// Ids start at 1 and rise by one per flooded region, so an image with three regions
		// returns 4.
		int currId = 1;
		
		// One pool serves every flood fill of this image.
		IntPointPool pointPool = new IntPointPool();
		
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {

				// Every pixel is set by the end of this loop: flooded pixels get their region id
				// and any other unvisited pixel is cleared to Color.TRANSPARENT, so no
				// Integer.MAX_VALUE sentinel survives.
				if (!isFilled(img, i, j, w)) {
					if (isTransparent(src, i, j)) {
						//filling
						floodFill(i, j, src, img, w, h, stack, currId++, pointPool);
					} else {
						clearPixel(img, i, j, w);
					}
				}
			}
		}

		return currId;
	}

	/**
	 * floodfills the image.
	 */
	private static void floodFill(int x, int y, final Bitmap src, final int[] img, final int w, final int h, final LinkedList<IntPoint> stack, final int id, final IntPointPool pool) {
		// Iterative four-neighbour fill with an explicit stack, so a large region does not deepen
		// the call stack.
		stack.push(pool.obtain().set(x, y));
		
		while (stack.size() > 0) {
			final IntPoint p = stack.pop();

			// Neighbours are checked when pushed, but a pixel can be pushed twice before it is
			// filled, so the check repeats on pop to avoid filling it again.
			if (canVisit(p.x, p.y, src, img)) {
				// setPixel keeps the id's low 24 bits with full alpha, e.g. id 1 becomes
				// 0xFF000001, so labelled pixels read as non-transparent in the later passes.
				setPixel(img, p.x, p.y, w, id);

				// fill west
				{
					int nx = p.x - 1;
					int ny = p.y;

					if (nx >= 0 && canVisit(nx, ny, src, img)) {
						stack.push(pool.obtain().set(nx, ny));
					}
				}

				//fill east
				{
					int nx = p.x + 1;
					int ny = p.y;

					if (nx <= w - 1 && canVisit(nx, ny, src, img)) {
						stack.push(pool.obtain().set(nx, ny));
					}
				}


				//fill north
				{
					int nx = p.x;
					int ny = p.y - 1;

					if (ny >= 0 && canVisit(nx, ny, src, img)) {
						stack.push(pool.obtain().set(nx, ny));
					}
				}

				//fill south
				{
					int nx = p.x;
					int ny = p.y + 1;

					if (ny <= h - 1 && canVisit(nx, ny, src, img)) {
						stack.push(pool.obtain().set(nx, ny));
					}
				}
			}
			// Each popped point goes back to the pool whether or not it was filled.
			pool.recycle(p);
		}
	}

	/**
	 * Copies the colour of a non-transparent neighbour into the
	 * data of every transparent pixel of the source.
	 */
	private static void propagateColors(Bitmap src, int[] imgData, int w, int h) {
		// Reads from src, a snapshot bitmap, but writes into imgData, so pixels coloured in this
		// pass are not seen until the next snapshot; each call grows regions by at most one pixel.
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {

				// Transparent is the value clearPixel writes.
				if (src.getPixel(i, j) == Color.TRANSPARENT) {
					int color = nearestColor(i, j, src, w, h);

					if (color != Color.TRANSPARENT) {
						setPixelValue(imgData, i, j, w, color);
					}
				}
			}
		}
	}
	
	private static void replaceTransparent(int[] imgData, int w, int h) {
		// Runs after the spread passes: pixels still cleared, too far from any region, become
		// opaque black.
		for (int i = 0; i < w * h; i++) {
			if (imgData[i] == Color.TRANSPARENT) {
				imgData[i] = Color.BLACK;
			}
		}
	}

	/**
	 * Returns the colour of the first non-transparent neighbour in the fixed order right, left,
	 * bottom, top, then the four diagonals, or TRANSPARENT when there is none; when regions lie on
	 * both sides, as left and right, the right one wins.
	 */
	private static int nearestColor(int x, int y, final Bitmap src, int w, int h) {
		int nx, ny;
		
		// A pixel that already has a colour is not a candidate.
		if (src.getPixel(x, y) != Color.TRANSPARENT) {
			return Color.TRANSPARENT;
		}
		
		// right
		nx = x + 1;
		ny = y;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}
		// left
		nx = x - 1;
		ny = y;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}
		// bottom
		nx = x;
		ny = y + 1;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}
		// top
		nx = x;
		ny = y - 1;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}
		// downright
		nx = x + 1;
		ny = y + 1;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}
		// upright
		nx = x + 1;
		ny = y - 1;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}
		// downleft
		nx = x - 1;
		ny = y + 1;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}
		// upleft
		nx = x - 1;
		ny = y - 1;
		if (inBounds(nx, ny, w, h) && src.getPixel(nx, ny) != Color.TRANSPARENT) {
			return src.getPixel(nx, ny);
		}

		return Color.TRANSPARENT;
	}

	private static boolean inBounds(int x, int y, int w, int h) {
		return !(x < 0 || y < 0 || x >= w || y >= h);
	}

	private static boolean canVisit(int x, int y, final Bitmap src, final int[] img) {
		// Uses the bitmap width as the row stride, which matches w because imgData is sized from
		// the same bitmap.
		return !isFilled(img, x, y, src.getWidth()) && isTransparent(src, x, y);
	}

	private static boolean isTransparent(final Bitmap src, int x, int y) {
		// True for pixels with alpha below about half. Those are the pixels that get flooded.
		return Color.alpha(src.getPixel(x, y)) < 127.5f;
	}

	private static boolean isFilled(final int[] img, final int x, final int y, int w) {
		// Integer.MAX_VALUE is the unvisited sentinel getOrCreate fills the array with; region ids
		// carry full alpha and cleared pixels are zero, so neither equals it.
		return getPixel(img, x, y, w) != Integer.MAX_VALUE;
	}

	private static int getPixel(final int[] img, int x, int y, int w) {
		return img[y * w + x];
	}

	private static void setPixelValue(final int img[], int x, int y, int w, int id) {
		// Writes the colour unchanged, unlike setPixel which forces full alpha.
		img[y * w + x] = id;
	}
	
	static private void setPixel(final int img[], int x, int y, int w, int id) {
		img[y * w + x] = Color.rgb(Color.red(id), Color.green(id), Color.blue(id));
	}

	private static void clearPixel(final int img[], int x, int y, int w) {
		// propagateColors treats this value as a gap to fill.
		img[y * w + x] = Color.TRANSPARENT;
	}

	private static CachedResult getOrCreate(String tag, Bitmap bitmap, Context context) {
		// A cached result, from the bundled asset or the private file, skips all computation and
		// never reads the bitmap.
		CachedResult cachedResult = loadFromCache(tag, context);
		
		if (cachedResult == null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			int[] imgData = new int[w * h];
			// Start every cell at the unvisited sentinel that isFilled tests for.
			Arrays.fill(imgData, Integer.MAX_VALUE);
			
			// The stack is shared by every flood fill and is empty again between regions.
			LinkedList<IntPoint> stack = new LinkedList<>();


			// nRegions is the next unused id, one more than the number of regions found.
			int nRegions = labelRegions(bitmap, imgData, w, h, stack);
			
			// Each pass copies imgData into a fresh bitmap snapshot, spreads colours from it, then
			// frees it; three passes close a cleared line up to six pixels thick with regions on
			// both sides, one column from each side per pass.
			Bitmap b = Bitmap.createBitmap(imgData, w, h, Bitmap.Config.ARGB_8888);
			propagateColors(b, imgData, w, h);
			b.recycle();
			b = Bitmap.createBitmap(imgData, w, h, Bitmap.Config.ARGB_8888);
			propagateColors(b, imgData, w, h);
			b.recycle();
			b = Bitmap.createBitmap(imgData, w, h, Bitmap.Config.ARGB_8888);
			propagateColors(b, imgData, w, h);
			
			replaceTransparent(imgData, w, h);
			
			b.recycle();

			// The stored bitmap is a fresh copy taken after the black fill.
			cachedResult = new CachedResult(nRegions, Bitmap.createBitmap(imgData, w, h, Bitmap.Config.ARGB_8888));
			saveToCache(tag, cachedResult, context);
		}
		
		return cachedResult;
	}

	private static void saveToCache(String tag, CachedResult cr, Context context) {
		// Cache file layout: a 32-byte header whose first 4 bytes hold the big-endian region
		// count, followed by a PNG. A failed write leaves no partial file.
		try (FileOutputStream fos = new FileOutputStream(getCacheFile(tag, context))) {
			// Only the first 4 bytes carry data; the other 28 stay zero and loadFromCache skips
			// them with its 32-byte read.
			byte[] buffer = new byte[4*8];
			
			ByteBuffer bufferBuilder = ByteBuffer.wrap(buffer);
			bufferBuilder.putInt(cr.regionCount);
			
			fos.write(buffer);
			cr.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			deleteCache(tag, context);
		}

	}

	/**
	 * Runs loadOrCreate on a new thread just below normal priority; the listener is called on that
	 * thread, and with null when loading threw.
	 */
	static void loadAsync(final String tag, final Bitmap bitmap, final Context context, final LoadListener listener) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				CachedResult cr = null;
				try {
					cr = loadOrCreate(tag, bitmap, context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (listener != null) {
					listener.onLoaded(cr);
				}

			}
		});
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}


	/**
	 * Tries the bundled asset cfl/<tag>.ogg first and falls back to the private cache file, both
	 * in the header-plus-PNG layout; any failure, such as neither existing, gives null so
	 * getOrCreate recomputes.
	 */
	static CachedResult loadFromCache(String tag, Context context) {
		InputStream pngStream = null;
		try {
			try {
				pngStream = context.getAssets().openFd("cfl/" + tag + ".ogg").createInputStream();
			} catch (FileNotFoundException e) {
				pngStream = new FileInputStream(getCacheFile(tag, context));
			}
			byte[] buffer = new byte[4*8];
			pngStream.read(buffer, 0, 4*8);
			ByteBuffer bufferBuilder = ByteBuffer.wrap(buffer);
			// Big-endian, matching the putInt in saveToCache.
			int regions = bufferBuilder.getInt();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_8888 keeps the full colour values the region ids were encoded into.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			CachedResult cachedResult = new CachedResult(regions, 
														 BitmapFactory.decodeStream(pngStream, null, options));
			pngStream.close();
			return cachedResult;
		} catch (Exception e) {
			if (pngStream != null) {
				try {
					pngStream.close();
				} catch (IOException ignored) {
				}
			}
		}

		return null;
	}
	
    public static File getCacheFile(String tag, Context context) {
        // Lives in the private app directory named fr, which getDir creates when absent; the .ogg
        // name matches the asset path loadFromCache tries.
        return new File(context.getDir("fr", 0), tag + ".ogg");
    }

    public static void deleteCache(String tag, Context context) {
        File cacheFile = getCacheFile(tag, context);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }
	
	/**
	 * Writes the same header-plus-PNG layout into a cfl folder on external storage, the directory
	 * name loadFromCache uses for assets; errors are only printed.
	 */
	private static void saveToExternal(String tag, CachedResult cr, Context context) {
		try {
			String fullPath = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ "cfl";
			File dir = new File(fullPath);
			dir.mkdirs();
		
			FileOutputStream fos = new FileOutputStream(new File(dir, tag + ".ogg"));
			byte[] buffer = new byte[4*8];
			
			ByteBuffer bufferBuilder = ByteBuffer.wrap(buffer);
			bufferBuilder.putInt(cr.regionCount);
			
			fos.write(buffer);
			cr.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
