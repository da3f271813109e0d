/*
 * Shows a live preview of a colored template with a border style, an optional texture filter and a
 * vignette, rendered through GPUImage. loadImages fetches the colored image and line art on
 * ColoringWork.exec, then posts applyFilter to the main thread. applyFilter picks one of three
 * cached base bitmaps by borderStyle and either runs the filter chain at once or first loads a
 * texture through imageTarget. The setters only store values, so callers must call applyFilter
 * again to see a change. The view owns the preview and base bitmaps and recycles them when
 * detached.
 */
package com.dorsanex.coloring.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorsanex.util.ColoringTemplate;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterPreviewView extends ImageView {
	
	public static final int BORDER_BLACK = 0;
	public static final int BORDER_WHITE = 1;
	public static final int BORDER_NONE = 2;

	/**
	 * Kept only so onDetachedFromWindow can evict its two images from Picasso's cache.
	 */
	private ColoringTemplate workRecord;

	/**
	 * Bound to the thread that constructs the view; loadImages posts applyFilter through it.
	 */
	private Handler mainHandler = new Handler();
	
	private ColoringEffects filterItem;
	private Bitmap tplBmp;
	private Bitmap srcBmp;
	/**
	 * Base bitmaps are built lazily from srcBmp and tplBmp on first use and reused until
	 * recycleBitmaps clears them.
	 */
	private Bitmap blackBorderBmp;
	private Bitmap whiteBorderBmp;
	private Bitmap noBorderBmp;
	private GPUImage gpuImage;

	/**
	 * Bitmap on screen; setImageBitmap recycles the previous one when a different one arrives.
	 */
	private Bitmap previewBmp;

	private boolean vignette;

	/**
	 * Any value other than BORDER_NONE or BORDER_WHITE is drawn with the black border.
	 */
	private int borderStyle = BORDER_BLACK;

	/** 通过此对象加载滤镜图片 */
	private Target imageTarget = new Target() {
		
		// Failures are ignored, so a texture that cannot load leaves the previous preview on
		// screen.
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		// Receives the bitmap requested for filterItem.textureUrl, resets the image, picks the base
		// image for borderStyle, and builds the chain with that bitmap.
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			gpuImage.deleteImage();
			if (borderStyle == BORDER_NONE) {
				gpuImage.setImage(getNoBorderBmp());
			} else if (borderStyle == BORDER_WHITE) {
				gpuImage.setImage(getWhiteBorderBmp());
			} else {
				gpuImage.setImage(getBlackBorderBmp());
			}
			// filterItem is read again when the texture arrives, so a filter cleared in the
			// meantime gives a null name here.
			String filterName = filterItem == null ? null : filterItem.materialName;
			gpuImage.setFilter(ColoringEffects.buildFilterChain(filterName, bitmap, borderStyle, isVignette()));
			setImageBitmap(gpuImage.getBitmapWithFilterApplied());
		}
		
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};

	public FilterPreviewView(Context context) {
		super(context);
		init(context, null, 0);
	}
	public FilterPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	public FilterPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		gpuImage = new GPUImage(context);
	}

	/**
	 * 释放图片
	 */
	private void recycleBitmaps() {
		if (previewBmp != null) {
			previewBmp.recycle();
			previewBmp = null;
		}
		if (blackBorderBmp != null) {
			blackBorderBmp.recycle();
			blackBorderBmp = null;
		}
		if (whiteBorderBmp != null) {
			whiteBorderBmp.recycle();
			whiteBorderBmp = null;
		}
		if (noBorderBmp != null) {
			noBorderBmp.recycle();
			noBorderBmp = null;
		}
	}


	public void applyFilter() {
		// Nothing can be drawn until loadImages has set both bitmaps; its posted call is the first
		// to pass this check.
		if (tplBmp == null || srcBmp == null) {
			return;
		}
		// With no filter or an empty texture URL, the chain is built without a filter image and runs
		// right away on this thread.
		if (filterItem == null || TextUtils.isEmpty(filterItem.textureUrl)) {
			gpuImage.deleteImage();
			if (borderStyle == BORDER_NONE) {
				gpuImage.setImage(getNoBorderBmp());
			} else if (borderStyle == BORDER_WHITE) {
				gpuImage.setImage(getWhiteBorderBmp());
			} else {
				gpuImage.setImage(getBlackBorderBmp());
			}
			gpuImage.setFilter(ColoringEffects.buildFilterChain(null, null, borderStyle, isVignette()));
			setImageBitmap(gpuImage.getBitmapWithFilterApplied());
		} else {
			// The texture is scaled and center-cropped to the colored image's size so it covers
			// the whole frame; the chain is applied later in imageTarget.
			Picasso.with(getContext()).load(filterItem.textureUrl)
					.config(Bitmap.Config.ARGB_8888)
					.resize(srcBmp.getWidth(), srcBmp.getHeight())
					.centerCrop()
					.into(imageTarget);
		}
	}

	public void loadImages(final ColoringTemplate template) {
		workRecord = template;
		ColoringWork.exec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking loads on the shared worker; srcBmp and tplBmp are written here and
					// read on the main thread by applyFilter.
					srcBmp = Picasso.with(getContext()).load(template.getDisplayUrl()).get();
					tplBmp = Picasso.with(getContext()).load(template.getFileUrl())
							.resize(srcBmp.getWidth(), srcBmp.getHeight()).centerInside().get();
					// Posted before the cutout below is built, so the first preview does not wait
					// for it.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							applyFilter();
						}
					});
					// Builds the cutout on the worker; getNoBorderBmp is synchronized, so a
					// main-thread call waits rather than building a second copy at the same time.
					getNoBorderBmp(); // 强制生成
				} catch (Exception e) {
					// Any load failure leaves the bitmaps and the preview as they were.
					return;
				}
			}

		});
	}

	public boolean isVignette() {
		return vignette;
	}

	public Bitmap getBlackBorderBmp() {
		// Built once, then reused; later changes to srcBmp or tplBmp have no effect until
		// recycleBitmaps clears it.
		blackBorderBmp = blackBorderBmp == null ? ColoringEffects.overlayBitmaps(getContext(), srcBmp, tplBmp) : blackBorderBmp;
		return blackBorderBmp;
	}
	public int getBorderStyle() {
		return borderStyle;
	}
	public ColoringEffects getFilterItem() {
		return filterItem;
	}
	public synchronized Bitmap getNoBorderBmp() {
		noBorderBmp = noBorderBmp == null ? ColoringEffects.cutOutAndFilter(getContext(), srcBmp, tplBmp)
				: noBorderBmp;
		return noBorderBmp;
	}
	public Bitmap getPreviewBmp() {
		return previewBmp;
	}
	public Bitmap getSrcBmp() {
		return srcBmp;
	}
	public Bitmap getTplBmp() {
		return tplBmp;
	}
	public Bitmap getWhiteBorderBmp() {
		whiteBorderBmp = whiteBorderBmp == null ? ColoringEffects.eraseOnWhiteBackground(getContext(), srcBmp, tplBmp)
				: whiteBorderBmp;
		return whiteBorderBmp;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Only the derived bitmaps and the preview are recycled; srcBmp and tplBmp stay as Picasso
		// returned them.
		recycleBitmaps();
		if (workRecord != null) {
			// Evicts both URLs so the next loadImages fetches the images again instead of reusing
			// cached bitmaps.
			Picasso.with(getContext()).invalidate(workRecord.getDisplayUrl());
			Picasso.with(getContext()).invalidate(workRecord.getFileUrl());
		}
		super.onDetachedFromWindow();
	}
	public void setBlackBorderBmp(Bitmap blackBorderBmp) {
		this.blackBorderBmp = blackBorderBmp;
	}
	/**
	 * Takes effect only on the next applyFilter call, as do the filter and vignette setters.
	 */
	public void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
	}
	public void setFilterItem(ColoringEffects filterItem) {
		this.filterItem = filterItem;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The outgoing bitmap is recycled unless it is the same object, so callers must not use it
		// after replacing it here.
		if (this.previewBmp != bm && this.previewBmp != null) {
			this.previewBmp.recycle();
		}
		this.previewBmp = bm;
		super.setImageBitmap(this.previewBmp);
	}
	public void setNoBorderBmp(Bitmap noBorderBmp) {
		this.noBorderBmp = noBorderBmp;
	}
	
	/**
	 * Replaces the field without recycling the old bitmap or updating the display.
	 */
	public void setPreviewBmp(Bitmap previewBmp) {
		this.previewBmp = previewBmp;
	}
	public void setSrcBmp(Bitmap srcBmp) {
		this.srcBmp = srcBmp;
	}
	public void setTplBmp(Bitmap tplBmp) {
		this.tplBmp = tplBmp;
	}
	public void setVignette(boolean vignette) {
		this.vignette = vignette;
	}
	public void setWhiteBorderBmp(Bitmap whiteBorderBmp) {
		this.whiteBorderBmp = whiteBorderBmp;
	}
}
