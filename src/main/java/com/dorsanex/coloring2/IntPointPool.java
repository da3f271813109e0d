/*
 * Reuses IntPoint objects: 100 are made up front, obtain pops one or allocates when empty, and
 * recycle pushes back, so the pool can grow.
 */
package com.dorsanex.coloring2;

import java.util.Stack;

/**
 * Pool of IntPoint objects.
 */

class IntPointPool {
    private final Stack<IntPoint> pool = new Stack<>();

    public IntPointPool() {
        for (int i = 0; i < 100; i++) {
            pool.push(new IntPoint());
        }
    }

    public IntPoint obtain() {
        if (pool.size() > 0) return pool.pop();
        return new IntPoint();
    }

    public void recycle(IntPoint point) {
        pool.push(point);
    }
}
