/*
 * Feeds a vertical RecyclerView of shop sections: each ShopSuperModel in the list becomes a
 * slider, a banner, a horizontal row of books or squares, or a single-book card. getItemViewType
 * maps a model's type (and, for book lists, its item count) to one of the int view types,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder calls a create
 * method that casts the holder back and fills it. Nested rows get a new horizontal
 * LinearLayoutManager and child adapter on every bind. The section list is held by reference and
 * changed through add, setItem, ReBind and Empty, each followed by the matching notify call.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookAuthor;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.model.view_model.SquareInSearch;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ImageItem;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;
import com.elviro.Kawsar.view_presenter.search.SearchActivity;
import com.elviro.Kawsar.view_presenter.search.adapter.SquareListAdapter;

import java.util.ArrayList;

public class ShopMainAdapter extends RecyclerView.Adapter<ShopMainAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; 0, which is
     * none of these, falls through to EmptyView.
     */
    private final int typeSlider = 1;
    private final int typeBanner = 2;
    private final int typeBooks = 3;
    private final int typeSquare = 4;
    private final int singleBook = 5;

    /**
     * Search word set only by the three-argument constructor; createBookList URL-encodes it inside
     * the "more" link.
     */
    private String word = "";


    /**
     * Replaced by the constructor's list, which is stored as is, not copied, so add, setItem,
     * ReBind and Empty also change the caller's list.
     */
    private ArrayList<ShopSuperModel> mItems = new ArrayList<>();
    private ParentActivity mActivity;
    private int height,width;

    /**
     * Screen size is read only when an activity is given; with null, height and width stay 0, so
     * createSlider's offset becomes 0.
     */
    public ShopMainAdapter(ParentActivity activity, ArrayList<ShopSuperModel> items) {
        mActivity = activity;
        mItems = items;
        DisplayMetrics dm = new DisplayMetrics();
        if(activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
        }
    }

    /**
     * Same as the two-argument constructor, plus the search word used when building "more" links.
     */
    public ShopMainAdapter(ParentActivity activity, ArrayList<ShopSuperModel> items , String word) {
        this.word = word;
        mActivity = activity;
        mItems = items;
        DisplayMetrics dm = new DisplayMetrics();
        if(activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
        }
    }

    /**
     * Inserts before position and notifies just that slot, so rows below shift without a full
     * rebind.
     */
    public void add(int position, ShopSuperModel item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends and notifies the new last index, size() - 1 after the add.
     */
    public void add(ShopSuperModel item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Copies the new sections into the existing list object instead of swapping the reference,
     * then redraws everything.
     */
    public void ReBind(ArrayList<ShopSuperModel> items) {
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

    /**
     * Returns null for any pos at or past the end instead of throwing.
     */
    public ShopSuperModel getItem(int pos) {
        if (pos < getItemCount())
            return mItems.get(pos);
        return null;
    }

    /**
     * Replaces the section in place and redraws only that row; positions past the end are ignored.
     */
    public void setItem(int pos, ShopSuperModel mObj) {
        if (pos < getItemCount()) {
            mItems.remove(pos);
            mItems.add(pos, mObj);
            notifyItemChanged(pos);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder view, int position) {

        // Guard against a null holder before any cast below.
        if (view == null)
            return;
        ShopSuperModel mItem = mItems.get(position);
        // The holder cast in each case must match what getItemViewType chose for the same
        // position, or the cast throws ClassCastException; notSupport has no case, so its
        // EmptyView is left as inflated.
        switch (mItem.getType()) {
            case slider:
                createSlider((SliderView) view, mItem);
                break;
            case slider2:
                createSlider2((SliderView) view, mItem);
                break;
            case banner:
                createBanner((BannerView) view, mItem);
                break;
            case squareList:
                createSquareList((BookListView) view, mItem);
                break;
            case bookList:
                // Same rule as getItemViewType: a null list or at most one item goes to the
                // single-book card, e.g. 1 item uses BookSingleView, 3 items use BookListView.
                if(mItems.get(position).getItems() == null || mItems.get(position).getItems().size() <= 1)
                    createSingleBook((BookSingleView) view, mItem);
                else
                    createBookList((BookListView) view, mItem);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both slider kinds share one holder type; the bind step tells them apart by the model
        // type again.
        switch (mItems.get(position).getType()) {
            case slider:
            case slider2:
                return typeSlider;
            case banner:
                return typeBanner;
            case squareList:
                return typeSquare;
            case bookList:
                // A book list is shown as one card when it has no list or only one entry, e.g.
                // size 1 returns 5, size 4 returns 3.
                if(mItems.get(position).getItems() == null || mItems.get(position).getItems().size() <= 1)
                    return singleBook; //Book Single View
                return typeBooks; // Book List
            case notSupport:
                return 0;
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        View itemView;
        ViewHolder viewHolder;
        // typeSquare and typeBooks inflate the same layout and holder; any other code, including
        // 0, gets an empty placeholder view.
        if(type==typeSlider) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_list_slider, viewGroup, false);
            viewHolder = new SliderView(itemView);
        } else if (type==typeBanner) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_list_banner, viewGroup, false);
            viewHolder = new BannerView(itemView);
        } else if (type==typeSquare) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_list_vertical_list, viewGroup, false);
            viewHolder = new BookListView(itemView);
        } else if (type==typeBooks) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_list_vertical_list, viewGroup, false);
            viewHolder = new BookListView(itemView);
        } else if (type==singleBook) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_list_single_book, viewGroup, false);
            viewHolder = new BookSingleView(itemView);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_view, viewGroup, false);
            viewHolder = new EmptyView(itemView);
        }
        return viewHolder;
    }


    private void createSlider(SliderView sliderView, ShopSuperModel shopSuperModel) {
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        // Keeps only ImageItem entries; other objects in the section are skipped.
        for(Object o : shopSuperModel.getItems()) {
            if(o instanceof ImageItem)
                imageItems.add((ImageItem) o);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        sliderView.mSlider.setLayoutManager(layoutManager);
        // PagerSnapHelper installs itself as the fling listener, and attaching a second one to the
        // same RecyclerView throws IllegalStateException, so a recycled holder that already has
        // one keeps it.
        if(sliderView.mSlider.getOnFlingListener() == null) {
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(sliderView.mSlider);
        }
        // A new adapter is made on each bind, so a recycled slider never shows the previous
        // section's images.
        ShopSliderAdapter shopBookAdapter = new ShopSliderAdapter(mActivity,imageItems);
        sliderView.mSlider.setAdapter(shopBookAdapter);
        // Jumps to the middle of the int range so the row can be scrolled both ways, with a left
        // offset of 5% of screen width, e.g. 1080 px wide gives 54 px.
        layoutManager.scrollToPositionWithOffset(Integer.MAX_VALUE / 2, width * 5 / 100);
    }
    /**
     * Same as createSlider but passes true to ShopSliderAdapter and leaves the row at its default
     * start position.
     */
    private void createSlider2(SliderView sliderView, ShopSuperModel shopSuperModel) {
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for(Object o : shopSuperModel.getItems()) {
            if(o instanceof ImageItem)
                imageItems.add((ImageItem) o);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        sliderView.mSlider.setLayoutManager(layoutManager);
        if(sliderView.mSlider.getOnFlingListener() == null) {
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(sliderView.mSlider);
        }
        ShopSliderAdapter shopBookAdapter = new ShopSliderAdapter(mActivity,imageItems,true);
        sliderView.mSlider.setAdapter(shopBookAdapter);
    }

    private void createBanner(BannerView sliderView, ShopSuperModel shopSuperModel) {
        // Only the first item is shown, and it must be an ImageItem or the cast throws.
        if(shopSuperModel.getItems().size() > 0)
            UiUtils.loadBannerImageCrop(mActivity,sliderView.img, ((ImageItem) shopSuperModel.getItems().get(0)).getImage());


        // Replaces the card's layout params on every bind to give it a 10 dp top and bottom margin
        // while filling the width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = layoutParams.topMargin = UiUtils.dpToPx(mActivity,10);
        sliderView.root.setLayoutParams(layoutParams);

        sliderView.img.setOnClickListener(v -> {
            // Reads item 0 when clicked. No items, or an empty or null dest, does nothing.
            if(shopSuperModel.getItems().size() > 0 && ((ImageItem) shopSuperModel.getItems().get(0)).getDest() != null && ((ImageItem) shopSuperModel.getItems().get(0)).getDest().length() > 0)
                ActivityManager.openBrowser(mActivity,((ImageItem) shopSuperModel.getItems().get(0)).getDest());
        });
    }

    private void createBookList(BookListView sliderView, ShopSuperModel shopSuperModel) {
        int color;
        // A color of 0 means the section has none, so the title uses the theme's primaryTextColor;
        // any set color means a colored background, so text goes white.
        if(shopSuperModel.getColor() == 0) { //Not Defined
            TypedValue typedValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.primaryTextColor, typedValue, true);
            color = typedValue.data;
        } else {
            color = Color.WHITE;
        }
        sliderView.title.setTextColor(color);

        // The more icon follows the same choice: white on colored sections, colorPrimary
        // otherwise.
        if(color == Color.WHITE)
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_IN);
        else
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        sliderView.more.setOnClickListener(v -> {
            String moreLink = shopSuperModel.getLink();
            // Occurrences of the search word in the link are swapped for their URL-encoded form,
            // e.g. "a b" becomes "a%20b", before the link is opened.
            if(moreLink.contains(word))
                moreLink = moreLink.replace(word, Uri.encode(word));

            ActivityManager.startActivity(mActivity, moreLink, shopSuperModel.getTitle());
        });

        // Applied as is; with color 0 this is fully transparent, so the theme background shows
        // through.
        sliderView.background.setBackgroundColor(shopSuperModel.getColor());
        // A missing title or the literal text "null" clears the title, so a recycled row never
        // keeps an old one.
        if( shopSuperModel.getTitle() != null  && !shopSuperModel.getTitle().equalsIgnoreCase("null"))
            sliderView.title.setText(shopSuperModel.getTitle());
        else
            sliderView.title.setText("");

        UiUtils.loadImageSq(mActivity,sliderView.img, shopSuperModel.getImage());

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        sliderView.list.setLayoutManager(layoutManager);

        ArrayList<BookInShop> books = new ArrayList<>();
        // Keeps only BookInShop entries for the child adapter.
        for(Object mItem : shopSuperModel.getItems()) {
            if(mItem instanceof BookInShop)
                books.add((BookInShop) mItem);
        }
        // The child adapter gets the text color and whether the section has a header image;
        // getImage() must not be null here.
        ShopBookAdapter shopBookAdapter = new ShopBookAdapter(mActivity,books , color, shopSuperModel.getImage().length() > 0 ? true : false);
        sliderView.list.setAdapter(shopBookAdapter);
    }

    /**
     * Also reached for a null or empty book list; then only the title, more button and background
     * are set and the book fields keep whatever the recycled holder last showed.
     */
    private void createSingleBook(BookSingleView sliderView, ShopSuperModel shopSuperModel) {
        int color;
        // Same color rule as createBookList, but here it is applied to the book fields, not the
        // title.
        if(shopSuperModel.getColor() == 0) { //Not Defined
            TypedValue typedValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.primaryTextColor, typedValue, true);
            color = typedValue.data;
        } else {
            color = Color.WHITE;
        }
        sliderView.title.setTextColor(Color.BLUE);

        if(color == Color.WHITE)
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_IN);
        else
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        sliderView.more.setOnClickListener(v -> {
            ActivityManager.startActivity(mActivity, shopSuperModel.getLink(), shopSuperModel.getTitle());
        });

        sliderView.background.setBackgroundColor(Color.YELLOW);
        if( shopSuperModel.getTitle() != null  && !shopSuperModel.getTitle().equalsIgnoreCase("null"))
            sliderView.title.setText(shopSuperModel.getTitle());
        else
            sliderView.title.setText("");

        // Book details are filled only for exactly one item, which must be a BookInShop.
        if(shopSuperModel.getItems() != null && shopSuperModel.getItems().size() == 1) {
            BookInShop bookDetail = (BookInShop) shopSuperModel.getItems().get(0);

            UiUtils.loadImage(mActivity,sliderView.img, bookDetail.getImage());

            sliderView.name.setTextColor(color);
            sliderView.publisher.setTextColor(color);
            sliderView.producer.setTextColor(color);
            sliderView.price.setTextColor(color);
            sliderView.bookAuthor.setTextColor(color);

            sliderView.name.setText(bookDetail.getName());
            // When publisher or producer is null, the text is cleared.
            if( bookDetail.getPublisher() != null)
                sliderView.publisher.setText(bookDetail.getPublisher().getTitle());
            else
                sliderView.publisher.setText("");
            if( bookDetail.getProducer() != null)
                sliderView.producer.setText(bookDetail.getProducer().getTitle());
            else
                sliderView.producer.setText("");
            // Price and unit are joined with a space before convertNumbers formats the digits.
            sliderView.price.setText(UiUtils.convertNumbers(mActivity,bookDetail.getPrice() + " " + bookDetail.getPriceUnit()));

            sliderView.img.setOnClickListener(v -> {
                // The host activity is passed as the second argument: as SearchActivity when it is
                // one, otherwise as CartIface when it implements that, else null.
                if(mActivity instanceof SearchActivity) {
                    mActivity.getBookDetail(bookDetail.getID(), (SearchActivity)mActivity);
                } else {
                    mActivity.getBookDetail(bookDetail.getID(), mActivity instanceof CartIface ? (CartIface) mActivity : null);
                }
            });

            String authors = "";
            // Joins author titles with commas and then trims the trailing comma, e.g. "A", "B"
            // gives "A,B," and then "A,B"; no authors gives an empty string.
            for(BookAuthor bookAuthor1 : bookDetail.getBookAuthors())
                authors += bookAuthor1.getTitle() + ",";
            if(authors.endsWith(","))
                authors = authors.substring(0, authors.length() - 1);
            sliderView.bookAuthor.setText(authors);

            // Name, publisher, producer and price forward taps to the cover image so one listener
            // handles opening the book.
            sliderView.name.setOnClickListener(v -> {
                sliderView.img.performClick();
            });
            sliderView.publisher.setOnClickListener(v -> {
                sliderView.img.performClick();
            });
            sliderView.producer.setOnClickListener(v -> {
                sliderView.img.performClick();
            });
            sliderView.price.setOnClickListener(v -> {
                sliderView.img.performClick();
            });

            //Discount
            if (bookDetail.getDiscount() > 0) {
                // The discount is cast to int, dropping any fraction, e.g. 15.7 shows as "% 15"
                // above the discount label.
                sliderView.discount.setText(UiUtils.convertNumbers(mActivity,"% "+ (int) bookDetail.getDiscount() + "\n" + mActivity.getResources().getString(R.string.discount)));
                sliderView.discount.setVisibility(View.VISIBLE);
                sliderView.discount_b.setVisibility(View.VISIBLE);
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
                // the second badge gets a tint from UiUtils.getDrakerColor of the same color
                // string with 20.
                sliderView.discount.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bookDetail.getDiscountColor())));
                sliderView.discount_b.setBackgroundTintList(ColorStateList.valueOf(UiUtils.getDrakerColor(bookDetail.getDiscountColor(),20)));
            } else {
                // Hidden explicitly so a recycled card from a discounted book does not keep its
                // badge.
                sliderView.discount.setVisibility(View.GONE);
                sliderView.discount_b.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors createBookList for SquareInSearch items, with the title run through convertNumbers
     * and the squares handed to SquareListAdapter.
     */
    private void createSquareList(BookListView sliderView, ShopSuperModel shopSuperModel) {
        int color;
        if (shopSuperModel.getColor() == 0) { //Not Defined
            TypedValue typedValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.primaryTextColor, typedValue, true);
            color = typedValue.data;
        } else {
            color = Color.WHITE;
        }
        sliderView.title.setTextColor(color);

        if (color == Color.WHITE)
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_IN);
        else
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // The more button navigates only when the host is HomeActivity; elsewhere tapping it does
        // nothing.
        sliderView.more.setOnClickListener(v -> {
            if(mActivity instanceof HomeActivity)
                ActivityManager.startActivity(mActivity, shopSuperModel.getLink(), shopSuperModel.getTitle());
        });

        sliderView.background.setBackgroundColor(shopSuperModel.getColor());
        if (shopSuperModel.getTitle() != null && !shopSuperModel.getTitle().equalsIgnoreCase("null"))
            sliderView.title.setText(UiUtils.convertNumbers(mActivity, shopSuperModel.getTitle()));
        else
            sliderView.title.setText("");

        UiUtils.loadImageSq(mActivity, sliderView.img, shopSuperModel.getImage());

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        sliderView.list.setLayoutManager(layoutManager);

        ArrayList<SquareInSearch> squares = new ArrayList<>();
        for (Object mItem : shopSuperModel.getItems()) {
            if (mItem instanceof SquareInSearch)
                squares.add((SquareInSearch) mItem);
        }
        // The child adapter gets the resolved text color and whether the section has a header
        // image; getImage() must not be null here.
        SquareListAdapter shopBookAdapter = new SquareListAdapter(mActivity, squares, color, shopSuperModel.getImage().length() > 0 ? true : false);
        sliderView.list.setAdapter(shopBookAdapter);
    }

    /**
     * Common base so the adapter can hold every section holder under one type and cast back in
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner, not static, like BookListView, BookSingleView and EmptyView, so each holds a
     * reference to its adapter.
     */
    public class SliderView extends ViewHolder {
        protected RecyclerView mSlider;

        public SliderView(View v) {
            super(v);
            mSlider = v.findViewById(R.id.slider);
        }
    }
    /**
     * Static because it needs nothing from the adapter; root is cast-free only because the
     * layout's card view is a ConstraintLayout.
     */
    public static class BannerView extends ViewHolder {
        ConstraintLayout root;
        ImageView img;

        public BannerView(View v) {
            super(v);
            root = v.findViewById(R.id.card);
            img = v.findViewById(R.id.img);
        }
    }
    /**
     * Shared by book rows and square rows, which inflate the same layout.
     */
    public class BookListView extends ViewHolder {
        LinearLayout background;
        TextViewEx title;
        ImageViewEx more;
        RecyclerView list;
        ImageViewEx img;
        public BookListView(View v) {
            super(v);
            background = v.findViewById(R.id.vertical_background);
            title = v.findViewById(R.id.vertical_text);
            more = v.findViewById(R.id.list_more);
            list = v.findViewById(R.id.vertical_list);
            img = v.findViewById(R.id.img);
        }
    }
    public class BookSingleView extends ViewHolder {
        LinearLayout background;
        TextViewEx title;
        ImageViewEx img;
        ImageViewEx more;

        TextViewEx name,bookAuthor,publisher,producer,price,discount_b,discount;

        /**
         * Needs the enclosing adapter's mActivity to set the bold typeface on the discount badge
         * once, at creation time.
         */
        public BookSingleView(View v) {
            super(v);
            background = v.findViewById(R.id.vertical_background);
            title = v.findViewById(R.id.vertical_text);
            img = v.findViewById(R.id.book_img);
            more = v.findViewById(R.id.list_more);

            name = v.findViewById(R.id.book_name);
            publisher = v.findViewById(R.id.book_publisher);
            producer = v.findViewById(R.id.book_producer);
            price = v.findViewById(R.id.book_price);
            bookAuthor = v.findViewById(R.id.book_author);
            discount_b = v.findViewById(R.id.discount_b);
            discount = v.findViewById(R.id.discount);
            discount.setTypeface(UiUtils.getBoldTypeface(mActivity));
        }
    }
    /**
     * Placeholder holder for unsupported or unknown types; it binds nothing.
     */
    public class EmptyView extends ViewHolder {
        public EmptyView(View v) {
            super(v);
        }
    }
}
