package com.dorsanex.coloring2;

/**
 * Callback interface for reporting paint progress and completion.
 */

public interface PaintListener {

	/**
	 * Called for each paint command; finishing and resetting are reported separately.
	 */
	void onPaint(PaintCommand command);

	void onFinish();

	void onReset();
}
