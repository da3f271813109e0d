package com.dorsanex.coloring2;

/**
 * Kinds of history actions; the ordinal is what the history file stores.
 */
enum ActionType {
	EMPTY, CREATE, PAINT, UNDO
}
