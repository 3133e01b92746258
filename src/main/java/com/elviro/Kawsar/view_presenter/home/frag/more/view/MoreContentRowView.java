/*
 * A custom row for the More screen. It inflates a fixed layout and fills the icon, title, optional
 * description and optional notification badge from XML attributes. The one- and two-argument
 * constructors delegate to the three-argument one. That constructor inflates the child views
 * before reading the attributes, because the attribute values are written into those views.
 */
package com.elviro.Kawsar.view_presenter.home.frag.more.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;

public class MoreContentRowView extends FrameLayout {
    ImageView icon_img;
    TextViewEx title_txt;
    TextViewEx description_txt;
    FrameLayout notify_shape;
    RelativeLayout base;
    Context context;
    LinearLayout ll_content;
    public MoreContentRowView(Context context) {
        this(context, null);
        this.context = context;

    }

    public MoreContentRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MoreContentRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be set before initView, because inflate reads this field.
        this.context = context;

        initView();
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MoreContentRowView,
                0,
                0);

        // Styleable indices: 0 description, 1 notify flag, 2 icon, 3 title
        try {
            // Without an icon attribute, the empty_image drawable is shown.
            icon_img.setImageResource(ta.getResourceId(2,
                    R.drawable.empty_image));
            title_txt.setText(ta.getString(3));

            boolean isNotifyNeeded = ta.getBoolean(1,
                    false);

            // The badge is only ever made visible here and never hidden, so its default visibility
            // comes from the layout.
            if (isNotifyNeeded)
                notify_shape.setVisibility(VISIBLE);

            String description = ta.getString(0);
            // A missing or empty description leaves the description view at the visibility the
            // layout gives it.
            if (description != null) {
                if (!description.equals("")) {
                    description_txt.setText(description);
                    description_txt.setVisibility(VISIBLE);
                }
            }


        } finally {
            // Recycling in finally releases the TypedArray even if setting one of the values
            // throws.
            ta.recycle();
        }

    }


    public void initView() {
        // Adds the layout's views as children of this row; the fields below must be bound after
        // this, or findViewById finds nothing.
        inflate(context, R.layout.more_content_row_view, this);
        icon_img = findViewById(R.id.more_content_row_img);
        title_txt = findViewById(R.id.more_content_row_title);
        description_txt = findViewById(R.id.more_content_row_description);
        notify_shape=findViewById(R.id.more_content_row_notify);
        ll_content=findViewById(R.id.more_content_row_content);
    }


}
