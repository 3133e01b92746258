/*
 * Row inflated from row_line_with_title that holds a single title text, set from the first
 * RowWithTitle styleable attribute at construction and replaceable later through changeTitle.
 */
package com.elviro.Kawsar.view_presenter.home.frag.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elviro.Kawsar.R;

public class RowWithTitle extends FrameLayout {

    Context context;
    TextView title_txt;

    public RowWithTitle(Context context) {
        this(context, null);
        this.context = context;
    }

    public RowWithTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public RowWithTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflation has to come before the attributes are read, because title_txt is looked up
        // here and written just below; if the attribute is absent, getString yields null.
        initView();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowWithTitle, 0, 0);
        try {
            title_txt.setText(a.getString(0));
        } finally {
            a.recycle();
        }
    }

    public void initView()
    {
        inflate(context, R.layout.row_line_with_title, this);
        title_txt = findViewById(R.id.row_line_title);
    }

    public void changeTitle(String title)
    {
        title_txt.setText(title);
    }
}
