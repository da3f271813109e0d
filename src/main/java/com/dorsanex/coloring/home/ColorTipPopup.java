/*
 * Builds a popup that fills the window with the colour tip layout and closes itself on any tap;
 * the caller decides when to show it.
 */
package com.dorsanex.coloring.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorsanex.coloring.R;

/**
 * Full-window tip on choosing colours, shown once by the editor; a tap dismisses it.
 */
public class ColorTipPopup extends PopupWindow {

    public ColorTipPopup(Context context) {
        // The layout is inflated with a null parent, so the MATCH_PARENT sizes passed here set the
        // popup's size.
        super(LayoutInflater.from(context).inflate(R.layout.popup_color_tip, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The listener is on the whole content view, so a tap anywhere on the tip closes it, not
        // only a tap on a button.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
