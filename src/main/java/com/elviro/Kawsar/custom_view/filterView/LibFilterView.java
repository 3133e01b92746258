/*
 * A frame layout that inflates lib_filter_view into itself and keeps references to the filter and
 * sort rows and the change_view image from that layout. Both shorter constructors chain to the
 * three-argument one, which stores the context and then builds the views, so the fields are set
 * once any constructor returns.
 */
package com.elviro.Kawsar.custom_view.filterView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elviro.Kawsar.R;

public class LibFilterView extends FrameLayout {

    Context context;
    LinearLayout filter;
    LinearLayout sort;
    ImageView changeView;
    
    private boolean isRtl = false;



    public LibFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public LibFilterView(@NonNull Context context) {
        this(context, null);
        this.context = context;
    }

    public LibFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    private void setRtl(boolean isRtl) {
        this.isRtl = isRtl;
    }

    public void initView() {
        // Passing this as the parent attaches the inflated views as children, so the lookups below
        // search among them.
        inflate(context, R.layout.lib_filter_view, this);
        filter = findViewById(R.id.filter);
        sort = findViewById(R.id.sort);
        changeView = findViewById(R.id.change_view);
    }

}
