/*
 * Shows one section per entry of the shelves_type string array, each with a title and a nested
 * vertical list. Section 0 lists shelves through ShelveListSystemAdapter and section 1 through the
 * draggable, swipeable adapter. position indexes both the title array and the books list, so books
 * needs at least as many entries as the array.
 */
package com.elviro.Kawsar.view_presenter.setting.shelve.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.utils.UiUtils;

import java.util.List;

public class ShelveListOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<List<Shelves>> items;
    private ParentActivity activity;

    public ShelveListOrderAdapter(ParentActivity activity, List<List<Shelves>> books) {
        items = books;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_recyclerview, parent, false);
        return new gridView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<Shelves> item = items.get(position);
        ((gridView) holder).title.setText(activity.getResources().getStringArray(R.array.shelves_type)[position]);
        // The third argument reverses the layout, so in a right-to-left language the rows stack
        // from the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL,
                UiUtils.isRTLLang(activity));
        ((gridView) holder).list.setLayoutManager(layoutManager);
        ((gridView) holder).list.setHasFixedSize(true);
        // A new adapter is built on every bind, so the draggable list starts from a fresh copy of
        // item each time. Positions above 1 get no adapter set here.
        switch (position){

            case 0:
                ShelveListSystemAdapter shelveListSystemAdapter=new ShelveListSystemAdapter(activity,item);
                ((gridView) holder).list.setAdapter(shelveListSystemAdapter);
                break;
            case 1:
                DraggableShelveItemAdapter dragableShelveItemAdapter=new DraggableShelveItemAdapter(activity,item);
                ((gridView) holder).list.setAdapter(dragableShelveItemAdapter);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the string array rather than from items.
        return activity.getResources().getStringArray(R.array.shelves_type).length;
    }

    public class gridView extends RecyclerView.ViewHolder {
        TextViewEx title;
        RecyclerView list;

        gridView(View v) {
            super(v);
            title = (TextViewEx) v.findViewById(R.id.title);
            list = (RecyclerView) v.findViewById(R.id.list);
        }


    }
}
