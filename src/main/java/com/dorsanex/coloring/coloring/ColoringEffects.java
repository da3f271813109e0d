package com.dorsanex.coloring.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * One entry of the filter list, and the line-style effects and filter chain of the filter screen.
 */
public class ColoringEffects {
    /** Shown name of the filter. */
    public String materialName;
    /** Texture URL, empty for none. */
    public String textureUrl = "";
    /** Minimum width in px of an entry without a texture. */
    public int minWidth;
    /** The chosen filter. */
    public boolean enabled;
    public boolean selected;
    public View.OnClickListener clickListener;

    /** Offsets tried around a line pixel when filling the gap left by the lines. */
    private static final int[][] DIRECTIONS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};

    /** The work with the template's lines drawn over it. */
    public static Bitmap overlayBitmaps(Context context, Bitmap work, Bitmap template) {
        Bitmap result = work.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(template, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** The work with its lines erased, on a white background: white lines. */
    public static Bitmap eraseOnWhiteBackground(Context context, Bitmap work, Bitmap template) {
        Bitmap cut = cutOut(work, template);
        Bitmap result = Bitmap.createBitmap(cut.getWidth(), cut.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(cut, 0, 0, null);
        cut.recycle();
        return result;
    }

    /** The work without lines: the lines are cut out and their gaps take the colours beside them. */
    public static Bitmap cutOutAndFilter(Context context, Bitmap work, Bitmap template) {
        Bitmap cut = cutOut(work, template);
        Bitmap result = cut.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint under = new Paint();
        under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        // Shifted copies drawn underneath fill the transparent gaps, nearest first.
        int radius = Math.max(4, Math.max(result.getWidth(), result.getHeight()) / 100);
        for (int r = 1; r <= radius; r++) {
            for (int[] d : DIRECTIONS) {
                canvas.drawBitmap(cut, d[0] * r, d[1] * r, under);
            }
        }
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        cut.recycle();
        return result;
    }

    /** A copy of the work made transparent where the template has lines. */
    private static Bitmap cutOut(Bitmap work, Bitmap template) {
        Bitmap result = work.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint erase = new Paint(Paint.FILTER_BITMAP_FLAG);
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(template, null, new Rect(0, 0, result.getWidth(), result.getHeight()), erase);
        return result;
    }

    /**
     * The filter handed to the renderer: the texture blended over the picture when there is one,
     * then a vignette when asked; the plain filter otherwise.
     */
    public static GPUImageFilter buildFilterChain(String name, Bitmap texture, int borderStyle, boolean vignette) {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        if (texture != null) {
            GPUImageMultiplyBlendFilter blend = new GPUImageMultiplyBlendFilter();
            blend.setBitmap(texture);
            filters.add(blend);
        }
        if (vignette) {
            filters.add(new GPUImageVignetteFilter(new PointF(0.5F, 0.5F), new float[]{0.0F, 0.0F, 0.0F}, 0.3F, 0.75F));
        }
        if (filters.isEmpty()) {
            return new GPUImageFilter();
        }
        if (filters.size() == 1) {
            return filters.get(0);
        }
        return new GPUImageFilterGroup(filters);
    }
}
