/*
 * Shows nine radio-button pages of paint colors, each backed by its own integer-array resource,
 * and a horizontal list of the current page's colors. Picking a color reports it to the host
 * through ColorSelectionListener. The fragment remembers one selected index per page in
 * selectedIndices, and selectedPage says which entry the adapter reads, so returning to a page
 * restores that page's choice. Checking a radio button sets selectedPage, has the adapter load
 * that page's array and dispatches the page's remembered color. A more button asks the host to
 * switch to the texture panel.
 */
package com.dorsanex.coloring.palette;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.home.ColorSelectionListener;
import com.dorsanex.coloring.home.EditActivity;

import me.bestapp.opt.util.DisplayUtils;

public class PaintColorFragment extends Fragment {

    private RadioGroup paintGroup;
    private RadioButton paintRadio1, paintRadio2, paintRadio3,
            paintRadio4, paintRadio5, paintRadio6, paintRadio7,
            paintRadio8, paintRadio9;
    private View moreButton;
    private RecyclerView colorList;
    private PaintColorAdapter colorAdapter;

    private View spareView;

    /**
     * One slot per radio page. Each value is a position within that page's color array.
     */
    private int[] selectedIndices = new int[9]; // 每组选中颜色的index
    /**
     * Ranges from 0 to 8 and picks the slot in selectedIndices that the adapter reads and writes.
     */
    private int selectedPage = 0; // 当前选中的radio button index

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_paint_color, null);

        paintGroup = (RadioGroup) view.findViewById(R.id.paintRadioGroup);
        paintRadio1 = (RadioButton) view.findViewById(R.id.paintFirstRadioBtn);
        paintRadio2 = (RadioButton) view.findViewById(R.id.paintSecondRadioBtn);
        paintRadio3 = (RadioButton) view.findViewById(R.id.paintThirdRadioBtn);
        paintRadio4 = (RadioButton) view.findViewById(R.id.paintFourthRadioBtn);
        paintRadio5 = (RadioButton) view.findViewById(R.id.paintFifthRadioBtn);
        paintRadio6 = (RadioButton) view.findViewById(R.id.paintSixthRadioBtn);
        paintRadio7 = (RadioButton) view.findViewById(R.id.paintSeventhRadioBtn);
        paintRadio8 = (RadioButton) view.findViewById(R.id.paintEighthRadioBtn);
        paintRadio9 = (RadioButton) view.findViewById(R.id.paintNinthRadioBtn);

        colorList = (RecyclerView) view.findViewById(R.id.recyclerView);
        moreButton = view.findViewById(R.id.morePaintColorBtn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ColorSelectionListener) {
                    ((ColorSelectionListener) getActivity()).switchColorPanel(EditActivity.TAB_TEXTURE);
                }
            }
        });

        // The null checks on colorAdapter cover a change that fires before the adapter is assigned
        // further down.
        paintGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each button sets its page index and loads the matching array. For example, the
                // second button sets page 1 and loads R.array.paint_color_02.
                switch (checkedId) {
                    case R.id.paintFirstRadioBtn:
                        selectedPage = 0;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_01);
                        }
                        break;
                    case R.id.paintSecondRadioBtn:
                        selectedPage = 1;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_02);
                        }
                        break;
                    case R.id.paintThirdRadioBtn:
                        selectedPage = 2;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_03);
                        }
                        break;
                    case R.id.paintFourthRadioBtn:
                        selectedPage = 3;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_04);
                        }
                        break;
                    case R.id.paintFifthRadioBtn:
                        selectedPage = 4;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_05);
                        }
                        break;
                    case R.id.paintSixthRadioBtn:
                        selectedPage = 5;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_06);
                        }
                        break;
                    case R.id.paintSeventhRadioBtn:
                        selectedPage = 6;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_07);
                        }
                        break;
                    case R.id.paintEighthRadioBtn:
                        selectedPage = 7;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_08);
                        }
                        break;
                    case R.id.paintNinthRadioBtn:
                        selectedPage = 8;
                        if (colorAdapter != null) {
                            colorAdapter.loadPalette(R.array.paint_color_09);
                        }
                        break;
                }
                // Runs after loading, so the host receives the remembered color of the new page.
                // With the default index of 4 on page 3, that is the fifth entry of
                // paint_color_04.
                if (colorAdapter != null) {
                    colorAdapter.dispatchSelectedColor();
                }
            }
        });

        // 每组默认选中第5个颜色
        for (int i = 0; i < selectedIndices.length; i++) {
            selectedIndices[i] = 4;
        }

        // Created before the first button is checked, so the listener finds a non-null adapter
        // when that check fires it.
        colorAdapter = new PaintColorAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(linearLayoutManager);
        colorList.setHasFixedSize(true);
        colorList.setAdapter(colorAdapter);

        // 默认选中第一组颜色
        paintGroup.check(R.id.paintFirstRadioBtn);
        // check fires the listener only when the checked button actually changes, and that path
        // already loads page 0 and dispatches. This call sends the selected color again, which
        // also covers the case where no change fired.
        colorAdapter.dispatchSelectedColor();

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

    class PaintColorAdapter extends RecyclerView.Adapter<PaintColorHolder> {

        /**
         * Stays null until the first loadPalette call, and the item count is 0 until then.
         */
        int[] colors = null;

        @Override
        public int getItemCount() {
            if (colors != null) {
                return colors.length;
            }
            return 0;
        }

        @Override
        public PaintColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(R.drawable.ic_paint_color);
            // Each item is one eighth of the screen width, so a 1080px-wide screen gives 135px
            // items and about eight of them are visible at once.
            int width = DisplayUtils.getScreenWidth(getContext()) / 8;
            item.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

            return new PaintColorHolder(item);
        }

        @Override
        public void onBindViewHolder(PaintColorHolder holder, final int position) {
            // Only the remembered index of the current page is shown as selected. Every other row
            // is cleared, because views are recycled.
            if (selectedIndices[selectedPage] == position)
                holder.itemView.setSelected(true);
            else {
                holder.itemView.setSelected(false);
            }
            // The color is set as the view's background, and the ic_paint_color image is drawn on
            // top of it.
            holder.itemView.setBackgroundColor(colors[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. loadPalette rebinds all rows, so the
                    // captured positions match the new array.
                    selectColor(position);
                }
            });
        }

        public void dispatchSelectedColor() {
            // Reads the current page's remembered index. The length check skips the dispatch when
            // the array is too short for that index, for example fewer than five colors with the
            // default of 4.
            int position = selectedIndices[selectedPage];
            if (getActivity() instanceof ColorSelectionListener) {
                if (colors != null && colors.length > position) {
                    ((ColorSelectionListener) getActivity()).onColorSelected(colors[position]);
                }
            }
        }

        public void loadPalette(int integerArrayRes) {
            // Replaces the colors, rebinds every row and scrolls so the page's remembered
            // selection is visible.
            colors = getResources().getIntArray(integerArrayRes);
            notifyDataSetChanged();
            colorList.scrollToPosition(selectedIndices[selectedPage]);
        }

        public void selectColor(int position) {
            // Keeps the old index so both the old row and the new row are redrawn. Tapping the
            // already selected row skips the redraw but still reports the color.
            int oldSelected = selectedIndices[selectedPage];
            selectedIndices[selectedPage] = position;
            if (oldSelected != position) {
                notifyItemChanged(oldSelected);
                notifyItemChanged(position);
            }
            if (getActivity() instanceof ColorSelectionListener) {
                if (colors != null && colors.length > position) {
                    ((ColorSelectionListener) getActivity()).onColorSelected(colors[position]);
                }
            }
        }
    }

    /**
     * Adds no fields. The holder's itemView is the ImageView built in onCreateViewHolder.
     */
    class PaintColorHolder extends RecyclerView.ViewHolder {

        public PaintColorHolder(View itemView) {
            super(itemView);
        }
    }
}
