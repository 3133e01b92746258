/*
 * A container for the top profile area of the More screen. Every constructor ends in the
 * three-argument one, which stores the context and inflates a fixed layout into this view.
 */
package com.elviro.Kawsar.view_presenter.home.frag.more.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elviro.Kawsar.R;

public class MoreTopProfileView extends FrameLayout {

    ImageView profile;
    Context context;

    public MoreTopProfileView(Context context) {
        this(context, null);
        this.context = context;

    }

    public MoreTopProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MoreTopProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set before initView, because inflate reads this field.
        this.context = context;

        initView();

    }

    public void initView() {
        inflate(context, R.layout.more_top_profile_view, this);
    }


}
