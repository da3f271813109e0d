package com.dorsanex.coloring2;

/**
 * One paint in effect: the colour and the picture point it was painted at.
 */
public class PaintCommand {
	public final int color;
	public final int x, y;

	PaintCommand(int color, int x, int y) {
		this.color = color;
		this.x = x;
		this.y = y;
	}
}
