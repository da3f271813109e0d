/*
 * Mutable integer pixel coordinate, with a copy constructor.
 */
package com.dorsanex.fill;

public class FillPoint {
	int x;
	int y;
	
	public FillPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public FillPoint(FillPoint src) {
		this.x = src.x;
		this.y = src.y;
	}
	
}
