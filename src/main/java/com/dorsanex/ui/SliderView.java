package com.dorsanex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider: a track drawable across the view and a round thumb at the progress.
 * Touching or dragging along the track sets the progress and reports it with fromUser true.
 * The track drawable's bounds start at (0, 0) and the canvas is moved to the track when drawing,
 * so a gradient from 0 to the bounds' width spans the track.
 */
public class SliderView extends View {

    public interface OnProgressChangeListener {
        void onStartTrackingTouch(SliderView slider);

        void onProgressChanged(SliderView slider, int progress, boolean fromUser);

        void onStopTrackingTouch(SliderView slider);
    }

    private int max = 100;
    private int progress = 0;
    private Drawable trackDrawable;
    private float trackLeft;
    private float trackTop;
    private float thumbRadius;
    private int thumbFillColor = Color.WHITE;
    private int thumbRingColor = Color.GRAY;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener listener;

    public SliderView(Context context) {
        super(context);
        trackDrawable = new ColorDrawable(Color.LTGRAY);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackDrawable = new ColorDrawable(Color.LTGRAY);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackDrawable = new ColorDrawable(Color.LTGRAY);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    // Programmatic changes are reported only when the value changes; user touches always are.
    private void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(progress, max));
        boolean changed = progress != this.progress;
        this.progress = progress;
        if (listener != null && (changed || fromUser)) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    public void setTrackDrawable(Drawable drawable) {
        trackDrawable = drawable;
        invalidate();
    }

    /**
     * The thumb is a disc in fillColor inside a ring of ringColor, with a white rim.
     */
    public void setThumbColors(int fillColor, int ringColor) {
        thumbFillColor = fillColor;
        thumbRingColor = ringColor;
        invalidate();
    }

    public void setColors(int fillColor, int ringColor) {
        setThumbColors(fillColor, ringColor);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb fills the height; the track is half as thick and stops a thumb radius from
        // each end so the thumb stays inside the view.
        thumbRadius = (h - getPaddingTop() - getPaddingBottom()) / 2f;
        trackLeft = getPaddingLeft() + thumbRadius;
        int trackWidth = Math.max(0, (int) (w - getPaddingRight() - thumbRadius - trackLeft));
        int trackHeight = (int) thumbRadius;
        trackTop = getPaddingTop() + thumbRadius - trackHeight / 2f;
        trackDrawable.setBounds(0, 0, trackWidth, trackHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = canvas.save();
        canvas.translate(trackLeft, trackTop);
        trackDrawable.draw(canvas);
        canvas.restoreToCount(count);

        float cx = trackLeft + (max > 0 ? trackDrawable.getBounds().width() * (float) progress / max : 0);
        float cy = getPaddingTop() + thumbRadius;
        float rim = thumbRadius / 6;
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, thumbRadius, thumbPaint);
        thumbPaint.setColor(thumbRingColor);
        canvas.drawCircle(cx, cy, thumbRadius - rim, thumbPaint);
        thumbPaint.setColor(thumbFillColor);
        canvas.drawCircle(cx, cy, thumbRadius - 2 * rim, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // Maps a touch x to the progress at that point of the track.
    private void trackTouch(float x) {
        int trackWidth = trackDrawable.getBounds().width();
        int value = trackWidth > 0 ? Math.round((x - trackLeft) * max / trackWidth) : 0;
        setProgress(value, true);
    }
}
