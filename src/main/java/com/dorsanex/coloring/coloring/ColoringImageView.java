/*
 * Colors a line-art template by flood-filling regions picked with touch coordinates, on top of the
 * PhotoView zoom and pan. Once both the template and the work bitmap have been set, in either
 * order, initBitmaps builds a per-pixel fillable mask from the template's alpha, seeds the pixel
 * buffer and replays the stored ColoringWork items onto it. Each fill edits the shared pixels
 * array, which is then pushed into workBitmap, and onDraw paints the template above it with the
 * same display matrix. Touch fills are logged to the ColoringWork, so undo can reverse them and
 * saveWork can persist a snapshot on a worker thread.
 */
package com.dorsanex.coloring.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dorsanex.fill.FillPoint;
import com.dorsanex.fill.FloodFill;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.util.ColoringTemplate;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

public class ColoringImageView extends PhotoView
{
    /**
     * Template being colored; its local path, ids and display url drive initialization, work
     * lookup and cache invalidation.
     */
    private ColoringTemplate tpl;
    /**
     * Bitmap shown by the view; after initBitmaps it is a mutable copy, and every touch fill
     * writes the whole pixels buffer back into it.
     */
    private Bitmap workBitmap;
    /**
     * One entry per pixel in row-major order: 1 where the template is almost transparent and can
     * be filled, 0 on the outline.
     */
    private byte[] fillable;
    /**
     * Current colors of the work image in row-major order, so pixel (x, y) is at width * y + x;
     * with width 100, pixel (3, 2) is index 203.
     */
    private int[] pixels;
    private int width;
    private int height;
    /**
     * Copy of fillable handed to each flood fill, so the mask built by initBitmaps is never the
     * array the fill receives.
     */
    private byte[] fillScratch;
    private Bitmap backBitmap;
    private Bitmap tplBitmap;
    /**
     * Told once replayWork has finished reapplying the logged fills.
     */
    private ColoringWork.ActionCallback reColoringCallback;
    /**
     * Created with the view, so saveWork posts its result back to the thread that built the view.
     */
    private Handler handler = new Handler();
    private ColoringWork work;

    /**
     * Set by any fill that actually changes a pixel, including undo and replay; read through
     * isChanged.
     */
    private boolean changed = false;
    private boolean isReplaying = false;

    /**
     * Frees the bitmaps before detaching; the fields are nulled, so onDraw skips the template
     * afterwards.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        recycleBitmaps();
        super.onDetachedFromWindow();
    }

    public ColoringImageView(Context context)
    {
        super(context);
    }

    public ColoringImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ColoringImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Touch-driven fill that is recorded in the work log.
     */
    private void fillAt(int color, int x, int y)
    {
        fillAt(color, x, y, false);
    }

    /**
     * Skips outline pixels and areas that already hold the target color, so repeated taps add no
     * log entries. When undoing, the step is not logged again, which keeps undo from growing the
     * log it pops from. The old color is stored fully opaque, so an undo restores it with alpha
     * 255 whatever the buffer held.
     */
    private void fillAt(int color, int x, int y, boolean undoing)
    {
        if (fillable[width * y + x] == 1 && pixels[width * y + x] != color)
        {
            changed = true;
            if (!undoing)
            {
                int old = pixels[width * y + x];
                int oldColor = Color.argb(255, Color.red(old), Color.green(old), Color.blue(old));
                work.addWorkItem(x, y, color, oldColor);
            }

            // Copies exactly width * height entries, which is the whole mask as sized in
            // initBitmaps.
            System.arraycopy(fillable, 0, fillScratch, 0, width * height);
            FillPoint fillPoint = new FillPoint(x, y);

            FloodFill.fill(fillPoint, fillScratch, pixels, width, height, color);

            workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            invalidate();
        }
    }

