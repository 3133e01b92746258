/*
 * Shows one row per HomeSortType and reports the field the user picks. initSortView rebuilds the
 * rows and shows the image only on the selected field. A row click stores that field, sends it
 * with the view's atoZ flag to the SortChange listener, and dismisses the given bottom sheet. The
 * selection starts at Date and survives rebuilds.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.view_presenter.home.frag.home.iFace.SortChange;

public class HomeSortView extends FrameLayout {

    Context context;
    LinearLayout sortList;
    SortChange sortChange;
    /**
     * Starts at Date. It is kept across rebuilds, so the image follows the last choice when a new
     * sheet is built.
     */
    HomeSortType selectedSortType = HomeSortType.Date;
    /**
     * Nothing in this class assigns it after its initial true, so every event built here carries
     * true.
     */
    boolean atoZ = true;

    public HomeSortView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public HomeSortView(@NonNull Context context) {
        this(context, null);
        this.context = context;
    }

    public HomeSortView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public void initView() {
        inflate(context, R.layout.home_sort_view, this);
        sortList = findViewById(R.id.root);
        initSortView(null);
    }

    public void initSortView(BottomSheetDialog bottomSheetDialog) {
        // Old rows are removed so that repeated calls with a new dialog do not stack a second set.
        if (sortList.getChildCount() > 0)
            sortList.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getEnumConstants returns the constants in declaration order, so the rows read Alphabet,
        // Date, Publisher, Producer, Author.
        for (HomeSortType homeSortType : HomeSortType.class.getEnumConstants()) {
            View view = mInflater.inflate(R.layout.home_sort_view_item, null);
            ImageViewEx img = view.findViewById(R.id.img);
            TextViewEx textViewEx = view.findViewById(R.id.text);
            textViewEx.setText(getResources().getString(homeSortType.getValue()));

            if (homeSortType.equals(selectedSortType))
                img.setVisibility(VISIBLE);
            else
                img.setVisibility(INVISIBLE);


            textViewEx.setOnClickListener(v -> {
                // The click does not move the image among the current rows. The mark changes only
                // the next time initSortView runs.
                selectedSortType = homeSortType;
                if (sortChange != null) {
                    sortChange.onSortClickListener(new HomeSortItemType(homeSortType, atoZ));
                }
                if (bottomSheetDialog != null)
                    bottomSheetDialog.dismiss();
            });
            sortList.addView(view);
        }

    }

    public void addSortChangeListener(SortChange sortChange) {
        this.sortChange = sortChange;
    }

    public HomeSortType getSelectedSortType() {
        return selectedSortType;
    }
}
