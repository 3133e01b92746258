/* Stand-in for the bubble-navigation library's BubbleNavigationConstraintView
 * (com.gauravk.bubblenavigation; not served by any registry): a ConstraintLayout whose
 * BubbleToggleView children, in layout order, are the tabs. A click on a tab makes it the active
 * one and tells the listener (a click on the active tab does nothing); setCurrentActiveItem clicks
 * the tab at that position, as the library does. The tab marked bt_active starts active, else the first. */
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

import java.util.ArrayList;
import java.util.List;

public class BubbleNavigationConstraintView extends ConstraintLayout {

    private final List<BubbleToggleView> tabs = new ArrayList<>();
    private BubbleNavigationChangeListener listener;
    private int active = -1;

    public BubbleNavigationConstraintView(Context context) {
        super(context);
    }

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BubbleToggleView) {
                BubbleToggleView tab = (BubbleToggleView) getChildAt(i);
                int position = tabs.size();
                tabs.add(tab);
                tab.setOnClickListener(v -> {
                    if (position == active)
                        return;
                    activate(position);
                    if (listener != null)
                        listener.onNavigationChanged(v, position);
                });
            }
        }
        int first = 0;
        for (int i = tabs.size() - 1; i >= 0; i--)
            if (tabs.get(i).startsActive) first = i;
        activate(first);
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener navigationChangeListener) {
        listener = navigationChangeListener;
    }

    /** Clicks the tab at position (the active tab and a position with no tab are ignored). */
    public void setCurrentActiveItem(int position) {
        if (position < 0 || position >= tabs.size() || position == active)
            return;
        tabs.get(position).performClick();
    }

    /** Marks the tab at position active and the others inactive. */
    private void activate(int position) {
        if (position >= tabs.size())
            return;
        active = position;
        for (int i = 0; i < tabs.size(); i++)
            tabs.get(i).setActive(i == position);
    }
}
