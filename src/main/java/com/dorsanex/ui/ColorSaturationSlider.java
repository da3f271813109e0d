/*
 * Controls saturation on a 0..100 slider whose track runs from white to the fully saturated form
 * of the current hue. The hsv field holds the last color given through setColor or
 * setProgressByColor. A drag builds a new color from that hue, the dragged saturation, and the
 * value of the hue slider's color when one is linked. Drags and setColor both push the result to
 * the hue slider and on to its value slider, while setProgressByColor only repositions and
 * recolors this slider.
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

public class ColorSaturationSlider extends SliderView {
	private int color;
	/**
	 * The gradient code also uses this array as scratch space and puts saturation and value back
	 * after each change.
	 */
	private float[] hsv = new float[3];
    private ColorHueSlider hueSlider;
    
    public ColorSaturationSlider(Context context) {
        super(context);
        init(context);
    }

    public ColorSaturationSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorSaturationSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public void init(Context context) {
        setMax(100);
        setOnProgressChangeListener(new OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(SliderView slider) {
			}

			@Override
			public void onProgressChanged(SliderView slider, int progress, boolean fromUser) {
				if (fromUser) {
					// Building into a new array leaves the hsv field untouched, so every drag
					// starts from the hue last set from code.
					float[] sHSV = new float[3];
					
					sHSV[0] = ColorSaturationSlider.this.hsv[0];
					// The value is kept from the current color, which the hue slider holds, so a
					// dark color stays dark.
					sHSV[1] = progress / 100.0f;
					sHSV[2] = ColorSaturationSlider.this.hsv[2];
					if (hueSlider != null) {
						float[] current = new float[3];
						Color.colorToHSV(hueSlider.getColor(), current);
						sHSV[2] = current[2];
					}
					// For example, hue 0, progress 50 and value 1.0 give s 0.5: red 255, with
					// green and blue near 128.
					color = Color.HSVToColor(sHSV);
					// update hsv in views
			        ColorSaturationSlider.super.setColors(color, color);
					
					if (hueSlider != null) {
						hueSlider.updateColor(color);
				        if (hueSlider.hasValueSlider()) {
				        	hueSlider.setValueColor(color);
				        }

                    }
				}
			}

            @Override
            public void onStopTrackingTouch(SliderView slider)
            {
            }
        });
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect rect = getTrackDrawable().getBounds();
        
        // The track ends in pure red for gray input, which has no hue; otherwise it ends in the
        // hue at full saturation and value.
        int currentColor = Color.HSVToColor(255, hsv);
        int endColor = Color.RED;
        if (Color.red(currentColor) == Color.green(currentColor) &&
        		Color.green(currentColor) == Color.blue(currentColor)) {
        	endColor = Color.RED;
        } else {
            // Saturation and value are saved and restored, so hsv still describes the last color
            // once the end color is built.
            float saturation = hsv[1], value = hsv[2];
	        hsv[1] = 1.0f;
	        hsv[2] = 1.0f;
	        endColor = Color.HSVToColor(255, hsv);
            hsv[1] = saturation;
            hsv[2] = value;
        }
        
        LinearGradient gradient = new LinearGradient(
                0, 0, rect.width(), 0,
                new int[]{0xffffffff, endColor},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);
        
        setTrackDrawable(drawable);
        getTrackDrawable().setBounds(rect);
    }
    
    /**
     * 设置颜色：更新进度值和从白色到纯色的渐变色带，并通知色相滑条
     *
     * @param color 颜色值
     */
    public void setColor(int color) {
    	// Progress truncates saturation. For example, 0xff804040 has hue 0 and s 0.5, so it gives
    	// progress 50 and a pure red end color.
    	Color.colorToHSV(color, hsv);
        setProgress((int) (hsv[1] * 100));
    	
        Rect rect = getTrackDrawable().getBounds();
        int endColor = Color.RED;
        if (Color.red(color) == Color.green(color) &&
        		Color.green(color) == Color.blue(color)) {
        	endColor = Color.RED;
        } else {
            float saturation = hsv[1], value = hsv[2];
	        hsv[1] = 1.0f;
	        hsv[2] = 1.0f;
	        endColor = Color.HSVToColor(255, hsv);
            hsv[1] = saturation;
            hsv[2] = value;
        }
        LinearGradient gradient = new LinearGradient(
                0, 0, rect.width(), 0,
                new int[]{0xffffffff, endColor},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);

        setTrackDrawable(drawable);
        getTrackDrawable().setBounds(rect);
        
        // The hue slider's listener hears this color through updateColor, and its value slider is
        // updated too.
        if (hueSlider != null) {
        	hueSlider.updateColor(color);
        	if (hueSlider.hasValueSlider()) {
        		hueSlider.setValueColor(color);
        	}
        }
        
        // update hsv in views
        super.setColors(color, color);
        
        invalidate();
    }
    
    public void setColorHueSlider(ColorHueSlider slider) {
    	this.hueSlider = slider;
    }

    /**
     * 根据颜色调节色条的进度值
     *
     * @param color 颜色值
     */
    public void setProgressByColor(int color) {
    	// Does the same as setColor for progress, track and drawn colors, but never calls into the
    	// hue or value sliders.
    	Color.colorToHSV(color, hsv);
        setProgress((int) (hsv[1] * 100));
    	
        Rect rect = getTrackDrawable().getBounds();
        int endColor = Color.RED;
        if (Color.red(color) == Color.green(color) &&
        		Color.green(color) == Color.blue(color)) {
        	endColor = Color.RED;
        } else {
            float saturation = hsv[1], value = hsv[2];
	        hsv[1] = 1.0f;
	        hsv[2] = 1.0f;
	        endColor = Color.HSVToColor(255, hsv);
            hsv[1] = saturation;
            hsv[2] = value;
        }
        LinearGradient gradient = new LinearGradient(
                0, 0, rect.width(), 0,
                new int[]{0xffffffff, endColor},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);

        setTrackDrawable(drawable);
        getTrackDrawable().setBounds(rect);
        
        // update hsv in views
        super.setColors(color, color);
        
        invalidate();
    }

}
