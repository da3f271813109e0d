/*
 * ImageView that tells an optional RefreshCallback each time invalidate is called on it, after the
 * redraw has been requested.
 */
package com.dorsanex.coloring.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RefreshImageView extends ImageView {
    private RefreshCallback refreshCallback;

    public interface RefreshCallback{
        void onRefresh(ImageView imageView);
    }

    public RefreshImageView(Context context) {
        this(context, null);
    }

    public RefreshImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RefreshCallback getRefreshCallback() {
        return refreshCallback;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The callback runs on every invalidate, including ones the ImageView triggers itself, so
        // it fires as often as redraws are requested; it is null until set, e.g. during
        // construction.
        if (refreshCallback != null) {
            refreshCallback.onRefresh(this);
        }
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }
}
