/*
 * LinearLayoutManager that scales children by their distance from the centre each time the list
 * scrolls. Items near the middle grow and farther ones shrink. Scaling is computed only inside the
 * scroll methods, so children keep their previous scale until a scroll happens.
 */
package com.elviro.Kawsar.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterZoomLayoutManager extends LinearLayoutManager {

    /**
     * Scale loss at full distance: factor falls from 1.0 to 0.85 before the 1.1 boost.
     */
    private final float mShrinkAmount = 0.15f;
    /**
     * Fraction of the midpoint distance at which shrinking stops increasing.
     */
    private final float mShrinkDistance = 0.9f;

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // In horizontal mode this returns 0, so no vertical scroll is consumed.
        if( getOrientation() == VERTICAL ) {
            int orientation = getOrientation();
            switch (orientation) {
                case VERTICAL:
                    int scrolled = super.scrollVerticallyBy(dx, recycler, state);
                    float midpoint = getHeight() / 4.f;
                    float d0 = 0.f;
                    float d1 = mShrinkDistance * midpoint;
                    float s0 = 1.f;
                    float s1 = 1.f - mShrinkAmount;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        float childMidpoint =
                                (getDecoratedBottom(child) + getDecoratedTop(child)) / 4.f;
                        float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                        // Linear interpolation from s0 at distance 0 to s1 at d1, capped at d1 by
                        // the min above.
                        float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                        child.setScaleX((float) (scale * 1.1));
                        child.setScaleY((float) (scale * 1.1));
                    }
                    return scrolled;
                default:
                    return 0;
            }
        }
        return 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int orientation = getOrientation();
        switch (orientation) {
            case HORIZONTAL:
                int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
                // Worked example: width 1000 gives midpoint 500 and d1 450. A child centred at 500
                // scales 1.0×1.1 = 1.1, one at 725 scales 0.925×1.1 ≈ 1.0175, and one at 950 or
                // beyond scales 0.85×1.1 = 0.935.
                float midpoint = getWidth() / 2.f;
                float d0 = 0.f;
                float d1 = mShrinkDistance * midpoint;
                float s0 = 1.f;
                float s1 = 1.f - mShrinkAmount;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    float childMidpoint =
                            (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                    float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                    float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                    child.setScaleX((float) (scale * 1.1));
                    child.setScaleY((float) (scale * 1.1));
                }
                return scrolled;
            default:
                return 0;
        }
    }
}
