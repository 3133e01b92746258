/*
 * Callback receiving a scroll view's new (l, t) and previous (oldl, oldt) offsets.
 */
package com.elviro.Kawsar.view_presenter.showbook.customtextview;

public interface OnScrollChangedListener {

    public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);

}
