/*
 * Builds the accessibility announcement for a date view animator. When a window-state-change event
 * is dispatched, the event's text is replaced with the date held in mDateMillis, formatted with
 * weekday, date and year; every other event takes the normal dispatch path. Callers keep the
 * announced date current through setDateMillis.
 */
package syteTra.date.gregorian;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimator extends ViewAnimator {
    private long mDateMillis = 0;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Clearing first makes the formatted date the event's only text.
            event.getText().clear();
            // Announce the full date that is currently shown
            String dateRange = DateUtils.formatDateTime(getContext(), mDateMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            event.getText().add(dateRange);
            // Returning true without calling super means child views are not asked to add their
            // own text to this event.
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    public void setDateMillis(long dateMillis) {
        mDateMillis = dateMillis;
    }
}
