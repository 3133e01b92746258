/*
 * Adds a listener slot to ScrollView. Each scroll change is passed on, with the new and old
 * offsets, after ScrollView has handled it itself.
 */
package com.elviro.Kawsar.view_presenter.showbook.customtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to an OnScrollChangedListener.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollChangedListener scrollChangedListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // hears of the change.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling behaves like a plain ScrollView.
        if (scrollChangedListener != null)
            scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