    /**
     * Needs both bitmaps. If their sizes differ, the saved work can't be lined up with the
     * template, so the template itself becomes the starting image.
     */
    private void initBitmaps(Bitmap tplBmp, Bitmap workBmp)
    {
        if (tplBmp != null && workBmp != null)
        {
            if (tplBmp.getWidth() != workBmp.getWidth() ||
                    tplBmp.getHeight() != workBmp.getHeight())
            {
                workBmp = tplBmp;
            }
            // Mutable copy, so fills can write into it while the caller's bitmap is left as it
            // was.
            workBitmap = workBmp.copy(Bitmap.Config.ARGB_8888, true);
            width = tplBmp.getWidth();
            height = tplBmp.getHeight();
            pixels = new int[tplBmp.getWidth() * tplBmp.getHeight()];
            tplBmp.getPixels(pixels, 0, tplBmp.getWidth(), 0, 0, tplBmp.getWidth(),
                    tplBmp.getHeight());
            fillable = new byte[pixels.length];
            // Alpha below 51 of 255 (under about 20%) marks a fillable pixel. Alpha 50 is fillable
            // and turned white; alpha 51 stays outline with its template color.
            for (int i = 0; i < pixels.length; i++)
            {
                // mostly transparent template pixels are the fillable areas
                if (pixels[i] >>> 24 < 51)
                {
                    fillable[i] = 1;
                    pixels[i] = Color.WHITE;
                }
                else
                {
                    fillable[i] = 0;
                }
            }

            fillScratch = new byte[fillable.length];
            // When starting fresh (no saved work, or one that doesn't fit), the white-cleared
            // pixels become the work image; otherwise pixels are replaced by the saved colors.
            if (tplBmp == workBmp || TextUtils.isEmpty(tpl.getLocalPath()))
            {
                workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
            else
            {
                workBmp.getPixels(pixels, 0, workBmp.getWidth(), 0, 0, workBmp.getWidth(),
                        workBmp.getHeight());
            }
            // Calls the superclass directly to show the work copy.
            super.setImageBitmap(workBitmap);

            // Replays logged fills over the freshly loaded pixels; applyFill skips any fill whose
            // area already has the logged color.
            replayWork();
        }
    }

    /**
     * Replay variant of fillAt: same checks, but no logging and no bitmap update, so a long log
     * costs a single setPixels at the end of replayWork.
     */
    private void applyFill(int color, int x, int y)
    {
        if (fillable[width * y + x] == 1 && pixels[width * y + x] != color)
        {
            changed = true;
            System.arraycopy(fillable, 0, fillScratch, 0, width * height);
            FillPoint fillPoint = new FillPoint(x, y);
            FloodFill.fill(fillPoint, fillScratch, pixels, width, height, color);
        }
    }

    /**
     * Each bitmap is nulled after recycling, so a second call or a later setter doesn't recycle it
     * again.
     */
    private void recycleBitmaps()
    {
        if (tplBitmap != null)
        {
            tplBitmap.recycle();
            tplBitmap = null;
        }

        if (workBitmap != null)
        {
            workBitmap.recycle();
            workBitmap = null;
        }

        if (backBitmap != null)
        {
            backBitmap.recycle();
            backBitmap = null;

        }
    }

    /**
     * Maps a view touch point back through the inverse display matrix to bitmap coordinates and
     * returns that pixel with alpha forced to 255. For example, with a 2x zoom and a (10, 10) pan,
     * a touch at (30, 50) reads bitmap pixel (10, 20).
     */
    public int pickColor(float dx, float dy)
    {
        int x = (int) dx;
        int y = (int) dy;
        // Only touches over the displayed image count; white is returned otherwise.
        RectF rect = new RectF(0, 0, width, height);
        getDisplayMatrix().mapRect(rect);
        if (rect.contains(x, y))
        {
            Matrix m = new Matrix();
            if (getDisplayMatrix().invert(m))
            {
                float[] point = {x, y};
                m.mapPoints(point);

                int pixel = getImageBitmap().getPixel((int) point[0], (int) point[1]);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                return Color.rgb(red, green, blue);
            }
        }
        return Color.WHITE;
    }

    /**
     * Pops the latest logged fill and refills its seed point with the color it replaced; nothing
     * happens when the log is empty.
     */
    public void undo()
    {
        WorkItem item = work.popWorkItem();
        if (item != null)
        {
            fillAt(item.preColor, item.x, item.y, true);
        }
    }

    /**
     * Same view-to-bitmap mapping as pickColor, followed by a logged fill. Touches outside the
     * displayed image, or made while the matrix can't be inverted, are ignored.
     */
    public void fillAtPoint(int color, float dx, float dy)
    {
        int x = (int) dx;
        int y = (int) dy;
        RectF rect = new RectF(0, 0, width, height);
        getDisplayMatrix().mapRect(rect);
        if (rect.contains(x, y))
        {
            Matrix m = new Matrix();
            if (getDisplayMatrix().invert(m))
            {
                float[] point = {x, y};
                m.mapPoints(point);

                fillAt(color, (int) point[0], (int) point[1]);
            }
        }
    }

    /**
     * The worker reads work and tpl, so both must be set by setTemplate before this is called.
     */
    public void saveWork(final ColoringWork.ResultCallback callback)
    {
        // The worker saves its own copy, so later fills or recycling can't touch it.
        final Bitmap snapshot = workBitmap == null ? null : workBitmap.copy(Bitmap.Config.ARGB_8888, false);
        ColoringWork.exec.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final boolean result = work.saveWork(snapshot, tpl);
                if (snapshot != null)
                {
                    snapshot.recycle();
                }
                // Drops Picasso's cached image for this template's display url, so the next load
                // shows the saved version.
                Picasso.with(ColoringApplication.getAppContext()).invalidate(tpl.getDisplayUrl());
                if (callback != null)
                {
                    // The result is delivered on the handler's thread, not the executor's.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * A given work is taken as is and marked for replay. Otherwise, a template without a version
     * tag gets a fresh empty work tied to its url, library and id. A versioned template loads its
     * saved work by library, version tag and template id, and falls back to a fresh work when none
     * loads. tpl must be set before both bitmaps are in place, because initBitmaps reads its local
     * path.
     */
    public void setTemplate(ColoringTemplate tpl, ColoringWork work)
    {
        this.tpl = tpl;
        if (work != null)
        {
            this.work = work;
            isReplaying = true;
        }
        else
        {
            if (TextUtils.isEmpty(tpl.versionTag))
            {
                this.work = new ColoringWork();
                this.work.tplUrl = tpl.getFileUrl();
                this.work.bookId = tpl.libraryName;
                this.work.tplName = tpl.templateId;
                return;
            }

            this.work = ColoringWork.loadWork(tpl.libraryName, tpl.versionTag, tpl.templateId);
            if (this.work == null)
            {
                this.work = new ColoringWork();
                this.work.tplUrl = tpl.getFileUrl();
                this.work.bookId = tpl.libraryName;
                this.work.tplName = tpl.templateId;
            }
        }


    }

    public boolean isChanged()
    {
        return changed;
    }

    /**
     * Reapplies every logged fill in order while holding the work object's monitor, then writes
     * the buffer into the bitmap once, redraws and notifies the callback. With no work or no log,
     * it only clears isReplaying, with no redraw and no callback.
     */
    public void replayWork()
    {
        if (work == null || work.workItems == null)
        {
            isReplaying = false;
            return;
        }
        try
        {
            synchronized (work)
            {
                for (WorkItem item : work.workItems)
                {
                    applyFill(item.color, item.x, item.y);
                }
            }
            if (workBitmap != null)
            {
                workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            // Cleared even if a fill throws.
            isReplaying = false;
        }
        invalidate();
        if (reColoringCallback != null)
        {
            reColoringCallback.onComplete();
        }
    }

    public Bitmap getImageBitmap()
    {
        return workBitmap;
    }

    public Bitmap getTplBitmap()
    {
        return tplBitmap;
    }

    public ColoringWork getWork()
    {
        return work;
    }

    /**
     * Draws the template above the work image with the same padding and display matrix, so its
     * outlines stay aligned with the fills at any zoom.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (tplBitmap == null || width == 0 || height == 0)
        {
            return;
        }
        // restoreToCount undoes the translate and concat, so later drawing is unaffected.
        int count = canvas.getSaveCount();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (getDisplayMatrix() != null)
        {
            canvas.concat(getDisplayMatrix());
        }
        canvas.drawBitmap(tplBitmap, 0, 0, null);
        canvas.restoreToCount(count);
    }

    public void setReColoringCallback(ColoringWork.ActionCallback callback)
    {
        this.reColoringCallback = callback;
    }

    /**
     * Replacing the template recycles the previous one unless the same bitmap is passed again; the
     * view recycles the new one on detach. Initialization runs once a work bitmap is present.
     */
    public void setTplBmp(Bitmap bitmap)
    {
        if (this.tplBitmap != null && this.tplBitmap != bitmap)
        {
            this.tplBitmap.recycle();
        }
        this.tplBitmap = bitmap;
        if (workBitmap != null)
        {
            initBitmaps(tplBitmap, workBitmap);
        }
    }

    /**
     * Recycles the previous back and work bitmaps when a different bitmap is passed, then
     * initializes if the template is already set.
     */
    public void setWorkBmp(Bitmap bitmap)
    {
        if (backBitmap != null && backBitmap != bitmap)
        {
            backBitmap.recycle();
        }

        if (workBitmap != null && workBitmap != bitmap)
        {
            workBitmap.recycle();
        }

        workBitmap = bitmap;

        if (tplBitmap != null)
        {
            initBitmaps(tplBitmap, workBitmap);
        }
    }
}
