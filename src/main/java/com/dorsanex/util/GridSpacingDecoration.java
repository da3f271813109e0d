/*
 * Adds spacing around RecyclerView grid items by setting per-item offsets. Each item gets half the
 * spacing on every side, so two neighbours together form a full gap. With includeEdge, items in
 * the first row and in the first and last columns get the full gap on those outer sides instead.
 */
package com.dorsanex.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;

	private int halfSpace;

	private int fullSpace;

	private boolean includeEdge;

	private Paint paint;

	public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.includeEdge = includeEdge;

		// Rounds half the spacing to the nearest pixel: spacing 5 gives 2.5 + 0.5, so halfSpace 3
		// and fullSpace 6; spacing 4 gives halfSpace 2 and fullSpace 4.
		this.halfSpace = (int) (spacing / 2.0f + 0.5);
		this.fullSpace = halfSpace * 2;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(spacing);
	}

	// Span count of grid or staggered grid layouts, -1 for any other layout manager.
	protected int getSpanCount(View view, RecyclerView parent) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			return ((GridLayoutManager) layoutManager).getSpanCount();
		}
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
		}
		return -1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		int itemCount = parent.getChildCount();
		int itemPosition = parent.getChildAdapterPosition(view);

		// Assumes every item fills one span: position 7 in a 3-span grid gets span index 1.
		int spanIndex = itemPosition % spanCount;

		// A span count below one or a view with no adapter position leaves the offsets from the
		// superclass call.
		if (spanCount < 1 || itemPosition == RecyclerView.NO_POSITION)
			return;

		// Default.
		outRect.top = halfSpace;
		outRect.bottom = halfSpace;
		outRect.left = halfSpace;
		outRect.right = halfSpace;

		if (includeEdge) {
			if (isFirstRow(itemPosition, spanCount)) {
				outRect.top = fullSpace;
			}
			if (isFirstColumn(spanIndex, spanCount)) {
				outRect.left = fullSpace;
			}
			if (isLastColumn(spanIndex, spanCount)) {
				outRect.right = fullSpace;
			}
			// isLastRow returns false here, so the bottom edge keeps half spacing unless a
			// subclass overrides it.
			if (isLastRow(itemPosition, itemCount, spanCount)) {
				outRect.bottom = fullSpace;
			}
		}
	}

	protected boolean isFirstColumn(int spanIndex, int spanCount) {
		return spanIndex == 0;
	}

	protected boolean isLastRow(int itemPosition, int itemCount, int spanCount) {
		return false;
	}

	protected boolean isLastColumn(int spanIndex, int spanCount) {
		return spanIndex == spanCount - 1;
	}

	protected boolean isFirstRow(int itemPosition, int spanCount) {
		return itemPosition < spanCount;
	}
}
