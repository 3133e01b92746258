/*
 * Shows pre-search suggestions as a single-layout RecyclerView list in which each row displays an
 * item's title, with its numbers passed through UiUtils.convertNumbers, and opens the item's link
 * through ActivityManager when tapped. The adapter keeps the list object handed to its constructor
 * rather than a copy, so the add, setItem, ReBind and Empty calls change the caller's list as
 * well. Each mutator notifies RecyclerView right after changing the list, which keeps the shown
 * rows in step with the data.
 */
package com.elviro.Kawsar.view_presenter.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.search.model.PreSearchResultItem;

import java.util.ArrayList;

public class PreSearchListAdapter extends RecyclerView.Adapter<PreSearchListAdapter.BookView> {

    private ArrayList<PreSearchResultItem> mItems = new ArrayList<>();
    private ParentActivity mActivity;

    public PreSearchListAdapter(ParentActivity activity, ArrayList<PreSearchResultItem> dataArgs) {
        mActivity = activity;
        mItems = dataArgs;
    }

    public void add(int position, PreSearchResultItem item) {
        // Inserting shifts every later item down by one, so notifying only the insert lets
        // RecyclerView animate the shift without rebinding every row.
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void add(PreSearchResultItem item) {
        mItems.add(item);
        // The new item's index is the size after adding minus one, so a list growing from 2 to 3
        // items notifies position 2.
        notifyItemInserted(mItems.size() - 1);
    }

    public void ReBind(ArrayList<PreSearchResultItem> dataArgs) {
        // clear runs before addAll, so dataArgs must be a different list from the one held here,
        // or it is emptied before its items are copied.
        mItems.clear();
        mItems.addAll(dataArgs);
        notifyDataSetChanged();
    }

    public void Empty() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public PreSearchResultItem getItem(int pos) {
        // Positions at or past the end return null instead of throwing.
        if (pos < getItemCount())
            return mItems.get(pos);
        else return null;
    }

    public void setItem(int pos, PreSearchResultItem mObj) {
        if (pos < getItemCount()) {
            // Removing and then inserting at the same index keeps the list size unchanged, so only
            // that one row needs notifying.
            mItems.remove(pos);
            mItems.add(pos, mObj);
            notifyItemChanged(pos);
        }
    }

    @NonNull
    @Override
    public BookView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_presearch_item, viewGroup, false);
        return new BookView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookView view, final int position) {

        final PreSearchResultItem item = mItems.get(position);
        view.name.setText(UiUtils.convertNumbers(mActivity, item.getTitle()));
        view.mRoot.setOnClickListener(v -> ActivityManager.startActivity(mActivity, item.getLink(), item.getTitle()));
        // Forwarding the tap to the root lets a tap on the text and a tap elsewhere on the row run
        // the same handler.
        view.name.setOnClickListener(v -> view.mRoot.performClick());
    }


    public class BookView extends RecyclerView.ViewHolder {
        /**
         * Root view of the inflated row, which carries the row's click handler.
         */
        View mRoot;
        TextViewEx name;

        public BookView(View v) {
            super(v);
            mRoot = v;
            this.name = v.findViewById(R.id.list_name);
        }
    }
}
