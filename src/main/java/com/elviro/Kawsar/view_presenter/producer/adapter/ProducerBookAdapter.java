/*
 * Shows a list of shop books in a RecyclerView and reports taps on a row as events. Each row binds
 * the cover image, a PDF badge, the name and a whole-number price with its unit. Any tap on the
 * row or on its image, name, publisher or price view posts that row's BookInShop on the default
 * EventBus. The backing list is the caller's own ArrayList, kept by reference, and each mutator
 * changes it and then sends the matching RecyclerView notification so the rows redraw.
 */
package com.elviro.Kawsar.view_presenter.producer.adapter;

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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ProducerBookAdapter
        extends RecyclerView.Adapter<ProducerBookAdapter.BookView> {
    /**
     * Held by reference, so a caller that keeps this list sees every add, replace and clear made
     * here.
     */
    private ArrayList<BookInShop> mItems;
    int textColor;

    public class BookView extends RecyclerView.ViewHolder {
        View mRoot;
        TextViewEx name, publisher, author, price;
        protected BookImageViewEx img;
        ImageViewEx pdf;

        public BookView(View v) {
            super(v);
            mRoot = v;
            name = v.findViewById(R.id.list_name);
            publisher = v.findViewById(R.id.list_publisher);
            price = v.findViewById(R.id.list_author);
            pdf = v.findViewById(R.id.pdf_icon);
            img = v.findViewById(R.id.list_pic);

            // BookView is an inner class, so this reads the adapter's textColor at the moment the
            // holder is created; holders made earlier keep the color they were given.
            name.setTextColor(textColor);
            publisher.setTextColor(textColor);
            price.setTextColor(textColor);
        }
    }

    private ParentActivity mActivity;

    public ProducerBookAdapter(ParentActivity activity, ArrayList<BookInShop> mItems, int textColor) {
        mActivity = activity;
        this.mItems = mItems;
        this.textColor = textColor;
    }

    public void add(int position, BookInShop item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void add(BookInShop item) {
        mItems.add(item);
        // The new item is last, so after adding its position is the size minus one.
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Clears and refills the same list object rather than swapping in the argument, so the
     * reference shared with the caller stays the same one.
     */
    public void ReBind(ArrayList<BookInShop> items) {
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

    public BookInShop getItem(int pos) {
        // Positions at or past the end give null instead of an IndexOutOfBoundsException.
        if (pos < getItemCount())
            return mItems.get(pos);
        return null;
    }

    public void setItem(int pos, BookInShop mObj) {
        // Positions at or past the end are ignored; removing and then inserting at pos leaves the
        // other items where they were, and only that one row is redrawn.
        if (pos < getItemCount()) {
            mItems.remove(pos);
            mItems.add(pos, mObj);
            notifyItemChanged(pos);
        }
    }

    @Override
    public void onBindViewHolder(final BookView view, int position) {
        final BookInShop item = mItems.get(position);

        UiUtils.loadImage(mActivity, view.img, item.getImage());

        if (item.isPDF()) {
            view.pdf.setVisibility(View.VISIBLE);
        } else {
            view.pdf.setVisibility(View.GONE);
        }

        view.name.setText(item.getName());
        String price = item.getPrice();
        // drop the fractional part of the price
        int decBookPrice = price.lastIndexOf(".") + 1;
        // For "12500.00" the dot is at 5, so decBookPrice is 6, which is under the length 8, and
        // the price becomes "12500"; a price with no dot gives 0 and one ending in a dot gives its
        // length, and both are left unchanged.
        if (decBookPrice > 0 && decBookPrice < price.length() && item.getPrice().charAt(decBookPrice) > '\0') {
            price = price.substring(0, decBookPrice - 1);
        }
        view.price.setText(UiUtils.convertNumbers(mActivity, price) + " " + item.getPriceUnit());

        // The child views below forward their clicks here, so this one handler posts the item
        // whichever part of the row was tapped.
        view.mRoot.setOnClickListener(v -> {
            EventBus.getDefault().post(item);
        });

        view.img.setOnClickListener(v -> {
            view.mRoot.performClick();
        });

        view.name.setOnClickListener(v -> {
            view.mRoot.performClick();
        });

        view.publisher.setOnClickListener(v -> {
            view.mRoot.performClick();
        });

        view.price.setOnClickListener(v -> {
            view.mRoot.performClick();
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so onCreateViewHolder ignores its type argument.
        return 0;
    }

    @Override
    public BookView onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.book_in_shop_item, viewGroup, false);
        return new BookView(v);
    }

}
