/* Stand-in for the bubble-navigation library's BubbleToggleView (com.gauravk.bubblenavigation;
 * not served by any registry): one tab of a BubbleNavigationConstraintView. It is a horizontal
 * LinearLayout whose icon and title are its own children in the layout XML (an ImageView and a
 * TextView). The active tab is "activated" (for state-list backgrounds and tints) and shows its
 * title; an inactive tab shows its icon alone. app:bt_active="true" makes it the tab that starts active. */
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleToggleView extends LinearLayout {

    public BubbleToggleView(Context context) {
        super(context);
    }

    boolean startsActive;

    public BubbleToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++)
            if (attrs.getAttributeName(i).equals("bt_active"))
                startsActive = attrs.getAttributeBooleanValue(i, false);
    }

    public void setTitleTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof TextView)
                ((TextView) getChildAt(i)).setTypeface(typeface);
    }

    void setActive(boolean active) {
        setActivated(active);
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof TextView)
                getChildAt(i).setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
