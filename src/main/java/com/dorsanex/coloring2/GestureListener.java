/*
 * Turns single-finger gestures on a PaintingView into renderer actions: a scroll pans the picture,
 * and a tap either samples a color, while the hosting activity is picking one, or paints at the
 * tapped point.
 */
package com.dorsanex.coloring2;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener for single-finger touch gestures on PaintingView (scrolling, single taps).
 */

class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final
	PaintingView paintView;
	boolean scrolling = false;

	protected GestureListener(PaintingView paintView) {
		this.paintView = paintView;
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		PaintingView.getRenderer(paintView).pan(distanceX, distanceY);
		return true;
	}


	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// The view's context is cast to SmoothEditActivity, so the view must be hosted by one.
		if (((SmoothEditActivity) paintView.getContext()).isPickingColor()) {
			int color = paintView.colorAt((int) event.getX(), (int) event.getY());
			((SmoothEditActivity) paintView.getContext()).onColorPicked(color);
			((SmoothEditActivity) paintView.getContext()).endColorPicking();
		} else {
			PaintingView.getRenderer(paintView).paintAt((int) event.getX(), (int) event.getY());
		}
		return true;
	}
}
