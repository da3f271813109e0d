/*
 * Content layout placed inside a DrawerLayout that closes the right drawer when touched. While
 * that drawer is open and locked open, onInterceptTouchEvent takes every touch from the children.
 * As a result, onTouchEvent sees the whole gesture and closes the drawer on lift.
 */
package com.dorsanex.coloring.home.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class DrawerAwareLinearLayout extends LinearLayout {
    private float downX;
    private float downY;
    /**
     * Pressed-state duration plus tap timeout, the longest touch still treated as a tap.
     */
    private int tapTimeout;
    private int touchSlop;

    public DrawerAwareLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public DrawerAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawerAwareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        tapTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration
                .getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() instanceof DrawerLayout) {
            DrawerLayout parent = (DrawerLayout) getParent();
            // 设置全屏拦截
            if (parent.getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_LOCKED_OPEN
                    && parent.isDrawerOpen(Gravity.RIGHT)) {
                // Intercepting here sends the rest of the gesture to onTouchEvent instead of to
                // child views.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float dx =  Math.abs(x - downX);
        float dy = Math.abs(y - downY);
        float interval;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                interval = event.getEventTime() - event.getDownTime();
                break;
            case MotionEvent.ACTION_UP:
                interval = event.getEventTime() - event.getDownTime();
                // The drawer closes on a tap or on any lift with horizontal movement of at least
                // touchSlop; a lift that moved mostly vertically, or a long still press, leaves it
                // open.
                if (!(dy <touchSlop && dx<touchSlop && interval < tapTimeout)) {
                    // 不符合点击规则
                    if (dx < touchSlop) {
                        break;
                    }
                }
                if (getParent() instanceof DrawerLayout) {
                    DrawerLayout parent = (DrawerLayout) getParent();
                    if (parent.isDrawerOpen(Gravity.RIGHT)) {
                        parent.closeDrawer(Gravity.RIGHT);
                        // Only an open right drawer is closed; the event is consumed without the
                        // invalidate below.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        // Consuming ACTION_DOWN while enabled is required for ACTION_UP to arrive here.
        return isEnabled();
    }
}
