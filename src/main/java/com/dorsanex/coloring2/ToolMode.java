/*
 * Lists three tool modes; the _MODE constants are aliases for the same values.
 */
package com.dorsanex.coloring2;

/**
 * Defines the available tool modes.
 */

public enum ToolMode {

	DEFAULT, FILTER, SHARING;

	public static final ToolMode DEFAULT_MODE = DEFAULT;
	public static final ToolMode FILTER_MODE = FILTER;
	public static final ToolMode SHARING_MODE = SHARING;


}
