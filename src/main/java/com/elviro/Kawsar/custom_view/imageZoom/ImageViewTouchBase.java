package com.elviro.Kawsar.custom_view.imageZoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view drawn through a matrix: a base matrix places the drawable in the view according to
 * the display type, and a second matrix holds the zoom and pan on top of it. The zoom is kept
 * between the minimum and maximum given with the drawable.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    public enum DisplayType {
        /**
         * The drawable keeps its own size.
         */
        NONE,
        /**
         * The drawable is scaled, up or down, to fit the view.
         */
        FIT_TO_SCREEN,
        /**
         * The drawable is scaled down to fit the view only when it is bigger than the view.
         */
        FIT_IF_BIGGER
    }

    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;
    protected float mMinZoom = 1f;
    protected float mMaxZoom = 3f;
    // The zoom and pan to start from, applied at the next layout.
    private Matrix mNextMatrix;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != mDisplayType) {
            mDisplayType = type;
            placeDrawable();
            requestLayout();
        }
    }

    /**
     * A copy of the matrix the image is drawn with (base placement and zoom together).
     */
    public Matrix getDisplayMatrix() {
        return new Matrix(getImageViewMatrix());
    }

    /**
     * Shows the drawable starting from initialMatrix (zoom and pan, null for none); gestures then
     * keep the zoom between minZoom and maxZoom.
     */
    public void setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        mMinZoom = minZoom;
        mMaxZoom = maxZoom;
        mNextMatrix = initialMatrix != null ? new Matrix(initialMatrix) : new Matrix();
        super.setImageDrawable(drawable);
        if (getWidth() > 0 && getHeight() > 0)
            placeDrawable();
        else
            requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNextMatrix != null)
            placeDrawable();
    }

    private void placeDrawable() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0)
            return;
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        float scale = 1f;
        if (w > 0 && h > 0) {
            float fit = Math.min(viewW / w, viewH / h);
            if (mDisplayType == DisplayType.FIT_TO_SCREEN
                    || (mDisplayType == DisplayType.FIT_IF_BIGGER && fit < 1f))
                scale = fit;
        }
        // The drawable is centred in the view at the chosen scale.
        mBaseMatrix.reset();
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewW - w * scale) / 2f, (viewH - h * scale) / 2f);
        if (mNextMatrix != null) {
            mSuppMatrix.set(mNextMatrix);
            mNextMatrix = null;
        }
        center();
        setImageMatrix(getImageViewMatrix());
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * The current zoom, 1 being the base placement.
     */
    protected float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * An image smaller than the view is centred on that axis; a bigger one may not be dragged
     * past its edges.
     */
    private void center() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        if (rect.width() <= viewW)
            dx = (viewW - rect.width()) / 2f - rect.left;
        else if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < viewW)
            dx = viewW - rect.right;
        if (rect.height() <= viewH)
            dy = (viewH - rect.height()) / 2f - rect.top;
        else if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < viewH)
            dy = viewH - rect.bottom;
        mSuppMatrix.postTranslate(dx, dy);
    }
}
