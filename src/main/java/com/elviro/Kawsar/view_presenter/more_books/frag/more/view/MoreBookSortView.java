/*
 * Lists one row per MoreBookSortType with a mark beside the selected type, Date at first. Tapping
 * a row's text stores that type and sends it, with the view's atoZ flag, to the registered
 * listener. It also closes the bottom sheet passed to initSortView, if any. Marks are drawn only
 * while rows are built, so a new selection shows only after initSortView runs again.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace.MoreBookSortChange;

public class MoreBookSortView extends FrameLayout {
    MoreBookSortChange sortChange;
    LinearLayout sortList;
    MoreBookSortType selectedSortType = MoreBookSortType.Date;
    Context context;
    boolean atoZ = true;

    public MoreBookSortView(Context context) {
        this(context, null);
        this.context = context;
    }

    public MoreBookSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MoreBookSortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Assigned before initView, which uses it for inflation.
        this.context = context;
        initView();
    }

    public void initView(){
        inflate(context, R.layout.home_sort_view,this);
        sortList = findViewById(R.id.root);
        initSortView(null);
    }

    public void initSortView(BottomSheetDialog bottomSheetDialog){
        // Removes rows of an earlier build so each call leaves exactly one row per type.
        if (sortList.getChildCount()>0){
            sortList.removeAllViews();
        }
        final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // getEnumConstants returns the constants in declaration order, so the rows read Date,
        // Price, Title.
        for (MoreBookSortType homeSortType : MoreBookSortType.class.getEnumConstants()) {
            View view = mInflater.inflate(R.layout.home_sort_view_item, null);
            ImageViewEx img = view.findViewById(R.id.img);
            TextViewEx textViewEx = view.findViewById(R.id.text);
            textViewEx.setText(getResources().getString(homeSortType.getValue()));
            if (homeSortType.equals(getSelectedSortType()))
                img.setVisibility(View.VISIBLE);
            else
                img.setVisibility(View.INVISIBLE);
            // The handler does not touch the marks; the rows keep showing the old selection until
            // they are rebuilt.
            textViewEx.setOnClickListener(v -> {
                selectedSortType = homeSortType;
                if (sortChange!=null) {
                    // atoZ is sent as currently stored in the field, which starts true.
                    sortChange.onSortClickListener(new MoreBookSortItemType(homeSortType,atoZ));
                }
                if (bottomSheetDialog!=null){
                    bottomSheetDialog.dismiss();
                }
            });
            sortList.addView(view);
        }
    }


    public void addSortChangeListener(MoreBookSortChange sortChange) {
        this.sortChange = sortChange;
    }

    public MoreBookSortType getSelectedSortType() {
        return selectedSortType;
    }
}
