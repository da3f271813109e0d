/*
 * Draws a radio button as a rounded rectangle with a fill color and a border whose color follows
 * the checked state, with the standard check mark removed.
 */
package com.dorsanex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dorsanex.coloring.R;

public class FilterRadioButton extends RadioButton {
    private int fillColor = Color.BLACK;
    private int selectedBorderColor = Color.BLACK;
    private int normalBorderColor = Color.BLACK;

    public FilterRadioButton(Context context) {
        super(context);
    }

    public FilterRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FilterRadioButton, 0, 0);
        // The fill defaults to transparent when unset, while the one-argument constructor keeps
        // black.
        fillColor = a.getColor(R.styleable.FilterRadioButton_filterFillColor, Color.TRANSPARENT);
        a.recycle();
        // Border colors come from resources only in this constructor; the one-argument constructor
        // leaves both black.
        selectedBorderColor = this.getResources().getColor(R.color.filter_border_color_selected);
        normalBorderColor = this.getResources().getColor(R.color.filter_border_color_normal);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The background is rebuilt on every draw so the border tracks the checked state; stroke
        // width 6 and corner radius 10 are in pixels.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        if (isChecked()) {
            gd.setStroke(6, selectedBorderColor);
        } else {
            gd.setStroke(6, normalBorderColor);
        }
        gd.setCornerRadius(10);
        gd.setColor(fillColor);
        super.setBackgroundDrawable(gd);
        // Passing 0 clears the button drawable, so only the background box and text show.
        super.setButtonDrawable(0);
        super.onDraw(canvas);
    }
}
