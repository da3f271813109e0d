/*
 * Draws a color swatch as a filled circle centered in the view, with a check mark bitmap on top
 * while the view is selected. The main color comes from the mainColor attribute or defaults to
 * opaque red. The check mark is tinted gray or white so it stays visible against the ball.
 * deepenColor and softenColor give darker or lighter variants of a color by shifting saturation
 * and value in HSV.
 */
package com.dorsanex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.util.AttributeSet;
import android.view.View;

import com.dorsanex.coloring.R;

import me.bestapp.opt.util.DisplayUtils;

public class ColorBallView extends View {
    
    private int mainColor;
    private int size = 15;
    final int defaultColor = 0xffff0000;
    private Paint circlePaint;
    private RadialGradient gradient;
    private Paint checkPaint;
    private Bitmap checkedBitmap;
    
    public ColorBallView(Context context) {
        super(context);
        this.mainColor = defaultColor;
        initPaints();
    }
    
    public ColorBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ColorBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ColorBallView);
        // The size is in dp, defaulting to 36. The inflation constructor comes here too; the plain
        // one keeps 15.
        this.mainColor = a.getColor(R.styleable.ColorBallView_mainColor,
                defaultColor);
        this.size = a.getInteger(R.styleable.ColorBallView_ballSize,
                36);
        a.recycle();
        this.size = DisplayUtils.dpToPx(context, this.size);
        initPaints();
    }
    
    private void initPaints() {
    	this.circlePaint  = new Paint();
        this.circlePaint.setAntiAlias(true);
        
        this.checkPaint = new Paint();
    	this.checkPaint.setAntiAlias(true);
    	
    	// The check mark bitmap is decoded once here and reused on every draw.
    	this.checkedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_colorchecked);
    }
    
    /**
     * Near-white colors, with saturation at most 0.2 and value at least 0.8, get gray, and all
     * others get white. For example, white (s 0, v 1) gives gray, and pure red gives white.
     */
    private int pickContrastColor(int originColor) {
    	float[] hsv = new float[3];
    	Color.colorToHSV(originColor, hsv);
    	if (hsv[1] <= 0.2 && hsv[2] >= 0.8) {
    		return Color.GRAY;
    	}
    	
    	return Color.WHITE;
    }
    
    /**
     * Adds 0.4 to saturation and takes 0.4 from value. For example, 0xffff6666 (hue 0, s 0.6, v
     * 1.0) becomes hue 0, s 1.0, v 0.6, which is 0xff990000.
     */
    public int deepenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.4f;
        hsv[2] -= 0.4f;
        return Color.HSVToColor(hsv);
    }
    
    /**
     * Applies the opposite shift, so 0xff990000 turns back into 0xffff6666.
     */
    public int softenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] -= 0.4f;
        hsv[2] += 0.4f;
        return Color.HSVToColor(hsv);
    }
    
    public int getMainColor() {
        return mainColor;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        int width = getWidth();
    	int height = getHeight();
    	// This is the largest circle that fits, centered. For example, a 100x60 view gives a
    	// radius of 30.
    	int radius = Math.min(width / 2, height / 2);
    	
        // 设置画笔值
    	this.circlePaint.setColor(mainColor);
    	canvas.drawCircle(width/2, height/2, radius, this.circlePaint);
    	
    	// draw check box
    	if (isSelected()) {
    		// SRC_IN keeps the bitmap's alpha shape but fills it with the contrast color.
    		this.checkPaint.setColorFilter(new PorterDuffColorFilter(pickContrastColor(mainColor),
    				PorterDuff.Mode.SRC_IN));
    		canvas.drawBitmap(checkedBitmap, (width - checkedBitmap.getWidth()) / 2,
    				(height - checkedBitmap.getHeight()) / 2, this.checkPaint);
    	}
        
    }
    
    /**
     * Only stores the color, which shows when the view next draws.
     */
    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    
}
