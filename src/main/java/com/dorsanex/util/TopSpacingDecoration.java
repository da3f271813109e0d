package com.dorsanex.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Applies the same top offset to every item and leaves the other sides untouched.
 */
public class TopSpacingDecoration extends RecyclerView.ItemDecoration {

	private int topSpacing;

	public TopSpacingDecoration(int topSpacing) {
		this.topSpacing = topSpacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		outRect.top = topSpacing;
	}
}
