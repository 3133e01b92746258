/*
 * Shows each Shelves item as one checkbox row and keeps its enabled flag in step with the
 * database. A shelf that is not marked as made by the user is labelled by looking up a string
 * resource named after it, and falls back to the raw name. Toggling a box changes the bound item
 * at once on the calling thread. The database write then runs on a single background thread.
 */
package com.elviro.Kawsar.view_presenter.setting.shelve.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.rey.material.widget.CheckBox;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShelveListSystemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ParentActivity activity;
    private List<Shelves> items;
    /**
     * Static, so every adapter instance shares one worker thread; updates run one at a time in the
     * order they were submitted.
     */
    static ExecutorService service = Executors.newSingleThreadExecutor();

    public ShelveListSystemAdapter(ParentActivity activity, List<Shelves> books) {
        this.items = books;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
        return new gridView(LayoutInflater.from(parent.getContext()).inflate(R.layout.shelve_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        Shelves item = items.get(position);
        // Stays 0 for user shelves, so their name is shown as typed; getIdentifier also returns 0
        // when no resource matches, which leads to the same fallback.
        int rId = 0;
        if (!item.isByUser()) {
            rId = activity.getResources().getIdentifier(item.getName(), "string",
                    activity.getPackageName());
        }
        if (rId > 0) {
            ((ShelveListSystemAdapter.gridView) genericHolder).title.setText(activity.getString(rId));
        } else
            ((ShelveListSystemAdapter.gridView) genericHolder).title.setText(item.getName());

        ((gridView) genericHolder).title.setOnCheckedChangeListener(null);
        ((gridView) genericHolder).title.setCheckedImmediately(item.isEnable());
        ((gridView) genericHolder).title.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The lambda captures the item bound at this position, so the in-memory list sees the
            // change before the database write runs.
            item.setEnable(isChecked);
            // Saves the whole item, not just the flag, off the main thread.
            service.submit(() -> {
                Database.getInstance(activity).DaoAccess().updateShelves(item);
            });
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The checkbox's own text serves as the row title.
     */
    public class gridView extends RecyclerView.ViewHolder {
        CheckBox title;

        gridView(View v) {
            super(v);
            title = v.findViewById(R.id.box);
        }
    }
}
