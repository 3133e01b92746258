/* Stand-in for the MuPDF viewer's ReaderView (com.artifex.mupdf.viewer; not served by any
 * registry): a horizontal pager of the pages a PageAdapter makes, swiped one page at a time (no
 * zoom). Subclasses hear of the page shown through onMoveToChild and of taps through
 * onSingleTapUp. */
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ReaderView extends ViewPager implements GestureDetector.OnGestureListener {

    private final GestureDetector gestureDetector;

    public ReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMoveToChild(position);
            }
        });
    }

    public int getDisplayedViewIndex() {
        return getCurrentItem();
    }

    /** Shows child i, kept within the pages there are; onMoveToChild is called even when i is already shown. */
    public void setDisplayedViewIndex(int i) {
        if (getAdapter() == null || getAdapter().getCount() == 0)
            return;
        i = Math.max(0, Math.min(i, getAdapter().getCount() - 1));
        if (i == getCurrentItem())
            onMoveToChild(i);
        else
            setCurrentItem(i, false);
    }

    /** Called with the index of the child that has just become the one shown. */
    public void onMoveToChild(int i) {
    }

    /** Redraws the pages in place, so they mark the current SearchTaskResult. */
    public void resetupChildren() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
