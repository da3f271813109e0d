// Stand-in for lsjwzh's RecyclerViewPager (com.lsjwzh:recyclerviewpager, not served by any
// registry): a RecyclerView that moves one page per swipe and reports page changes.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    private int currentPosition = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Paging comes only from the attached PagerSnapHelper, and attrs reaches only RecyclerView, so
     * the library's own fling and trigger-offset XML attributes have no effect here.
     */
    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            setCurrentPosition(position);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            // The page nearest the centre is the one the snap settles on.
            View page = snapHelper.findSnapView(getLayoutManager());
            if (page != null) {
                int position = getChildAdapterPosition(page);
                if (position != NO_POSITION) {
                    setCurrentPosition(position);
                }
            }
        }
    }

    private void setCurrentPosition(int position) {
        int old = currentPosition;
        if (old == position) {
            return;
        }
        currentPosition = position;
        for (OnPageChangedListener listener : new ArrayList<>(listeners)) {
            listener.OnPageChanged(old, position);
        }
    }
}
