/*
 * Shows fifteen color swatches taken from an integer-array resource and reports the tapped
 * swatch's color to the hosting EditActivity. newInstance stores the array's resource id in the
 * fragment arguments. onCreateView reads the id back and passes it to setupSwatches, which colors
 * each swatch, makes this fragment their shared click listener and at once picks the first color.
 * onClick clears the selected state of all swatches, marks the tapped one and finds its index in
 * colors by comparing views. A back button asks the activity to switch to its texture panel.
 */
package com.dorsanex.coloring.palette;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.home.EditActivity;

public class ColorListFragment extends Fragment implements View.OnClickListener {

    /**
     * Swatch n is the view with id colorItem0n or colorItemn and shows colors[n - 1]. For example,
     * swatch07 shows colors[6].
     */
    private View swatch01, swatch02, swatch03,
            swatch04, swatch05, swatch06, swatch07, swatch08,
            swatch09, swatch10, swatch11, swatch12, swatch13, swatch14, swatch15;

    /**
     * Stays -1 until onCreateView copies the id in from the arguments.
     */
    private int colorArrayRes = -1;
    /**
     * Stays null until setupSwatches loads it. onClick checks it before indexing.
     */
    int[] colors = null;

    /**
     * The resource id travels in the arguments Bundle instead of a constructor parameter, so a
     * fragment that the framework recreates from its arguments still has it.
     */
    public static ColorListFragment newInstance(int integerArrayRes) {
        ColorListFragment fragment = new ColorListFragment();
        Bundle args = new Bundle();
        args.putInt("colorArrayRes", integerArrayRes);
        fragment.setArguments(args);
        return fragment;
    }

    // 设置颜色组
    public void setupSwatches(View rootView, int integerArrayRes) {
        // The array needs at least fifteen entries, because indexes 0 to 14 are read below. A
        // shorter array throws ArrayIndexOutOfBoundsException.
        colors = getContext().getResources().getIntArray(integerArrayRes);
        swatch01 = rootView.findViewById(R.id.colorItem01);
        swatch02 = rootView.findViewById(R.id.colorItem02);
        swatch03 = rootView.findViewById(R.id.colorItem03);
        swatch04 = rootView.findViewById(R.id.colorItem04);
        swatch05 = rootView.findViewById(R.id.colorItem05);
        swatch06 = rootView.findViewById(R.id.colorItem06);
        swatch07 = rootView.findViewById(R.id.colorItem07);
        swatch08 = rootView.findViewById(R.id.colorItem08);
        swatch09 = rootView.findViewById(R.id.colorItem09);
        swatch10 = rootView.findViewById(R.id.colorItem10);
        swatch11 = rootView.findViewById(R.id.colorItem11);
        swatch12 = rootView.findViewById(R.id.colorItem12);
        swatch13 = rootView.findViewById(R.id.colorItem13);
        swatch14 = rootView.findViewById(R.id.colorItem14);
        swatch15 = rootView.findViewById(R.id.colorItem15);
        swatch01.setBackgroundColor(colors[0]);
        swatch02.setBackgroundColor(colors[1]);
        swatch03.setBackgroundColor(colors[2]);
        swatch04.setBackgroundColor(colors[3]);
        swatch05.setBackgroundColor(colors[4]);
        swatch06.setBackgroundColor(colors[5]);
        swatch07.setBackgroundColor(colors[6]);
        swatch08.setBackgroundColor(colors[7]);
        swatch09.setBackgroundColor(colors[8]);
        swatch10.setBackgroundColor(colors[9]);
        swatch11.setBackgroundColor(colors[10]);
        swatch12.setBackgroundColor(colors[11]);
        swatch13.setBackgroundColor(colors[12]);
        swatch14.setBackgroundColor(colors[13]);
        swatch15.setBackgroundColor(colors[14]);
        // All fifteen swatches share this fragment as their listener, and onClick tells them
        // apart.
        swatch01.setOnClickListener(this);
        swatch02.setOnClickListener(this);
        swatch03.setOnClickListener(this);
        swatch04.setOnClickListener(this);
        swatch05.setOnClickListener(this);
        swatch06.setOnClickListener(this);
        swatch07.setOnClickListener(this);
        swatch08.setOnClickListener(this);
        swatch09.setOnClickListener(this);
        swatch10.setOnClickListener(this);
        swatch11.setOnClickListener(this);
        swatch12.setOnClickListener(this);
        swatch13.setOnClickListener(this);
        swatch14.setOnClickListener(this);
        swatch15.setOnClickListener(this);

        // Opening a list at once makes its first color the active one and highlights swatch01.
        // When the host is not an EditActivity, no swatch is marked and no color is sent.
        if (getActivity() instanceof EditActivity) {
            ((EditActivity) getActivity()).onColorSelected(colors[0]);
            swatch01.setSelected(true);
        }
    }

