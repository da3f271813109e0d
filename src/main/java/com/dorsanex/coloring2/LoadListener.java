package com.dorsanex.coloring2;

/**
 * Receives the region map from ImageFiller.loadAsync (null on failure).
 */
interface LoadListener {
	void onLoaded(CachedResult result);
}
