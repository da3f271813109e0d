package com.dorsanex.coloring2;

/**
 * Defines a 2D point.
 */

class FloatPoint {
	/**
	 * Both coordinates start at 0 until set.
	 */
	public float x = 0.0f, y = 0.0f;

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
