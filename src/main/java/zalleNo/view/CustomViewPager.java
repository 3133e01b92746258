/*
 * Lets a ViewPager page vertically. In vertical mode it swaps each touch's X and Y, scaled to the
 * view's size, before the horizontal paging logic sees it, and it uses VerticalPageTransformer;
 * otherwise it uses PageTransformer with children unclipped. The mode is a static flag shared by
 * every instance. Constructors and setVertical apply the matching transformer.
 */
package zalleNo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import HelperClass.PageTransformer;

public class CustomViewPager extends ViewPager {
    /**
     * Static, so a pager created after setVertical(true) on any instance starts in vertical mode.
     */
    public static Boolean vertical = false;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPageTransform();
    }

    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Maps the touch proportionally: in a 1000x2000 view, (200, 500) becomes (250, 400).
        float x = (ev.getY() / height) * width;
        float y = (ev.getX() / width) * height;
        ev.setLocation(x, y);
        return ev;
    }

    public static Boolean isVertical() {
        return vertical;
    }

    private void applyPageTransform() {
        if (vertical) {
            setPageTransformer(true, new VerticalPageTransformer());
            // Vertical mode turns off the edge glow.
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setClipChildren(false);
            setPageTransformer(false, new PageTransformer());
        }
    }

    public Boolean isVerticalMode() {
        return vertical;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Never reports horizontal scrolling; canScrollVertically gives the pager's horizontal
        // answer, so nested views see the paging as vertical.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Children are drawn in index order.
        return i;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted;
        if (vertical) {
            intercepted = super.onInterceptTouchEvent(swapAxes(ev));
            // Applying the mapping a second time returns the original coordinates, so the event
            // reaches children unchanged.
            swapAxes(ev); // return touch coordinates to original reference frame for any child views
        } else {
            intercepted = super.onInterceptTouchEvent(ev);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled;
        if (vertical) {
            handled = super.onTouchEvent(swapAxes(ev));
            swapAxes(ev); // return touch coordinates to original reference frame for any child views
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Changes the flag for all instances, but only this instance reapplies its transformer now.
     */
    public void setVertical(boolean isVertical) {
        vertical = isVertical;
        applyPageTransform();
    }
}
