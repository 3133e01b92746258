/*
 * Lists rows that each show a page number and an icon chosen from the item's type and color. The
 * page number is written in Persian or English digits depending on the rtl flag. Tapping the
 * number posts a GoToPage event on the default EventBus, so whoever is subscribed moves to that
 * page. The adapter uses only one view type, and every row is a Row1.
 */
package com.elviro.Kawsar.view_presenter.showbook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.model.DownHList;
import com.elviro.Kawsar.view_presenter.showbook.model.GoToPage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DownHListAdapter extends RecyclerView.Adapter<DownHListAdapter.ViewHolder> {

    /**
     * The initial list is replaced in the constructor, which keeps the caller's list itself, so
     * ReBind, Empty and add also change the caller's list.
     */
    private ArrayList<DownHList> mItems = new ArrayList<>();
    private Activity mActivity;
    boolean rtl;

    public DownHListAdapter(Activity activity, ArrayList<DownHList> items, boolean rtl) {
        mActivity = activity;
        mItems = items;
        this.rtl = rtl;
    }

    /**
     * Returns null for any position at or past the end; a negative position still throws from
     * ArrayList.
     */
    public DownHList GetItem(int position) {
        if (position >= getItemCount())
            return null;
        return mItems.get(position);
    }

    /**
     * The position must be between 0 and the current size inclusive, or ArrayList throws.
     */
    public void add(int position, DownHList item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Clears first and then copies, so passing the adapter's own list leaves it empty.
     */
    public void ReBind(ArrayList<DownHList> items) {
        mItems.clear();
        mItems.addAll(items);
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

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {

        final DownHList mItem = mItems.get(position);

        ((Row1) view).page.setText(rtl ? UiUtils.NumberToFa(mItem.pageNumber) :
                UiUtils.NumberToEn(mItem.pageNumber));
        // The match ignores case, so "Page" and "PAGE" also get the fixed icon with 6 px padding;
        // type must not be null.
        if (mItem.type.equalsIgnoreCase("page")) {
            ((Row1) view).image.setImageResource(R.drawable.ic_bookmark_black);
            ((Row1) view).image.setPadding(6, 6, 6, 6);

        } else {
            // Type "n" takes one icon set and every other non-page type takes the other; in both
            // sets the color selects one of four drawables.
            if (mItem.type.equalsIgnoreCase("n"))
                switch (mItem.color) {
                    // Only "1" to "4" are matched; any other color sets no image in this call.
                    case "1":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_1);
                        break;
                    case "2":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_2);
                        break;
                    case "3":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_3);
                        break;
                    case "4":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_4);
                        break;
                }
            else
                switch (mItem.color) {
                    case "1":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_list_1);
                        break;
                    case "2":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_list_2);
                        break;
                    case "3":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_list_3);
                        break;
                    case "4":
                        ((Row1) view).image.setImageResource(R.drawable.highlite_list_4);
                        break;
                }
        }

        ((Row1) view).page.setOnClickListener(v -> EventBus.getDefault().post(new GoToPage(mItem.pageNumber)));
    }

    /**
     * Always 0, so onCreateViewHolder always takes its default branch.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // The only branch is default, so every view type inflates the same row layout.
        switch (viewType) {
            default:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.down_h_lite, viewGroup, false);

                return new Row1(itemView);
        }
    }

    //region ViewHoldersClass

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binding casts every holder to this class, which works because onCreateViewHolder only
     * creates Row1.
     */
    public class Row1 extends ViewHolder {
        protected TextViewEx page;
        protected ImageViewEx image;

        public Row1(View v) {
            super(v);
            page = v.findViewById(R.id.text);
            image = v.findViewById(R.id.img);
        }
    }

}
//endregion
