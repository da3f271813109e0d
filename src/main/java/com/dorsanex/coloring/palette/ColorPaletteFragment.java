/*
 * Lets the user tune four palette colors, each shown by a ColorBallView, with hue, saturation and
 * value sliders, and reports the active color to the host through ColorSelectionListener. The
 * colors live in a static array, so edits outlast the fragment's view and are shared by every
 * instance in the process. One ball is selected at a time. Tapping a ball selects it, reports its
 * color and moves the sliders to it, while hue-slider changes flow through applyColor into the
 * selected ball and the static array.
 */
package com.dorsanex.coloring.palette;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.home.ColorSelectionListener;
import com.dorsanex.coloring.home.EditActivity;
import com.dorsanex.ui.ColorBallView;
import com.dorsanex.ui.ColorHueSlider;
import com.dorsanex.ui.ColorSaturationSlider;
import com.dorsanex.ui.ColorValueSlider;

public class ColorPaletteFragment extends Fragment {
    private static int lastSelectedIndex = -1;

    /**
     * Slot i backs ball i. Because the array is static, a recreated view shows the colors edited
     * earlier rather than these four starting values.
     */
    private static int[] paletteColors = new int[]{
            Color.parseColor("#ffe256"),
            Color.parseColor("#5fbffd"),
            Color.parseColor("#ff61ea"),
            Color.parseColor("#ff6767")
    };

    private View backButton; // 返回按钮
    private View eyedropperButton; // 吸取按钮

    /**
     * Filled in onCreateView. The methods below index all four entries, so they must run only
     * after the view is created.
     */
    private ColorBallView[] colorBalls = new ColorBallView[4];

    // 色相
    ColorHueSlider hueSlider;
    // 颜色饱和度
    ColorSaturationSlider saturationSlider;
    // 颜色明度
    ColorValueSlider valueSlider;

    // 同步滑动调节到当前选中的主题色
    public void syncSlidersToSelected() {
        eyedropperButton.setSelected(false); // 关闭吸色模式

        // All three sliders derive their positions from the same main color of the selected ball.
        hueSlider.setProgressByColor(getSelectedBall().getMainColor());
        saturationSlider.setProgressByColor(getSelectedBall().getMainColor());
        valueSlider.setProgressByColor(getSelectedBall().getMainColor());
    }

    // 应用新颜色
    public void applyColor(int color) {
        ColorBallView selectedBall = getSelectedBall();
        if (selectedBall != null) {
            // The ball's tag is a 1-based number that maps to a palette slot. For example, a tag
            // of "3" writes paletteColors[2].
            paletteColors[Integer.parseInt(selectedBall.getTag().toString()) - 1] = color;
            selectedBall.setMainColor(color);
            // Forces the ball to redraw with its new main color.
            selectedBall.invalidate();
            if (getActivity() instanceof ColorSelectionListener) {
                ((ColorSelectionListener) getActivity()).onColorSelected(color);
            }
        }
    }

    // 获取选中的颜色团
    public ColorBallView getSelectedBall() {
        // Returns the first selected ball. If none is selected it falls back to ball 0, so callers
        // get a ball whenever the view exists.
        for (int i = 0; i < colorBalls.length; i++) {
            if (colorBalls[i].isSelected())
                return colorBalls[i];
        }
        return colorBalls[0];
    }

    // 设置选中颜色团
    public void selectBall(int position) {
        // Clears every ball before selecting one, so exactly one stays selected. The position must
        // be between 0 and 3.
        for (int i = 0; i < colorBalls.length; i++) {
            colorBalls[i].setSelected(false);
        }
        colorBalls[position].setSelected(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_palette, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // palette colors
        colorBalls[0] = (ColorBallView) view.findViewById(R.id.radioBtn1);
        colorBalls[1] = (ColorBallView) view.findViewById(R.id.radioBtn2);
        colorBalls[2] = (ColorBallView) view.findViewById(R.id.radioBtn3);
        colorBalls[3] = (ColorBallView) view.findViewById(R.id.radioBtn4);
        for (int i = 0; i < colorBalls.length; i++) {
            colorBalls[i].setMainColor(paletteColors[i]);
            // Copied into a final local so each anonymous listener keeps its own ball index.
            final int index = i;
            colorBalls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBall(index);
                    if (getActivity() instanceof ColorSelectionListener) {
                        ((ColorSelectionListener) getActivity()).onColorSelected(colorBalls[index].getMainColor());
                    }
                    hueSlider.setProgressByColor(colorBalls[index].getMainColor());
                    saturationSlider.setProgressByColor(colorBalls[index].getMainColor());
                    valueSlider.setProgressByColor(colorBalls[index].getMainColor());
                }
            });
        }
        // Each time the view is created, the first ball is selected, whatever was selected before.
        // The sliders are not yet looked up here, and selectBall does not touch them.
        selectBall(0); // 默认选中第1个主题色

        // 主题色
        hueSlider = (ColorHueSlider) view.findViewById(R.id.pickerBar);
        saturationSlider = (ColorSaturationSlider) view.findViewById(R.id.saturationBar);
        valueSlider = (ColorValueSlider) view.findViewById(R.id.valueBar);
        // The hue slider is given the other two sliders. It is the only slider that gets a change
        // listener here.
        hueSlider.setSaturationSlider(saturationSlider);
        hueSlider.setValueSlider(valueSlider);
        hueSlider.setOnColorChangedListener(new ColorHueSlider.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Every hue change overwrites the color of the selected ball and its palette slot,
                // then reports the color to the host.
                applyColor(color);
            }
        });

        // The host learns the color of the default first ball as soon as the view is built.
        if (getActivity() instanceof ColorSelectionListener) {
            ((ColorSelectionListener) getActivity()).onColorSelected(getSelectedBall().getMainColor());
        }

        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ColorSelectionListener) {
                    ((ColorSelectionListener) getActivity()).switchColorPanel(EditActivity.TAB_COLOR);
                }
            }
        });

        eyedropperButton = view.findViewById(R.id.eyedropperBtn);
        eyedropperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the button's selected state and passes the new state to the host as the
                // eyedropper setting.
                eyedropperButton.setSelected(!eyedropperButton.isSelected());
                if (getActivity() instanceof ColorSelectionListener) {
                    ((ColorSelectionListener) getActivity()).setEyedropperEnabled(eyedropperButton.isSelected());
                }
            }
        });

        // Runs after the sliders are assigned, so they start at the selected ball's color.
        hueSlider.setProgressByColor(getSelectedBall().getMainColor());
        saturationSlider.setProgressByColor(getSelectedBall().getMainColor());
        valueSlider.setProgressByColor(getSelectedBall().getMainColor());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
