/*
 * Moves and resizes a logo image as the AppBarLayout it depends on collapses. It interpolates
 * between the image's starting position and size and final values read from XML attributes.
 * CoordinatorLayout calls onDependentViewChanged whenever the app bar moves. That method first
 * captures the start position and final X through maybeInit, then turns the visible share of the
 * bar into a 0–100 factor. The factor drives the width, height, top margin and X, and the final X
 * is mirrored for right-to-left languages.
 */
package com.elviro.Kawsar.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;

public class LogoImageBehavior extends CoordinatorLayout.Behavior<ImageViewEx> {
    private boolean isRtl;
    /**
     * Start X, start Y and final X stay 0 until maybeInit captures them. Because 0 means not yet
     * set, a start position of exactly 0 is read again on each call.
     */
    private float mCustomStartYposition, mCustomStartXposition, mCustomFinalXposition, mCustomStartHeight, mCustomFinalHeight, mCustomFinalYPosition, mCustomStartToolbarPosition, mCustomFinalMarginLeft,
            mCustomFinalMarginRight, mCustomFinalMarginTop;
    private String mCustomPosition;
    private Context mContext;

    public LogoImageBehavior(Context context, AttributeSet attrs) {
        mCustomFinalXposition = 0;
        mCustomStartYposition = 0;
        mCustomStartXposition = 0;
        mContext = context;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LogoImageBehavior);

            mCustomStartHeight = a.getDimension(R.styleable.LogoImageBehavior_startHeight, 0);
            mCustomFinalHeight = a.getDimension(R.styleable.LogoImageBehavior_finalHeight, 0);
            mCustomFinalMarginLeft = a.getDimension(R.styleable.LogoImageBehavior_finalMarginLeft, 0);
            mCustomFinalMarginRight = a.getDimension(R.styleable.LogoImageBehavior_finalMarginRight, 0);
            mCustomFinalMarginTop = a.getDimension(R.styleable.LogoImageBehavior_finalMarginTop, 0);
            // The position attribute decides which side the logo ends on. In a left-to-right
            // layout, any value other than "right" means the left side.
            mCustomPosition = a.getString(R.styleable.LogoImageBehavior_position).toLowerCase();

            a.recycle();
        }
        init();

        isRtl = UiUtils.isRTLLang(mContext);
    }


    private void init() {
        bindDimensions();
    }

    private void bindDimensions() {

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, final ImageViewEx child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    private void maybeInit(ImageViewEx child, View dependency) {
        if (mCustomStartXposition == 0)
            mCustomStartXposition = child.getX();

        if (mCustomStartYposition == 0)
            mCustomStartYposition = child.getY();

        // Example for "right" in a left-to-right layout: a 1080-px app bar, a 16-px right margin
        // and a 40-px final size give 1080 - (16 + 40) = 1024. Right-to-left layouts swap the
        // sides.
        if (mCustomFinalXposition == 0) {
            if (mCustomPosition.equals("right")) {
                if (isRtl)
                    mCustomFinalXposition = mCustomFinalMarginLeft;
                else
                    mCustomFinalXposition = dependency.getWidth() - (mCustomFinalMarginRight + mCustomFinalHeight);
            } else {
                if (isRtl)
                    mCustomFinalXposition = dependency.getWidth() - (mCustomFinalMarginRight + mCustomFinalHeight);
                else
                    mCustomFinalXposition = mCustomFinalMarginLeft;
            }
        }
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageViewEx child, View dependency) {
        maybeInit(child, dependency);
        int maxScrollDistance = dependency.getHeight();

        // getY drops below 0 as the bar scrolls up, so this gives the percentage of the bar's
        // height still on screen. For example, height 600 and Y -300 give 50, which the rescale
        // below turns into (50 - 29) * 100 / 71 = 29.
        int factor = (int) (((maxScrollDistance + dependency.getY()) / maxScrollDistance) * 100f);
        // rescale so that 29% visible app bar maps to 0 and fully expanded to 100
        factor = (factor - 29) * 100 / 71;

        // Width and height take the same value, so the logo stays square. With start size 120,
        // final size 40 and factor 29, the width is 80 * 0.29 + 40 = 63.
        int width = (int) ((mCustomStartHeight - mCustomFinalHeight) * factor / 100f + mCustomFinalHeight);
        int marginTop = (int) ((mCustomStartYposition - mCustomFinalMarginTop) * factor / 100f + mCustomFinalMarginTop);
        int xPos = (int) ((mCustomStartXposition - mCustomFinalXposition) * factor / 100f + mCustomFinalXposition);

        child.setX(xPos);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        lp.width = width;
        lp.height = width;
        lp.topMargin = marginTop;
        child.setLayoutParams(lp);
        return true;
    }


}
