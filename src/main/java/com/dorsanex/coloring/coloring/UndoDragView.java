/*
 * Lets the user drag the undo button around this layout through ViewDragHelper, which receives the
 * touch events. Only the undoBtn child can be captured, and its position is clamped inside the
 * padded bounds. During hit testing the undo button is tested in the loading layout's place, so
 * the button can still be grabbed where that layout lies.
 */
package com.dorsanex.coloring.coloring;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorsanex.coloring.R;

/**
 * 撤销按钮可拖动的布局
 */
public class UndoDragView extends RelativeLayout {

	private ViewDragHelper dragHelper;
	private View loadingView;
	private View undoView;

	public UndoDragView(Context context) {
		super(context);
		initDragHelper();
	}
	public UndoDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragHelper();
	}
	public UndoDragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragHelper();
	}

	private void initDragHelper() {
		dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		undoView = findViewById(R.id.undoBtn);
		loadingView = findViewById(R.id.loadingLayout);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean res = false;
		try {
			// Exceptions from the helper are swallowed, leaving interception false.
			res = dragHelper.shouldInterceptTouchEvent(event);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			dragHelper.processTouchEvent(event);
		} catch (Exception e) {
		}
		// Always consumes the event, so the rest of the gesture keeps reaching the helper.
		return true;
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public int getViewVerticalDragRange(View child) {
			return getMeasuredHeight() - child.getMeasuredHeight();
		}
		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int topBound = getPaddingTop();
			// The bottom margin reuses the top padding: height 1000, child 100 and padding 20
			// clamp top to the range 20 through 880.
			int bottomBound = getHeight() - child.getHeight() - topBound;
			return Math.min(Math.max(top, topBound), bottomBound);
		}
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Every other child is left for normal touch handling.
			return undoView == child;
		}
		@Override
		public int getViewHorizontalDragRange(View child) {
			return getMeasuredWidth() - child.getMeasuredWidth();
		}
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int leftBound = getPaddingLeft();
			int rightBound = getWidth() - child.getWidth() - leftBound;
			return Math.min(Math.max(left, leftBound), rightBound);
		}
		@Override
		public int getOrderedChildIndex(int index) {
			int loadingIndex = indexOfChild(loadingView);
			int undoIndex = indexOfChild(undoView);
			// When the helper asks about the loading layout's position in the stacking order, the
			// undo button's index is returned instead.
			if (index == loadingIndex) {
				return undoIndex;
			}
			return index;
		}
	}
}
