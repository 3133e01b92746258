/*
 * Caps a RelativeLayout's measured height at a pixel limit held in maxHeight. The constructors
 * that take attributes read the limit from the MaxHeightView styleable through init(), but only
 * outside edit mode. onMeasure then narrows the parent's height spec before RelativeLayout
 * measures the children.
 */
package com.elviro.Kawsar.custom_view.MaxHeightView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elviro.Kawsar.R;

public class MaxHeightView extends RelativeLayout{
	private final int defaultHeight = 200;
	private int 	  maxHeight;

	/**
	 * This constructor never runs init(), so maxHeight uses defaultHeight.
	 */
	public MaxHeightView(Context context) {
		super(context);
		maxHeight = defaultHeight;
	}
	public MaxHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}
	public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
			// Index 0 is the first attribute of the MaxHeightView styleable, and a missing value
			// falls back to 200 px. When attrs is null, or in edit mode, this read is skipped and
			// maxHeight keeps its int default of 0.
			maxHeight = styledAttrs.getDimensionPixelSize(0, defaultHeight);
			styledAttrs.recycle();
		}
	}

	/**
	 * Limits the parent's height spec to maxHeight, keeping an EXACTLY mode and any smaller parent
	 * limit.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An unbounded parent becomes AT_MOST maxHeight, so with the default 200 a child that
		// wants 500 px is measured at no more than 200 px.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		} else {
			// The mode is kept and only the size is clamped: EXACTLY 300 with a limit of 200 gives
			// EXACTLY 200, while AT_MOST 150 stays AT_MOST 150.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(heightSize, maxHeight), heightMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
