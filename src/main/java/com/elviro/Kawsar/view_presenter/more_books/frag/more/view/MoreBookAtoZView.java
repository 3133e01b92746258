/*
 * Shows two rows, A to Z and Z to A, with a mark beside the chosen one; the choice lives in the
 * atoZ field and starts at A to Z. Tapping a row's text updates the field and both marks. It then
 * tells the registered listener through a MoreBookSortItemType with no sort type, and closes the
 * bottom sheet given to initSortView, if any. initSortView can be called again, for example with a
 * dialog, to rebuild the rows; the current choice is kept across rebuilds.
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

import java.util.ArrayList;

public class MoreBookAtoZView extends FrameLayout {
    MoreBookSortChange sortChange;
    LinearLayout sortListAtoZ;
    boolean atoZ = true;
    /**
     * Holds the rows in display order, index 0 for A to Z and 1 for Z to A; click handlers look
     * rows up here by index.
     */
    ArrayList<View> sortAtoZ = new ArrayList<>();
    Context context;
    public MoreBookAtoZView(Context context) {
        this(context, null);
        this.context = context;
    }

    public MoreBookAtoZView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MoreBookAtoZView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set before initView, which needs it to inflate layouts.
        this.context = context;
        initView();
    }

    public void initView(){
        inflate(context, R.layout.home_sort_view,this);
        sortListAtoZ = findViewById(R.id.root);
        initSortView(null);
    }

    public void initSortView(BottomSheetDialog bottomSheetDialog){
        // Clears rows from any earlier build so repeated calls don't pile up duplicates.
        if (sortListAtoZ.getChildCount()>0){
            sortListAtoZ.removeAllViews();
        }
        final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Emptied in step with the layout so indexes 0 and 1 point at the new rows, not stale
        // ones.
        sortAtoZ.clear();

        for (int i = 0; i < 2; i++) {
            View view = mInflater.inflate(R.layout.home_sort_view_item, null);
            ImageViewEx img = view.findViewById(R.id.img);
            TextViewEx textViewEx = view.findViewById(R.id.text);
            if (i == 0)
                textViewEx.setText(getResources().getString(R.string.sort_a_to_z));
            else
                textViewEx.setText(getResources().getString(R.string.sort_z_to_a));

            if (i == 0 && atoZ)
                img.setVisibility(View.VISIBLE);
            else if (i == 1 && !atoZ)
                img.setVisibility(View.VISIBLE);
            else
                img.setVisibility(View.INVISIBLE);
            // Copy of the loop index, since the lambda can only capture an effectively final
            // variable.
            final int j = i;
            textViewEx.setOnClickListener(v -> {
                if (j == 0){
                    atoZ = true;
                    // Both rows exist by now, because a click can only come after the loop has
                    // added them.
                    sortAtoZ.get(0).findViewById(R.id.img).setVisibility(View.VISIBLE);
                    sortAtoZ.get(1).findViewById(R.id.img).setVisibility(View.INVISIBLE);
                }else {
                    atoZ = false;
                    sortAtoZ.get(0).findViewById(R.id.img).setVisibility(View.INVISIBLE);
                    sortAtoZ.get(1).findViewById(R.id.img).setVisibility(View.VISIBLE);
                }

                if (sortChange!=null) {
                    sortChange.onSortClickListener(new MoreBookSortItemType(null,atoZ));
                }
                if (bottomSheetDialog!=null){
                    bottomSheetDialog.dismiss();
                }
            });
            sortAtoZ.add(view);
            sortListAtoZ.addView(view);
        }
    }

    public void addSortChangeListener(MoreBookSortChange sortChange) {
        this.sortChange = sortChange;
    }

    public boolean isAtoZ() {
        return atoZ;
    }
}
