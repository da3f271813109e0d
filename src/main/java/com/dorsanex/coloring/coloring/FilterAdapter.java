/*
 * RecyclerView adapter that shows a list of ColoringEffects as tiles with a thumbnail, a name and
 * a highlight. The highlight comes from selectedPosition; a tap updates it, rebinds every row,
 * sets the enabled flag on the tapped item through selectItem and then forwards the click to that
 * item's own listener. getSelectedItem reads that enabled flag, while clearSelection and
 * setOnlyChecked change the separate selected flag, which binding does not read.
 */
package com.dorsanex.coloring.coloring;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.coloring.R;
import com.dorsanex.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private Context context = null;
    private List<ColoringEffects> items = null;
    /**
     * Index drawn as highlighted in bindItem; starting at 0 means the first tile is highlighted
     * before any tap.
     */
    private int selectedPosition = 0;
    public FilterAdapter(Context context, List<ColoringEffects> list) {
        this.context = context;
        this.items = list;

    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they identify a slot rather than a particular effect.
        return position;
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(context, R.layout.filter_item, null);
        return new FilterViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    public void bindItem(final FilterViewHolder holder, final int position) {
        ColoringEffects item = getItem(position);
        holder.selectedIcon.setSelected(position == selectedPosition);
        holder.nameText.setSelected(position == selectedPosition);
        // The minimum width comes from each item, so tiles in one list can differ in width.
        holder.container.setMinimumWidth(item.minWidth);

        if(TextUtils.isEmpty(item.textureUrl)){
            holder.thumbnail.setMinimumWidth(item.minWidth);
            holder.thumbnail.setImageResource(R.drawable.blank);
        } else {
            // A non-empty texture URL is loaded as an image into an 80x80 dp target; an empty
            // one shows the blank drawable at the item's minimum width instead.
            Picasso.with(context).load(item.textureUrl)
                    .resize(DensityUtil.dip2px(context, 80.0F), DensityUtil.dip2px(context, 80.0F))
                    .centerCrop()
                    .into(holder.thumbnail);
        }

        holder.nameText.setText(item.materialName);
        // The tag lets other code read a tile's position from its view.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Rebinding every row clears the highlight of the previously tapped tile.
                notifyItemRangeChanged(0, items.size());
                // selectItem also calls notifyDataSetChanged, so the list is redrawn a second time
                // here.
                selectItem(position);
                // Each item's clickListener must be non-null, or a tap throws.
                getItem(position).clickListener.onClick(holder.container);
            }
        });

    }

    public void setItems(List<ColoringEffects> items) {
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * Returns the first item whose enabled flag is set, as set by selectItem, or null when there
     * is none or the list is null.
     */
    public ColoringEffects getSelectedItem() {
        for (int i = 0; items != null && i < items.size(); i++) {
            ColoringEffects material = items.get(i);
            if (material.enabled) {
                return material;
            }
        }
        return null;
    }

    /**
     * Requires a non-null list, unlike getItemCount and selectItem, which tolerate null.
     */
    public void clearSelection() {
        for (ColoringEffects material : items) {
            material.selected = false;
        }
        notifyDataSetChanged();
    }

    public ColoringEffects getItem(int position) {
        return items.get(position);
    }

    public void selectItem(int position) {
        for (int i = 0; items != null && i < items.size(); i++) {
            ColoringEffects material = items.get(i);
            material.enabled = i == position;
        }
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index; every other item loses its selected flag first, so exactly
     * one stays selected.
     */
    public void setOnlyChecked(int position) {
        for (ColoringEffects item : items) {
            item.selected = false;
        }

        ColoringEffects item = items.get(position);
        item.selected = true;
        notifyDataSetChanged();
    }

    /**
     * container is the inflated root view, which receives the click listener and the position tag.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        ImageView selectedIcon;
        TextView nameText;

        public FilterViewHolder(View view) {
            super(view);
            selectedIcon = (ImageView) view.findViewById(R.id.image_sel);
            thumbnail = (ImageView) view.findViewById(R.id.image);
            nameText = (TextView) view.findViewById(R.id.name);
            this.container = view;
        }
    }

}
