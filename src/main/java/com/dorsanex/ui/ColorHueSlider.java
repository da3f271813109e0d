/*
 * Maps a 0..1535 slider to fully saturated, full-value hues and keeps the linked saturation and
 * value sliders in step. A drag converts progress to an RGB color, stores it and recolors the
 * slider. When a listener is set, the drag also reports the color and passes it to the saturation
 * slider, whose setColor calls back into updateColor. setProgressByColor does the reverse mapping,
 * so the thumb follows a color set from code.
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

public class ColorHueSlider extends SliderView {
    /**
     * Every method that sets currentColor also sets color to the same value; updateColor changes
     * only color.
     */
    private int currentColor = 0xffff0000;
    private int color;
    private OnColorChangedListener listener;
    private ColorSaturationSlider saturationSlider = null;
    private ColorValueSlider valueSlider = null;
    
    public ColorHueSlider(Context context) {
        super(context);
        init(context);
    }

    public ColorHueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorHueSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Takes a color from a linked slider: it stores the color, tells the listener and recolors the
     * slider, but leaves progress where it is.
     */
    public void updateColor(int color) {
    	this.color = color;
    	if (listener != null) {
			listener.onColorChanged(color);
		}
    	
    	// update hsv in views
    	super.setColors(color, color);
    	invalidate();
    }
    
    public interface OnColorChangedListener {
    	void onColorChanged(int color);
    }
    
    public void init(Context context) {
        // 初始化Hsv值
        super.setColors(Color.RED, Color.RED);
    	
        // There are six segments of 256 steps each. In each one, one RGB channel ramps up or down
        // while the other two stay at 0 or 255.
        setMax(1535);
    	
    	setOnProgressChangeListener(new OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(SliderView slider) {
			}

			@Override
			public void onProgressChanged(SliderView slider, int progress, boolean fromUser) {
				if (fromUser) {
					int red = 0, green = 0, blue = 0;
					// For example, progress 300 falls in the second segment, giving red = 255 -
					// 300 % 256 = 211, green 0 and blue 255.
					if (progress < 256) {
						red = 255;
						green = 0;
						blue = progress;
					} else if (progress < 512) {
						red = 255 - (progress % 256);
						green = 0;
						blue = 255;
					} else if (progress < 768) {
						red = 0;
						green = progress % 256;
						blue = 255;
					} else if (progress < 1024) {
						red = 0;
						green = 255;
						blue = 255 - (progress % 256);
					} else if (progress < 1280) {
						red = progress % 256;
						green = 255;
						blue = 0;
					} else if (progress < 1536) {
						red = 255;
						green = 255 - (progress % 256);
						blue = 0;
					}
					currentColor = color = Color.argb(255, red, green, blue);
					
					// update hsv in views
			        ColorHueSlider.super.setColors(currentColor, currentColor);
			        
					if (listener != null) {
						listener.onColorChanged(currentColor);
						
						updateSaturation(currentColor);
					}
				}
			}

			@Override
			public void onStopTrackingTouch(SliderView slider) {
			}
		});
    }
    
    public void setSaturationSlider(ColorSaturationSlider slider) {
    	saturationSlider = slider;
    	saturationSlider.setColorHueSlider(this);
    }
    
    public void setValueSlider(ColorValueSlider slider) {
    	valueSlider = slider;
    	valueSlider.setColorHueSlider(this);
    }
    
    public boolean hasValueSlider() {
    	return valueSlider != null;
    }
    
    public void updateSaturation(int color) {
    	if (saturationSlider != null) {
    		saturationSlider.setColor(color);
    	}
    }
    
    public boolean hasSaturationSlider() {
    	return this.saturationSlider != null;
    }

    /**
     * 设置饱和度滑条的颜色
     * @param colorValue 颜色值
     */
    public void setSaturationColor(int colorValue) {
    	if (saturationSlider != null) {
    		saturationSlider.setColors(colorValue, colorValue);
    		saturationSlider.invalidate();
    	}
    }
    
    public void setValueColor(int colorValue) {
    	if (valueSlider != null) {
    		valueSlider.setColor(colorValue);
    	}
    }
    
    public int getColor() {
        return color;
    }
    
    public OnColorChangedListener getOnColorChangedListener() {
        return listener;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect rect = getTrackDrawable().getBounds();
        // The stops red, magenta, blue, cyan, green, yellow, red follow the six progress segments
        // in order, so the thumb sits over the color it produces.
        LinearGradient gradient = new LinearGradient(
                0, 0, rect.width(), 0,
                new int[]{0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);
        
        setTrackDrawable(drawable);
        // The new drawable takes the old track bounds, because a fresh ShapeDrawable starts with
        // empty bounds.
        getTrackDrawable().setBounds(rect);
    }
    
    /**
     * Sets the color without moving the thumb and without notifying the listener.
     */
    public void setInitColor(int color) {
        this.currentColor = color;
        
        this.color = color;
        
        // update hsv in views
        super.setColors(color, color);
    }
    
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
    
    public void setProgressByColor(int color) {
    	this.currentColor = color;
    	
    	this.color = color;
    	
        // update hsv in views
        super.setColors(color, color);
        
    	int progress = 0;
    	// Grays, with equal channels, have no hue and leave progress at 0, the red end.
    	if (Color.red(color) != Color.green(color) || Color.green(color) != Color.blue(color)) {
	        float[] hsv = new float[3];
	        Color.colorToHSV(color, hsv);
	        // Setting saturation and value to 1 leaves one channel at 255 and one at 0, which the
	        // branches below invert. For example, orange 0xffff8000 keeps red 255, green 128 and
	        // blue 0, so it takes the last branch: 1535 - 128 = 1407. A drag at 1407 gives green
	        // 255 - 127 = 128 again.
	        hsv[1] = 1.0f;
	        hsv[2] = 1.0f;
	        int newColor = Color.HSVToColor(hsv);
	    	int red = Color.red(newColor);
	    	int green = Color.green(newColor);
	    	int blue = Color.blue(newColor);
	    	
	    	if (red == 255 && green == 0) {
	    		progress = blue; 
	    	} else if (blue == 255 && green == 0) {
	    		progress = 511 - red;
	    	} else if (blue == 255 && red == 0) {
	    		progress = green + 512;
	    	} else if (green == 255 && red == 0) {
	    		progress = 1023 - blue;
	    	} else if (green == 255 && blue == 0) {
	    		progress = red + 1024;
	    	} else if (red == 255 && blue == 0) {
	    		progress = 1535 - green;
	    	}
    	}
    	setProgress(progress);
    	invalidate();
    }
    
}
