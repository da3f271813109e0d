package com.dorsanex.coloring2;

/**
 * What the renderer tells its screen, on the main thread.
 */
public interface ColoringListener {
	/**
	 * The region map is ready (or failed to load) and the history has been replayed.
	 */
	void onLoaded(boolean success);

	/**
	 * A paint or an undo changed the picture.
	 */
	void onChanged();
}
