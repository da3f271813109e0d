package com.dorsanex.coloring2;

/**
 * Defines a 2D point with integer coordinates.
 */

class IntPoint {
    public int x = 0, y = 0;

    public IntPoint() {
    }

    /**
     * Returns this so a pooled point can be set in a single call.
     */
    public IntPoint set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
