/*
 * Holds an immutable grid position; the constructor takes the row before the column.
 */
package com.dorsanex.coloring2;

public class Coordinate {
	public Coordinate(int row, int column) {
		this.column = column;
		this.row = row;
	}
	private int column;
	private int row;
	
	public int getRow() {
		return row;
	}
	
	public int getColumn() {
		return column;
	}
}