    // 颜色选择响应
    @Override
    public void onClick(View v) {
        // Clears every swatch first, so that only the tapped one ends up in the selected state.
        swatch01.setSelected(false);
        swatch02.setSelected(false);
        swatch03.setSelected(false);
        swatch04.setSelected(false);
        swatch05.setSelected(false);
        swatch06.setSelected(false);
        swatch07.setSelected(false);
        swatch08.setSelected(false);
        swatch09.setSelected(false);
        swatch10.setSelected(false);
        swatch11.setSelected(false);
        swatch12.setSelected(false);
        swatch13.setSelected(false);
        swatch14.setSelected(false);
        swatch15.setSelected(false);
        v.setSelected(true);

        if (getActivity() instanceof EditActivity) {
            // View does not override equals, so the comparisons below match by identity. For
            // example, tapping the third swatch sends colors[2].
            if (colors != null) {
                EditActivity activity = (EditActivity) getActivity();
                if (swatch01.equals(v)) {
                    activity.onColorSelected(colors[0]);
                } else if (swatch02.equals(v)) {
                    activity.onColorSelected(colors[1]);
                } else if (swatch03.equals(v)) {
                    activity.onColorSelected(colors[2]);
                } else if (swatch04.equals(v)) {
                    activity.onColorSelected(colors[3]);
                } else if (swatch05.equals(v)) {
                    activity.onColorSelected(colors[4]);
                } else if (swatch06.equals(v)) {
                    activity.onColorSelected(colors[5]);
                } else if (swatch07.equals(v)) {
                    activity.onColorSelected(colors[6]);
                } else if (swatch08.equals(v)) {
                    activity.onColorSelected(colors[7]);
                } else if (swatch09.equals(v)) {
                    activity.onColorSelected(colors[8]);
                } else if (swatch10.equals(v)) {
                    activity.onColorSelected(colors[9]);
                } else if (swatch11.equals(v)) {
                    activity.onColorSelected(colors[10]);
                } else if (swatch12.equals(v)) {
                    activity.onColorSelected(colors[11]);
                } else if (swatch13.equals(v)) {
                    activity.onColorSelected(colors[12]);
                } else if (swatch14.equals(v)) {
                    activity.onColorSelected(colors[13]);
                } else if (swatch15.equals(v)) {
                    activity.onColorSelected(colors[14]);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_color_list, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Expects arguments built by newInstance, because it reads the id stored under the key
        // "colorArrayRes".
        colorArrayRes = getArguments().getInt("colorArrayRes");

        // Runs before the view is returned, so the swatch fields and colors are set before any tap
        // can reach onClick.
        setupSwatches(rootView, colorArrayRes);

        // The back button only asks the host to switch to TAB_TEXTURE. It does nothing when the
        // host is not an EditActivity.
        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof EditActivity) {
                    ((EditActivity) getActivity()).switchColorPanel(EditActivity.TAB_TEXTURE);
                }
            }
        });
        return rootView;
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
