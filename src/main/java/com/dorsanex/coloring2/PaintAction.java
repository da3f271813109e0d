/*
 * Holds a paint action's type and rectangle, and packs it into or out of a ByteBuffer as a 16-byte
 * record.
 */
package com.dorsanex.coloring2;

import java.nio.ByteBuffer;

/**
 * Defines a paint action.
 */

class PaintAction {
	private ActionType type;
	private int x, y, width, height;


	PaintAction(ActionType type, int x, int y, int w, int h) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public static PaintAction empty() {
		return new PaintAction(ActionType.EMPTY, -1, -1, -1, -1);
	}

	public static PaintAction create(int x, int y, int w, int h) {
		return new PaintAction(ActionType.CREATE, x, y, w, h);
	}

	/**
	 * The order must match write: int type ordinal, short width, short height, int x, int y.
	 * Reordering ActionType changes what stored records mean.
	 */
	public static PaintAction read(ByteBuffer buffer) {
		int typeVal = buffer.getInt();
		int width = buffer.getShort();
		int height = buffer.getShort();
		int x = buffer.getInt();
		int y = buffer.getInt();
		return new PaintAction(ActionType.values()[typeVal], x, y, width, height);
	}


	public ActionType getType() {
		return type;
	}

	public void write(ByteBuffer buffer) {
		buffer.putInt(type.ordinal());
		// Width and height go out as 16-bit shorts, so only values that fit a short come back
		// unchanged.
		buffer.putShort((short) width).putShort((short) height);
		buffer.putInt(x).putInt(y);
	}


	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
