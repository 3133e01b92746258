/* Stand-in for the bubble-navigation library (com.gauravk.bubblenavigation; not served by any
 * registry): told which tab the user picked. */
package com.gauravk.bubblenavigation.listener;

import android.view.View;

public interface BubbleNavigationChangeListener {

    /** view is the BubbleToggleView clicked, position its index among the tabs. */
    void onNavigationChanged(View view, int position);
}
