/*
 * Binds a list of shop books into RecyclerView rows, each showing a cover, name, publisher, price,
 * a PDF marker and an optional discount badge. The list passed to the constructor is held by
 * reference, so add, ReBind, Empty and setItem change the caller's list in place and then notify
 * the view. Screen width is read once in the constructor and used to indent the first row when
 * images are shown. Tapping any part of a row posts that row's BookInShop on the default EventBus.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

/**
 * Adapter of books shown in the shop
 */

public class ShopBookAdapter extends RecyclerView.Adapter<ShopBookAdapter.BookView> {

	private ParentActivity mActivity;
	private ArrayList<BookInShop> mItems = new ArrayList<>();
	/**
	 * Applied once per holder to the name, publisher and price texts.
	 */
	int textColor;
	/**
	 * When true, the first row gets extra start padding and every other row is reset to none.
	 */
	boolean hasImage;
	/**
	 * Stay 0 when no activity is given, which makes the first-row padding 0.
	 */
	private int height, width;

	public ShopBookAdapter(ParentActivity activity, ArrayList<BookInShop> items, int textColor, boolean hasImage) {
		super();
		this.mActivity = activity;
		this.mItems = items;
		this.textColor = textColor;
		this.hasImage = hasImage;

		DisplayMetrics dm = new DisplayMetrics();
		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			this.height = dm.heightPixels;
			this.width = dm.widthPixels;
		}
	}

	public void add(int position, BookInShop item) {
		mItems.add(position, item);
		notifyItemInserted(position);
	}

	public void add(BookInShop item) {
		mItems.add(item);
		notifyItemInserted(mItems.size() - 1);
	}

	public void ReBind(ArrayList<BookInShop> newVal) {
		mItems.clear();
		mItems.addAll(newVal);
		this.notifyDataSetChanged();
	}

	public void Empty() {
		mItems.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	/**
	 * Returns null for any position at or past the item count.
	 */
	public BookInShop getItem(int pos) {
		if (pos < getItemCount())
			return mItems.get(pos);
		return null;
	}

	/**
	 * Replaces the entry in place with a single change notification; positions at or past the
	 * count are ignored.
	 */
	public void setItem(int pos, BookInShop mObj) {
		if (pos < getItemCount()) {
			mItems.remove(pos);
			mItems.add(pos, mObj);
			this.notifyItemChanged(pos);
		}
	}

	public class BookView extends RecyclerView.ViewHolder {
		TextViewEx name, publisher, author, price, discount_b, discount;
		protected BookImageViewEx img;
		View mRoot;
		ImageViewEx pdf;

		public BookView(View v) {
			super(v);
			mRoot = v;
			name = v.findViewById(R.id.list_name);
			discount_b = v.findViewById(R.id.discount_b);
			discount = v.findViewById(R.id.discount);

			discount.setTypeface(UiUtils.getBoldTypeface(mActivity));
			publisher = v.findViewById(R.id.list_publisher);
			price = v.findViewById(R.id.list_author);
			pdf = v.findViewById(R.id.pdf_icon);
			img = v.findViewById(R.id.list_pic);
			name.setTextColor(textColor);
			publisher.setTextColor(textColor);
			price.setTextColor(textColor);
			price.setGravity(Gravity.CENTER);
		}
	}

	@Override
	public void onBindViewHolder(BookView view, int position) {
		if (hasImage) {
			// Example: a width of 1080 px and a book_shop_padding of 10 give 108 px. Only row 0
			// gets it, on the right in RTL languages and on the left otherwise; other rows are
			// reset because holders are recycled.
			int pad = width / mActivity.getResources().getInteger(R.integer.book_shop_padding);
			if (position == 0) {
				if (UiUtils.isRTLLang(mActivity)) {
					view.mRoot.setPadding(0, 0, pad, 0);
				} else
					view.mRoot.setPadding(pad, 0, 0, 0);
			} else
				view.mRoot.setPadding(0, 0, 0, 0);
		}
		final BookInShop item = mItems.get(position);
		UiUtils.loadImage(mActivity, view.img, item.getImage());

		if (item.isPDF()) {
			view.pdf.setVisibility(View.VISIBLE);
		} else {
			view.pdf.setVisibility(View.GONE);
		}
		view.name.setText(item.getName());
		view.publisher.setText(item.getPublisher().getTitle());
		// Compares the price as text, so only the exact strings "0" and "0.0" (any case) show the
		// free label; anything else is shown with its unit after number conversion.
		if (item.getPrice().equalsIgnoreCase("0.0") || item.getPrice().equalsIgnoreCase("0"))
			view.price.setText(mActivity.getResources().getString(R.string.shop_free));
		else {
			view.price.setText(
				UiUtils.convertNumbers(mActivity, item.getPrice() + " " + item.getPriceUnit()));
		}
		// The whole row posts its item, and the child views below forward their clicks here so
		// every tap takes the same path.
		view.mRoot.setOnClickListener(v -> EventBus.getDefault().post(item));
		view.img.setOnClickListener(v -> view.mRoot.performClick());
		view.name.setOnClickListener(v -> view.mRoot.performClick());
		view.publisher.setOnClickListener(v -> view.mRoot.performClick());
		view.price.setOnClickListener(v -> view.mRoot.performClick());
		if (item.getDiscount() > 0) {
			// The cast drops the fraction, e.g. a discount of 12.5 shows "% 12" followed by a
			// newline and the discount label.
			view.discount.setText(UiUtils.convertNumbers(mActivity,
				"% " + (int) (item.getDiscount()) + "\n" + mActivity.getResources()
					.getString(R.string.discount)));
			view.discount.setVisibility(View.VISIBLE);
			view.discount_b.setVisibility(View.VISIBLE);
			// Color.parseColor throws IllegalArgumentException if the discount colour string
			// cannot be parsed; the back badge gets the same colour passed through getDrakerColor
			// with 20.
			view.discount.setBackgroundTintList(
				ColorStateList.valueOf(Color.parseColor(item.getDiscountColor())));
			view.discount_b.setBackgroundTintList(
				ColorStateList.valueOf(UiUtils.getDrakerColor(item.getDiscountColor(), 20)));
		} else {
			// Both badges must be hidden explicitly, or a recycled row would keep a previous
			// book's discount.
			view.discount.setVisibility(View.GONE);
			view.discount_b.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so one view type is enough.
		return 0;
	}

	@NonNull
	@Override
	public BookView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext())
			.inflate(R.layout.book_in_shop_item, viewGroup, false);
		return new BookView(v);
	}
}
