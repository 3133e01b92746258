/*
 * Shows a two-row picker for ascending or descending name order and reports the choice. initView
 * inflates the container and calls initSortView, which rebuilds both rows from the atoZ flag.
 * Clicking a row sets the flag and swaps which row shows its image. It then notifies the
 * registered SortChange with a HomeSortItemType that carries no sort field, and closes the given
 * bottom sheet. The flag lives on the view, so rebuilding the rows for a new sheet keeps the last
 * choice marked.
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

import java.util.ArrayList;

public class HomeAtoZView extends FrameLayout {

    Context context;
    LinearLayout sortListAtoZ;
    SortChange sortChange;

    /**
     * True means A to Z. It decides which of the two rows shows its image and is the direction
     * sent to the listener.
     */
    boolean atoZ=true;
    /**
     * Holds the two inflated rows in order, index 0 for A to Z and index 1 for Z to A, so either
     * click handler can reach both images.
     */
    ArrayList<View> sortAtoZ=new ArrayList<>();
    public HomeAtoZView(@NonNull Context context) {
        this(context,null);
        this.context=context;
    }

    public HomeAtoZView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
        this.context=context;

    }

    public HomeAtoZView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
    }

    public void initView(){
        inflate(context, R.layout.home_sort_view, this);
        sortListAtoZ=findViewById(R.id.root);
        initSortView(null);
    }

    public void initSortView(BottomSheetDialog bottomSheetDialog){
        // Views and the list are both cleared, so indexes 0 and 1 point at the current rows when
        // this runs again with a new dialog.
        if(sortListAtoZ.getChildCount()>0)
            sortListAtoZ.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sortAtoZ.clear();
        for (int i = 0;i<2;i++) {
            View view = mInflater.inflate(R.layout.home_sort_view_item, null);
            ImageViewEx img = view.findViewById(R.id.img);
            TextViewEx textViewEx=view.findViewById(R.id.text);
            if(i==0){
                textViewEx.setText(getResources().getString(R.string.sort_a_to_z));

            }
            else {
                textViewEx.setText(getResources().getString(R.string.sort_z_to_a));

            }

            // Exactly one row shows its image: row 0 when atoZ is true, row 1 when it is false.
            if(i==0&&atoZ)
                img.setVisibility(VISIBLE);
            else if(i==1&&!atoZ)
                img.setVisibility(VISIBLE);
            else
                img.setVisibility(INVISIBLE);



            // The loop index is copied because the lambda can only capture an effectively final
            // variable.
            int j = i;
            textViewEx.setOnClickListener(v -> {
                if(j==0){
                    atoZ=true;
                    sortAtoZ.get(0).findViewById(R.id.img).setVisibility(VISIBLE);
                    sortAtoZ.get(1).findViewById(R.id.img).setVisibility(INVISIBLE);
                }
                else {
                    atoZ=false;
                    sortAtoZ.get(0).findViewById(R.id.img).setVisibility(INVISIBLE);
                    sortAtoZ.get(1).findViewById(R.id.img).setVisibility(VISIBLE);
                }

                if (sortChange != null) {
                    // The sort field is null here, so the listener receives only the direction.
                    sortChange.onSortClickListener(new HomeSortItemType(null,atoZ));
                }
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.dismiss();
            });
            sortAtoZ.add(view);
            sortListAtoZ.addView(view);
        }

    }


    public void addSortChangeListener(SortChange sortChange) {
        this.sortChange = sortChange;
    }

    public boolean isAtoZ() {
        return atoZ;
    }
}
