/*
 * Lets the user pick a color's brightness on a 0–100 slider whose track is a horizontal gradient
 * from the brightest form of the current hue and saturation down to black. The shared hsv array
 * holds the current hue, saturation and value. setColor and setProgressByColor fill it, and they
 * and onSizeChanged rebuild the track from it. The drag listener reads hue and saturation from it
 * to compose the picked color. A linked ColorHueSlider, when set, is told of colors picked by
 * dragging and of colors passed to setColor.
 */
package com.dorsanex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

public class ColorValueSlider extends SliderView {
    /**
     * Starts all zero, so until a color is set the track is built from black, which counts as gray
     * and gets a white-to-black gradient.
     */
    private float[] hsv = new float[3];
    private int selectedColor;
    private ColorHueSlider hueSlider;

    public ColorValueSlider(Context context) {
        super(context);
        this.init(context);
    }

    public ColorValueSlider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init(context);
    }

    public ColorValueSlider(Context context, AttributeSet attributeSet, int defAttr) {
        super(context, attributeSet, defAttr);
        this.init(context);
    }

    public void init(Context context) {
        // Progress runs opposite to brightness: 0 means value 1 at the left, 100 means black,
        // matching the track's direction.
        this.setMax(100);
        this.setOnProgressChangeListener(new OnProgressChangeListener() {

            @Override
            public void onStartTrackingTouch(SliderView sliderView) {

            }

            @Override
            public void onProgressChanged(SliderView sliderView, int progress, boolean fromUser) {
                // Only user drags compose a new color, so setProgress calls from the setters do
                // not rebuild it when they arrive with fromUser false.
                if (fromUser) {
                    // For example, progress 25 gives value 1 - 25/100 = 0.75; hsv[2] itself is
                    // left unchanged.
                    selectedColor = Color.HSVToColor(new float[]{
                            hsv[0], hsv[1], 1 - (float) progress / (float) 100
                    });
                    ColorValueSlider.this.setThumbColors(selectedColor, selectedColor);
                    if (null != hueSlider) {
                        hueSlider.updateColor(selectedColor);
                        hueSlider.setSaturationColor(selectedColor);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SliderView sliderView) {

            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The old track's bounds are reapplied to the new drawable, and the gradient spans their
        // width.
        Rect rect = this.getTrackDrawable().getBounds();
        int firstColor = Color.HSVToColor(255, hsv);
        int startColor, endColor;

        // Gray colors fade from white; others from the full-brightness color, always down to black
        if (Color.red(firstColor) == Color.green(firstColor) && Color.green(firstColor) == Color.blue(firstColor)) {
            startColor = Color.WHITE;
        } else {
            // Value is forced to 1 only to get the brightest form of the hue, then restored so hsv
            // keeps the real brightness.
            float V = hsv[2];
            hsv[2] = 1;
            startColor = Color.HSVToColor(255, hsv);
            hsv[2] = V;
        }
        endColor = Color.BLACK;
        LinearGradient gradient = new LinearGradient(0, 0, rect.width(),
                0, new int[]{
                startColor, endColor
        }, null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);
        this.setTrackDrawable(drawable);
        this.getTrackDrawable().setBounds(rect);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // Truncation maps value to progress: value 0.5 gives 50, while 0.996 gives 99 and so
        // progress 1.
        this.setProgress(100 - (int)(hsv[2]*100));
        Rect rect = this.getTrackDrawable().getBounds();
        int startColor, endColor;
        // The gray test uses the passed color, not hsv, so any color with equal red, green and
        // blue, black included, gets a white-to-black track.
        if (Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color)) {
            startColor = Color.WHITE;
        } else {
            float V = hsv[2];
            hsv[2] = 1;
            startColor = Color.HSVToColor(255, hsv);
            hsv[2] = V;
        }
        endColor = Color.BLACK;
        LinearGradient gradient = new LinearGradient(0, 0, rect.width(), 0, new int[]{
                startColor, endColor
        }, null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);
        this.setTrackDrawable(drawable);
        this.getTrackDrawable().setBounds(rect);
        if (null != hueSlider)
            hueSlider.updateColor(color);

        // The thumb takes the exact color given, alpha included, rather than one recomputed from
        // hsv.
        setThumbColors(color, color);

        this.invalidate();
    }

    public void setColorHueSlider(ColorHueSlider hueSlider) {
        this.hueSlider = hueSlider;
    }

    /**
     * Same steps as setColor, except the linked hue slider is not told of the color.
     */
    public void setProgressByColor(int color) {
        Color.colorToHSV(color, hsv);
        this.setProgress(100 - (int)(hsv[2]*100));
        Rect rect = this.getTrackDrawable().getBounds();
        int startColor, endColor;
        if (Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color)) {
            startColor = Color.WHITE;
        } else {
            float V = hsv[2];
            hsv[2] = 1;
            startColor = Color.HSVToColor(255, hsv);
            hsv[2] = V;
        }
        endColor = Color.BLACK;
        LinearGradient gradient = new LinearGradient(0, 0, rect.width(), 0, new int[]{
                startColor, endColor
        }, null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);
        this.setTrackDrawable(drawable);
        this.getTrackDrawable().setBounds(rect);

        setThumbColors(color, color);

        this.invalidate();
    }
}
