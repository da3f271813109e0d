/*
 * DrawerLayout that stops intercepting touches while its right drawer is open and locked open,
 * leaving them to its children.
 */
package com.dorsanex.coloring.home.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

public class DrawerInterceptLayout extends DrawerLayout {
    public DrawerInterceptLayout(Context context) {
        super(context);
    }

    public DrawerInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // 设置全屏拦截
        if (!(getDrawerLockMode(Gravity.RIGHT) == LOCK_MODE_LOCKED_OPEN
                && isDrawerOpen(Gravity.RIGHT))) {
            // Exceptions from the base interception are swallowed and reported as false, so the
            // touch goes on to the children.
            try {
                result = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
            }
        }
        return result;
    }
}
