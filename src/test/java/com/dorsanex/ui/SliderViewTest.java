/*
 * Tests SliderView's touch handling and the hue and saturation sliders built on it, laying each
 * one out at 240 by 24 and feeding it single-pointer touches at a fixed y of 5.
 */
package com.dorsanex.ui;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Touch on the track sets the progress and reports it as the user's. */
@RunWith(RobolectricTestRunner.class)
public class SliderViewTest {
    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // The short obtain form takes the action, x, y and meta state, so every touch has a single
        // pointer.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
    }

    private static void layout(View v) {
        // 240 x 24: the thumb's radius is 12, so the track runs from x = 12 to 228
        v.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 240, 24);
    }

    @Test
    public void touchSetsProgress() {
        SliderView slider = new SliderView(RuntimeEnvironment.getApplication());
        layout(slider);
        List<String> events = new ArrayList<>();
        slider.setOnProgressChangeListener(new SliderView.OnProgressChangeListener() {
            public void onStartTrackingTouch(SliderView s) {
                events.add("start");
            }

            public void onProgressChanged(SliderView s, int progress, boolean fromUser) {
                events.add(progress + " " + fromUser);
            }

            public void onStopTrackingTouch(SliderView s) {
                events.add("stop");
            }
        });
        touch(slider, MotionEvent.ACTION_DOWN, 120);
        touch(slider, MotionEvent.ACTION_MOVE, 500);
        touch(slider, MotionEvent.ACTION_MOVE, 0);
        touch(slider, MotionEvent.ACTION_UP, 0);
        // set in code: reported once, not as the user's, and only when it changes
        slider.setProgress(30);
        slider.setProgress(30);
        // 120 is the middle of the track: (120 - 12) / 216 = 0.5, giving 50. x = 500 and x = 0 lie
        // past the ends and clamp to 100 and 0.
        assertEquals("[start, 50 true, 100 true, 0 true, stop, 30 false]", events.toString());
    }

    @Test
    public void hueSliderTrackAndColour() {
        Context context = RuntimeEnvironment.getApplication();
        ColorHueSlider hue = new ColorHueSlider(context);
        hue.setSaturationSlider(new ColorSaturationSlider(context));
        hue.setValueSlider(new ColorValueSlider(context));
        layout(hue);
        // the gradient keeps the track's bounds
        assertEquals(216, hue.getTrackDrawable().getBounds().width());
        int[] color = new int[1];
        hue.setOnColorChangedListener(c -> color[0] = c);
        touch(hue, MotionEvent.ACTION_DOWN, 228);
        assertEquals(0xffff0000, color[0]);
        touch(hue, MotionEvent.ACTION_MOVE, 12 + 216 / 3f);
        // The right end gives red and a third of the way from the left gives blue, which fits a
        // hue of 360 × (1 − f) for the fraction f along the track: f = 1/3 gives 240, blue.
        assertEquals(0xff0000ff, color[0]);

        // A dark colour, as a ball sets it: the saturation slider keeps its darkness.
        ColorSaturationSlider saturation = new ColorSaturationSlider(context);
        hue.setSaturationSlider(saturation);
        layout(saturation);
        hue.setProgressByColor(0xff800000);
        saturation.setProgressByColor(0xff800000);
        touch(saturation, MotionEvent.ACTION_DOWN, 120);
        // The red value 0x80 sets the darkness. The touch at the middle, saturation 0.5, keeps red
        // at 0x80 and lifts green and blue to 0x80 × 0.5 = 0x40.
        assertEquals(0xff804040, color[0]);
    }
}
