/*
 * One fill record: point, color applied and color replaced.
 */
package com.dorsanex.coloring.coloring;

import java.io.Serializable;

/**
 * 涂色记录
 */
public class WorkItem implements Serializable {
	public int color;
	/** 涂色前颜色 */
	public int preColor;
	public int x;
	public int y;
}
