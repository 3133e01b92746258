/*
 * Binds BookInShop items to grid cells showing cover, PDF badge, name, publisher, price or a free
 * label, and an optional discount badge. A tap anywhere in a cell posts that item on EventBus, and
 * the hosting activity turns it into a book-detail request. Binding the last position calls the
 * OnBottomReachedListener, which the fragment uses to load the next page. The list given to the
 * constructor becomes the backing list, and addAll appends to it.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.BookImageViewEx;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace.OnBottomReachedListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MoreBooksAdapter extends RecyclerView.Adapter<MoreBooksAdapter.BookView> {
    private ParentActivity mActivity;
    /**
     * The constructor replaces this initial list with the caller's list.
     */
    private ArrayList<BookInShop> mItems = new ArrayList<>();
    private OnBottomReachedListener onBottomReachedListener;

    public MoreBooksAdapter(ParentActivity mActivity, ArrayList<BookInShop> mItems, OnBottomReachedListener onBottomReachedListener) {
        this.mActivity = mActivity;
        this.mItems = mItems;
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public void add(int position, BookInShop mObj) {
        this.mItems.add(position, mObj);
        notifyItemInserted(position);
    }

    public void add(BookInShop mObj) {
        this.mItems.add(mObj);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * A null existing or incoming list is treated as empty. Example: with 20 items, appending 10
     * notifies the range starting at 20 with size 10.
     */
    public void addAll(ArrayList<BookInShop> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        int lastIndex = mItems.size();
        if (list == null) {
            list = new ArrayList<>();
        }
        this.mItems.addAll(list);
        notifyItemRangeInserted(lastIndex, list.size());
    }

    /**
     * Replaces the contents in place and redraws every cell.
     */
    public void ReBind(ArrayList<BookInShop> list) {
        mItems.clear();
        mItems.addAll(list);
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
     * A position at or past the end returns null instead of throwing.
     */
    public BookInShop getItem(int position) {
        if (position < getItemCount()) {
            return mItems.get(position);
        }
        return null;
    }

    /**
     * An out-of-range position is ignored. Otherwise the item is swapped in place and only that
     * cell is redrawn.
     */
    public void setItem(int position, BookInShop mNote) {
        if (position < getItemCount()) {
            mItems.remove(position);
            mItems.add(position, mNote);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(BookView holder, int position) {
        final BookInShop mNote = mItems.get(position);

        UiUtils.loadImage(mActivity, holder.img, mNote.getImage());
        if (mNote.isPDF())
            holder.pdf.setVisibility(View.VISIBLE);
        else
            holder.pdf.setVisibility(View.GONE);
        holder.name.setText(mNote.getName());
        holder.publisher.setText(mNote.getPublisher().getTitle());
        String price = mNote.getPrice();
        // A trailing ".0" is dropped for display, so "12.0" shows as "12".
        if (mNote.getPrice().endsWith(".0"))
            price = price.substring(0,price.length() - 2);

        // The price is normalized with NumberToEn first, so "0", "0.0" and "0.00" all show the
        // free label.
        if (UiUtils.NumberToEn(mNote.getPrice()).equalsIgnoreCase("0.00") || UiUtils.NumberToEn(mNote.getPrice()).equalsIgnoreCase("0.0") || UiUtils.NumberToEn(mNote.getPrice()).equalsIgnoreCase("0"))
            holder.price.setText(mActivity.getResources().getString(R.string.shop_free));
        else
            holder.price.setText(UiUtils.convertNumbers(mActivity,price) + " " + mNote.getPriceUnit());

        // The bound item itself is the event, and each child forwards its click to the root so
        // every part of the cell acts the same.
        holder.mRoot.setOnClickListener(v -> EventBus.getDefault().post(mNote));

        holder.img.setOnClickListener(v -> holder.mRoot.performClick());
        holder.name.setOnClickListener(v -> holder.mRoot.performClick());
        holder.publisher.setOnClickListener(v -> holder.mRoot.performClick());
        holder.price.setOnClickListener(v -> holder.mRoot.performClick());

        // This fires every time the last position is bound, and the fragment then requests the
        // page in directLink.
        if (position == mItems.size() - 1 && onBottomReachedListener != null) {
            onBottomReachedListener.onBottomReached(position);
        }

        if (mNote.getDiscount() > 0) {
            // The discount is truncated to an int, so 15.7 shows as "% 15" above the discount
            // label.
            holder.discount.setText(UiUtils.convertNumbers(mActivity,"% " + (int)mNote.getDiscount() + "\n" + mActivity.getResources().getString(R.string.discount)));
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount_b.setVisibility(View.VISIBLE);
            holder.discount.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mNote.getDiscountColor())));
            // The back badge is tinted with getDrakerColor applied to the same color with 20, so
            // its shade is derived from the front badge's.
            holder.discount_b.setBackgroundTintList(ColorStateList.valueOf(UiUtils.getDrakerColor(mNote.getDiscountColor(), 20)));
        } else {
            holder.discount.setVisibility(View.GONE);
            holder.discount_b.setVisibility(View.GONE);
        }

    }

    /**
     * The holder is an inner class so its constructor can read mActivity for the bold discount
     * typeface.
     */
    public class BookView extends RecyclerView.ViewHolder {
        protected BookImageViewEx img;
        TextViewEx name;
        TextViewEx publisher;
        ImageViewEx pdf;
        TextViewEx author;
        TextViewEx price;
        TextViewEx discount;
        TextViewEx discount_b;

        View mRoot;

        public BookView(View v) {
            super(v);
            this.mRoot = v;
            discount_b = (TextViewEx) v.findViewById(R.id.discount_b);
            discount = (TextViewEx) v.findViewById(R.id.discount);
            discount.setTypeface(UiUtils.getBoldTypeface(mActivity));
            name = (TextViewEx) v.findViewById(R.id.list_name);
            publisher = (TextViewEx) v.findViewById(R.id.list_publisher);
            price = (TextViewEx) v.findViewById(R.id.list_author);
            pdf = (ImageViewEx) v.findViewById(R.id.pdf_icon);
            img = (BookImageViewEx) v.findViewById(R.id.list_pic);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout.
        return 0;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public BookView onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching lets the RecyclerView apply the item's
        // layout params and attach the view itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_in_more_books_item, parent, false);
        BookView vh = new BookView(rowView);
        return vh;
    }

}
