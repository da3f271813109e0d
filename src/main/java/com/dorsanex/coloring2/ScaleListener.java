/*
 * Forwards each pinch step's scale factor and focus point to the zoom of the PaintingView's
 * renderer.
 */
package com.dorsanex.coloring2;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom on PaintingView, about the gesture's focus.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final PaintingView paintView;

	ScaleListener(PaintingView paintView) {
		this.paintView = paintView;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		PaintingView.getRenderer(paintView).zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		// Returning true makes the detector reset its baseline, so each call's factor is the
		// change since the previous step.
		return true;
	}
}
