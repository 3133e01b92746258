/* Stand-in for the bubble-navigation library's BubbleNavigationConstraintView
 * (com.gauravk.bubblenavigation; not served by any registry): a ConstraintLayout whose
 * BubbleToggleView children, in layout order, are the tabs. A click on a tab makes it the active
 * one and tells the listener; setCurrentActiveItem changes the active tab without telling it. The
 * first tab starts active. */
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
                    setCurrentActiveItem(position);
                    if (listener != null)
                        listener.onNavigationChanged(v, position);
                });
            }
        }
        setCurrentActiveItem(0);
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener navigationChangeListener) {
        listener = navigationChangeListener;
    }

    /** Marks the tab at position active and the others inactive; a position with no tab is ignored. */
    public void setCurrentActiveItem(int position) {
        if (position < 0 || position >= tabs.size())
            return;
        for (int i = 0; i < tabs.size(); i++)
            tabs.get(i).setActive(i == position);
    }
}
