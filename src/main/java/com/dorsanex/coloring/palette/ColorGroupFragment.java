/*
 * Shows a horizontal strip of color-group entries, each an icon and a label, and sends a tap on an
 * entry to one of two places. The first two entries switch the panel of the hosting EditActivity,
 * and the rest open a ColorListFragment loaded with that group's color array. onCreateView builds
 * the RecyclerView around the inner ColorGroupAdapter, which reads the labels from a string-array
 * resource and pairs each position with the icon at the same index. Each item view carries its
 * position as a tag, so the click handler can tell which entry was tapped.
 */
package com.dorsanex.coloring.palette;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.home.EditActivity;
import com.dorsanex.util.DensityUtil;

public class ColorGroupFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // With a null parent the layout root's own size attributes are not applied, so the next
        // line sets MATCH_PARENT in both directions to fill the container.
        View view = inflater.inflate(R.layout.fragment_color_group, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        ColorGroupAdapter adapter = new ColorGroupAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so
        // changes to the contents need no relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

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

    class ColorGroupAdapter extends RecyclerView.Adapter<ColorGroupHolder> {

        /**
         * Read when the adapter is constructed, which happens inside onCreateView while the
         * fragment is attached, so getResources can be called here. The length of this array sets
         * the item count.
         */
        public String[] names = getResources().getStringArray(R.array.color_group_name);
        /**
         * Paired with names by index, so position 0 shows the first icon with the first label. The
         * click handler below handles positions 0 to 6, one for each of these seven icons.
         */
        public int[] icons = new int[]{
                R.drawable.ic_jichuse_normal,
                R.drawable.ic_tiaoseban_normal,
                R.drawable.ic_gudian_normal,
                R.drawable.ic_huahui_normal,
                R.drawable.ic_tangguo_normal,
                R.drawable.ic_tianyuan_normal,
                R.drawable.ic_xingchen_normal
        };

        @Override
        public int getItemCount() {
            // The count follows the names array only. Each bound position also reads icons at that
            // same index.
            return names.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every entry shares the single layout built in
            // onCreateViewHolder.
            return super.getItemViewType(position);
        }

        @Override
        public ColorGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.item_color_group, null);
            // Each entry is 60dp wide, converted to pixels for the current screen density, and as
            // tall as the strip.
            view.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(getContext(), 60.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            return new ColorGroupHolder(view);
        }

        @Override
        public void onBindViewHolder(ColorGroupHolder holder, int position) {
            holder.image.setImageResource(icons[position]);
            holder.label.setText(names[position]);
            // The tap handler reads the position back from this tag. A recycled view is rebound
            // here, which overwrites both the tag and the listener, so the two stay consistent.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception thrown while handling the tap is caught and ignored, so the
                    // tap ends without further effect.
                    try {
                        int tag = (Integer) v.getTag();
                        // Tags 0 and 1 only ask the host to switch panels, to TAB_COLOR and
                        // TAB_PEN respectively. Nothing happens when the host is not an
                        // EditActivity.
                        if (tag == 0) { // 基础色
                        if (getActivity() instanceof EditActivity) {
                            ((EditActivity) getActivity()).switchColorPanel(EditActivity.TAB_COLOR);
                        }
                    } else if (tag == 1) { // 调色版
                        if (getActivity() instanceof EditActivity) {
                            ((EditActivity) getActivity()).switchColorPanel(EditActivity.TAB_PEN);
                        }
                    } else if (tag == 2) { // 古典
                        // Tags 2 to 6 each replace the content of bottomToolbar with a
                        // ColorListFragment for one color array. Adding the transaction to the
                        // back stack lets Back restore the previous content.
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.addToBackStack(null);
                            // The animations are set before replace, so they apply to that replace
                            // and to its reversal when the back stack is popped.
                            fragmentTransaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            // For example, tag 2 opens the list built from
                            // R.array.gudian_paint_color, and tag 6 uses
                            // R.array.xingchen_paint_color.
                            fragmentTransaction.replace(R.id.bottomToolbar, ColorListFragment.newInstance(R.array.gudian_paint_color));
                        // Commits even if the activity has already saved its state. In that case
                        // the change is not part of the saved state.
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (tag == 3) { // 花卉
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            fragmentTransaction.replace(R.id.bottomToolbar, ColorListFragment.newInstance(R.array.huahui_paint_color));
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (tag == 4) { // 糖果
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            fragmentTransaction.replace(R.id.bottomToolbar, ColorListFragment.newInstance(R.array.tangguo_paint_color));
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (tag == 5) { // 田园
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            fragmentTransaction.replace(R.id.bottomToolbar, ColorListFragment.newInstance(R.array.tianyuan_paint_color));
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (tag == 6) { // 星辰
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            fragmentTransaction.replace(R.id.bottomToolbar, ColorListFragment.newInstance(R.array.xingchen_paint_color));
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 主题色选择器数据层ViewHolder
     */
    class ColorGroupHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView label;

        public ColorGroupHolder(View itemView) {
            super(itemView);
            // Both child views are looked up once, when the holder is created, and then reused on
            // every bind.
            image = (ImageView) itemView.findViewById(R.id.itemImageView);
            label = (TextView) itemView.findViewById(R.id.itemTextView);
        }
    }
}
