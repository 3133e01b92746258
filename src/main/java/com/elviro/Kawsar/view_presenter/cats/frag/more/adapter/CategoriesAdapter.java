package com.elviro.Kawsar.view_presenter.cats.frag.more.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.view_presenter.cats.frag.more.model.CatItem;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace.OnBottomReachedListener;

import java.util.ArrayList;

/**
 * Binds a list of CatItem to rows that show each title. Tapping a row opens an activity through
 * ActivityManager with the category title and a document-search URL filtered by that category's
 * id, newest digital publish date first. The mutators change mItems and then send the matching
 * RecyclerView notification, so the list and the animations stay in step.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.BookView> {
    private ArrayList<CatItem> mItems = new ArrayList<>();
    private ParentActivity mActivity;
    private OnBottomReachedListener onBottomReachedListener;


    public CategoriesAdapter(ParentActivity activity, ArrayList<CatItem> contents) {
        this.mActivity = activity;
        // The caller's list is kept by reference, not copied, so later adds through the adapter
        // also change that list.
        this.mItems = contents;
        this.onBottomReachedListener = onBottomReachedListener;

    }

    public void add(int position, CatItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void add(CatItem item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * A null argument counts as empty. For example, 3 existing items plus 2 new ones give
     * notifyItemRangeInserted(3, 2).
     */
    public void addAll(ArrayList<CatItem> categories) {
        if (mItems == null)
            mItems = new ArrayList<>();
        int oldSize = mItems.size();

        if (categories == null)
            categories = new ArrayList<CatItem>();
        mItems.addAll(categories);
        notifyItemRangeInserted(oldSize, mItems.size() - oldSize);
    }

    public void ReBind(ArrayList<CatItem> categories) {
        mItems.clear();
        mItems.addAll(categories);
        notifyDataSetChanged();
    }

    public void Empty() {
        mItems.clear();
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {

        return mItems.size();
    }

    /**
     * Returns null instead of throwing when pos is at or past the end.
     */
    public CatItem getItem(int pos) {

        if (pos < getItemCount())
            return mItems.get(pos);
        else
            return null;
    }

    /**
     * Replaces the item in place and notifies only that row. A pos at or past the end is ignored.
     */
    public void setItem(int pos, CatItem mObj) {
        if (pos < getItemCount()) {
            mItems.remove(pos);
            mItems.add(pos, mObj);
            notifyItemChanged(pos);
        }
    }


    /**
     * All rows share one layout, so a single view type is used.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(BookView holder, int position) {
        final CatItem item = mItems.get(position);

        holder.name.setText(item.getTitle());
        // A tap on the title is forwarded to the row root, so both start the same action.
        holder.name.setOnClickListener((v) -> holder.mRoot.performClick());
        holder.mRoot.setOnClickListener((v) -> {
            // The item id goes into the search filter. For example, id 7 gives
            // "search=categories.id:7" followed by descending ordering on digital_publish_date.
            String url = "https://webapi.api-host.example/v1/documents" +
                    "?search=categories.id:" + item.getId() + "&orderBy=digital_publish_date&sortedBy=desc";

            ActivityManager.startActivity(mActivity, url, item.getTitle());
        });
    }

    @Override
    public BookView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_cat_item, parent, false);
        return new BookView(itemView);
    }

    /**
     * Holds the row root and its title view. The cast assumes li_cat_item's title view is a
     * TextViewEx.
     */
    public class BookView extends RecyclerView.ViewHolder {
        View mRoot;
        TextViewEx name;

        public BookView(View v) {
            super(v);
            mRoot = v;
            name = (TextViewEx) v.findViewById(R.id.title);
        }
    }
}
