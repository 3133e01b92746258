/*
 * Shows author, publisher and producer entries from search results as image-and-name cells whose
 * widths are derived from the screen width read at construction. With gridItem above 1 the screen
 * width is split across that many cells, otherwise each cell is a fixed 124dp wide. When hasImage
 * is set, the first cell gets extra padding on its end side, which depends on whether the language
 * reads right to left. A tap on any part of a cell builds an API address from the item's documents
 * link and ID and opens it through ActivityManager. Like the other adapter, this one keeps and
 * changes the caller's list object.
 */
package com.elviro.Kawsar.view_presenter.search.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.SquareInSearch;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.UiUtils;

import java.util.ArrayList;

public class SquareListAdapter extends RecyclerView.Adapter<SquareListAdapter.BookView> {

    private ArrayList<SquareInSearch> mItems = new ArrayList<>();
    private ParentActivity mActivity;
    /**
     * Applied to each cell's name when its holder is created, so changing the field later affects
     * only holders created after that.
     */
    int textColor;
    /**
     * Turns on the first-cell padding step in onBindViewHolder.
     */
    boolean hasImage;
    /**
     * Number of cells the screen width is split into; a value of 1 selects the fixed 124dp width
     * instead.
     */
    int gridItem;
    /**
     * Screen width in pixels, read once at construction; it stays 0 when the activity is null.
     */
    private int width;
    private int height;

    public SquareListAdapter(ParentActivity activity, ArrayList<SquareInSearch> dataArgs, int textColor, boolean hasImage) {
        mActivity = activity;
        mItems = dataArgs;
        this.textColor = textColor;
        this.hasImage = hasImage;
        DisplayMetrics dm = new DisplayMetrics();
        if (activity != null) {
            // The display is measured only here, so a later rotation or resize is not reflected in
            // the cell widths.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
        }
        // This constructor always uses the fixed-width mode.
        gridItem = 1;
    }

    public SquareListAdapter(ParentActivity activity, ArrayList<SquareInSearch> dataArgs, int textColor, boolean hasImage, int gridItem) {
        mActivity = activity;
        mItems = dataArgs;
        this.textColor = textColor;
        this.hasImage = hasImage;
        DisplayMetrics dm = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
        }
        this.gridItem = gridItem;
    }

    public void add(int position, SquareInSearch item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void add(SquareInSearch item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    public void add(ArrayList<SquareInSearch> items) {
        // Appending a whole batch triggers a full refresh rather than a per-range insert
        // notification.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void ReBind(ArrayList<SquareInSearch> dataArgs) {
        // dataArgs must not be the list held here, because clear empties it before addAll copies
        // from it.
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

    public SquareInSearch getItem(int pos) {
        // Returns null for positions at or past the end.
        if (pos < getItemCount())
            return mItems.get(pos);
        else return null;
    }

    public void setItem(int pos, SquareInSearch mObj) {
        if (pos < getItemCount()) {
            // Remove then insert replaces the item in place and keeps later indexes unchanged.
            mItems.remove(pos);
            mItems.add(pos, mObj);
            notifyItemChanged(pos);
        }
    }

    @NonNull
    @Override
    public BookView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_square_search_item, viewGroup, false);
        return new BookView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookView view, final int position) {
        if (hasImage) {
            // The padding is the screen width divided by an integer resource, so if that resource
            // were 10, a 1080px screen would give 108px.
            int w = width / mActivity.getResources().getInteger(R.integer.book_shop_padding);
            if (position == 0) {
                // Left-to-right layouts pad on the right and right-to-left layouts pad on the
                // left, so the gap always sits after the first cell in reading order.
                if (!UiUtils.isRTLLang(mActivity))
                    view.mRoot.setPadding(0, 0, w, 0);
                else
                    view.mRoot.setPadding(w, 0, 0, 0);
            } else {
                // Holders are recycled, so padding has to be cleared here, or a holder that once
                // showed position 0 would keep its gap at another position.
                view.mRoot.setPadding(0, 0, 0, 0);
            }
        }

        if (gridItem > 1) {
            // Each cell's width is the screen width divided by gridItem, minus gridItem times 5dp;
            // with a 1080px screen, 3 cells and a 5dp value of 15px, that gives 360 - 45 = 315px.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((width / gridItem) - (gridItem * UiUtils.dpToPx(mActivity, 5)), ViewGroup.LayoutParams.WRAP_CONTENT);
            view.mRoot.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiUtils.dpToPx(mActivity, 124), ViewGroup.LayoutParams.WRAP_CONTENT);
            view.mRoot.setLayoutParams(layoutParams);
        }
        final SquareInSearch item = mItems.get(position);
        UiUtils.loadImageSqPh(mActivity, view.img, item.getImage());
        view.name.setText(UiUtils.convertNumbers(mActivity, item.getName()));
        view.mRoot.setOnClickListener(v -> {
            String link = "https://webapi.bookstore.example/v1";
            // The documents link is matched by substring, and "authors.id" is checked first, so a
            // link containing both markers goes to the authors path and anything matching neither
            // goes to producers.
            if (item.getDocumentsLink().contains("authors.id"))
                link += "/authors/" + item.getID();
            else if (item.getDocumentsLink().contains("publisher.id"))
                link += "/publishers/" + item.getID();
            else
                link += "/producers/" + item.getID();
            ActivityManager.startActivity(mActivity, link, item.getName());
        });
        // The image and the name both forward to the root so that all three run one handler.
        view.img.setOnClickListener(v -> view.mRoot.performClick());
        view.name.setOnClickListener(v -> view.mRoot.performClick());
    }


    public class BookView extends RecyclerView.ViewHolder {
        View mRoot;
        TextViewEx name;
        protected ImageView img;

        public BookView(View v) {
            super(v);
            mRoot = v;
            this.name = v.findViewById(R.id.list_name);
            this.img = v.findViewById(R.id.list_pic);
            // The holder belongs to this adapter instance, so it can read the adapter's textColor
            // directly.
            name.setTextColor(textColor);
        }
    }
}
