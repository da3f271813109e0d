package com.dorsanex.coloring.home;

/**
 * What the colour panels call on the screen that hosts them.
 */
public interface ColorSelectionListener {
    int getSelectedColor();

    void onColorSelected(int color);

    /**
     * 1 = preset colours, 2 = colour groups, 3 = custom palette.
     */
    void switchColorPanel(int panel);

    /**
     * true makes the next tap on the picture pick its colour.
     */
    void setEyedropperEnabled(boolean enabled);
}
