/*
 * Hosts the OpenGL ES 2 coloring renderer and routes touch input to it. The constructor sets up
 * the GL surface and renderer, then two detectors: one for pinch scaling and one for scrolls and
 * taps, whose listeners reach the renderer through getRenderer. Frames are drawn only on request.
 * The public methods forward to the renderer for color sampling, undo, saving and progress. The
 * fit mode follows screen orientation, both at creation and on configuration changes.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Handles interaction with the painting surface, and the renderer thread.
 *
 */
public class PaintingView extends GLSurfaceView {

    public int colorAt(int x, int y) {
        return renderer.colorAt(x, y);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fit to height
            renderer.setFitToWidth(false);
        } else {
            // Fit to width
            renderer.setFitToWidth(true);
        }
    }

    private final ColoringRenderer renderer;
    private
    final
    ScaleGestureDetector scaleDetector;// 缩放监听
    private
    final
    GestureDetectorCompat gestureDetector;// 手势监听

    public PaintingView(Context context, WorkItem workItem, ColoringListener listener) {
        super(context);
        setZOrderOnTop(false);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new ColorConfigChooser());
        // The EGL context is kept across pauses only on API 11 and later, and only when the work
        // item's source name does not contain "textify".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && workItem != null && workItem.getSourceName() != null && !workItem.getSourceName().contains("textify")) {
            // 暂停时保留EGL上下文
            setPreserveEGLContextOnPause(true);
        }

        // 创建渲染器
        renderer = new ColoringRenderer(context, this, workItem, listener);
        setRenderer(renderer);
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only after requestRender, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        gestureDetector = new GestureDetectorCompat(context, new GestureListener(this));

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scaleDetector.setQuickScaleEnabled(false);
        }

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only multi-touch events reach the scale detector, so one finger never zooms.
                // Every event still goes to the gesture detector, and returning true claims the
                // whole touch stream.
                if (event.getPointerCount() >= 2) {
                    scaleDetector.onTouchEvent(event);
                }
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // 横屏时按照高度对齐
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // fit to height
            renderer.setFitToWidth(false);
        } else {

            // fit to width
            renderer.setFitToWidth(true);
        }
    }

    static ColoringRenderer getRenderer(PaintingView view) {
        return view.renderer;
    }

    public void undo() {
        renderer.undo();
    }

    /**
     * The save runs before the asynchronous render starts, and the listener is handed to
     * renderAsync.
     */
    public void saveAndRender(PaintListener listener) {
        renderer.save();
        renderer.renderAsync(listener);
    }

    public void refresh() {
        renderer.save();
    }

    /**
     * Undo is available exactly when the renderer's work item reports history.
     */
    public boolean canUndo() {
        return ColoringRenderer.getWorkItem(renderer).hasHistory();
    }

    public Coordinate getPaintingStatus() {
        return renderer.getProgress();
    }

    public void setSelectedColor(int color) {
        renderer.setColor(color);
    }
}
