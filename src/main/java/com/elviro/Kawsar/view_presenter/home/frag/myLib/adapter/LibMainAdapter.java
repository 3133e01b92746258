/*
 * Builds the library home screen's vertical list from a mixed Object list, showing each entry as
 * one of three row kinds picked by its runtime class. A MyLib becomes a center-snapping horizontal
 * carousel of recently seen books with shortcut icons. A ShopSuperModel becomes a titled
 * horizontal book strip. A MyLibRow2 becomes a category strip. getItemViewType maps the class to a
 * type constant, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * casts the holder back to that subclass, so these three must stay in step. Later loads go through
 * add(ArrayList), which keeps at most the first three rows and collapses neighbouring shop rows
 * that share a title.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.CenterZoomLayoutManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.helper.MyLib;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.model.MyLibRow2;
import com.elviro.Kawsar.view_presenter.home.frag.note.NoteFragment;
import com.elviro.Kawsar.view_presenter.home.frag.shop.adapter.ShopBookAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;
import com.elviro.Kawsar.view_presenter.search_books.SearchBookActivity;

import java.util.ArrayList;

public class LibMainAdapter extends RecyclerView.Adapter<LibMainAdapter.ViewHolder> {

    /**
     * Type constants returned by getItemViewType and matched in onCreateViewHolder; a type outside
     * these three gets a null holder there.
     */
    private final int TypeLastInLib = 1;
    private final int TypeShoping = 2;
    private final int Row2 = 3;
    /**
     * Screen size in pixels, read once in the constructor; both stay 0 when the activity is null.
     */
    int height, width;
    /**
     * Replaced on every bind of a MyLib row, so they only refer to the carousel bound most
     * recently.
     */
    LinearLayoutManager layoutManager;
    MyLibListAdapter mAdapter;
    private ArrayList<Object> mItems = new ArrayList<>();
    private ParentActivity mActivity;
    /**
     * Top padding applied only to the MyLib row.
     */
    int paddingTop;

    public LibMainAdapter(ParentActivity mActivity, ArrayList<Object> objects, int paddingTop) {
        this.mActivity = mActivity;
        // Copies the elements into the adapter's own list, so later edits to the caller's list are
        // not seen here.
        this.mItems.addAll(objects);
        this.paddingTop = paddingTop;
        //create dm to get height and width of main screen
        DisplayMetrics dm = new DisplayMetrics();

        if (mActivity != null) {

            //fill dm from windows
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            //keep height and width in variable
            height = dm.heightPixels;
            width = dm.widthPixels;
        }

    }

    /**
     * pos must lie between 0 and the current size, or ArrayList.add throws.
     */
    public void add(int pos, Object item) {
        mItems.add(pos, item);
        notifyItemInserted(pos);
    }

    public void add(Object p) {
        mItems.add(p);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Picks one of three merge rules from the current size and the class of the batch's first
     * element.
     */
    public void add(ArrayList<Object> result) {
        // Empty adapter: append the whole batch, e.g. 4 results give an insert range starting at 0
        // with count 4.
        if (this.mItems.size() == 0) {
            int last = this.mItems.size();
            this.mItems.addAll(result);
            notifyItemRangeInserted(last, this.mItems.size());
        } else if (result.get(0) instanceof MyLib) {
            int last = this.mItems.size();
            while (this.mItems.size() > 3)
            {
                this.mItems.remove(this.mItems.size() - 1);
            }
            int kept = this.mItems.size();
            notifyItemRangeRemoved(kept, last - kept);
            for (int i = 0; i < result.size(); i++) {

                if (!(result.get(i) instanceof MyLib)) {
                    if (!(result.get(i) instanceof MyLibRow2)) {
                        this.mItems.add(result.get(i));
                    }
                }
            }

            // remove consecutive shop rows with the same title
            int i = 0;
            // i only advances when nothing was removed, so a run such as A, a, A (titles compared
            // ignoring case) collapses to one row; the scan covers the kept rows as well as the
            // new ones.
            while (i < this.mItems.size() - 1) {
                if (this.mItems.get(i) instanceof ShopSuperModel) {
                    if (this.mItems.get(i + 1) instanceof ShopSuperModel) {

                        if (((ShopSuperModel) this.mItems.get(i)).getTitle().equalsIgnoreCase(((ShopSuperModel) mItems.get(i + 1)).getTitle())) {
                            this.mItems.remove(i + 1);
                        } else {
                            i++;
                        }
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }

            // Reports the rows now past the kept three, e.g. kept 3 and a final size of 5 gives
            // insert (3, 2).
            notifyItemRangeInserted(kept, this.mItems.size() - kept);
        } else {
            // Any other batch is merged only while fewer than three rows are held. Only
            // ShopSuperModel entries are taken, and only until the list reaches five rows. With
            // three or more rows held, the batch is dropped.
            if (this.mItems.size() < 3) {
                int last = this.mItems.size();

                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i) instanceof ShopSuperModel) {
                        if (this.mItems.size() < 5) {
                            this.mItems.add(result.get(i));
                        }
                    }
                }

                // remove consecutive shop rows with the same title
                int i = 0;
                while (i < this.mItems.size() - 1) {
                    if (this.mItems.get(i) instanceof ShopSuperModel) {
                        if (this.mItems.get(i + 1) instanceof ShopSuperModel) {

                            if (((ShopSuperModel) this.mItems.get(i)).getTitle().equalsIgnoreCase(((ShopSuperModel) mItems.get(i + 1)).getTitle())) {
                                this.mItems.remove(i + 1);
                            } else {
                                i++;
                            }
                        } else {
                            i++;
                        }
                    } else {
                        i++;
                    }
                }

                notifyItemRangeInserted(last, this.mItems.size() - last);
            }
        }
    }

    public void clear() {
        if (mItems != null) {
            mItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents and redraws every row; no per-item change events are sent.
     */
    public void ReBind(ArrayList<Object> p) {
        mItems.clear();
        mItems.addAll(p);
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
     * An index past the end gives null; a negative index still throws.
     */
    public Object getItem(int index) {
        if (index < getItemCount()) {
            return mItems.get(index);
        }
        return null;
    }

    /**
     * Swaps the item in place and redraws only that row; an index past the end is ignored.
     */
    public void setItem(int index, Object item) {
        if (index < getItemCount()) {

            mItems.remove(index);
            mItems.add(index, item);
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder view, int pos) {
        Object item = mItems.get(pos);
        // Each bind of the MyLib row builds a new layout manager, inner adapter and snap helper
        // for its carousel.
        if (item instanceof MyLib) {
            view.itemView.setPadding(0,paddingTop,0,0);

            // The third constructor argument is false for right-to-left languages and true
            // otherwise.
            if (UiUtils.isRTLLang(mActivity)) {
                layoutManager = new CenterZoomLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            } else {
                layoutManager = new CenterZoomLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true);
            }
            ((LibMainAdapter.LastLib)view).mList.setLayoutManager(layoutManager);
            ((LibMainAdapter.LastLib)view).mList.setHasFixedSize(true);

            mAdapter = new MyLibListAdapter(mActivity, ((MyLib) item).mLastSeenInLibs);
            ((LastLib)view).mList.setAdapter(mAdapter);

            //SnapHelper adds a center snapping effect to the recycler view
            SnapHelper snapHelper2 = new LinearSnapHelper();
            ((LastLib)view).mList.setOnFlingListener(null);
            snapHelper2.attachToRecyclerView(((LibMainAdapter.LastLib)view).mList);

            // The empty-state text shows only when there are no recently seen books.
            if (((MyLib) item).mLastSeenInLibs.size() < 1) {
                ((LastLib)view).emptyText.setVisibility(View.VISIBLE);
            } else {
                ((LastLib)view).emptyText.setVisibility(View.GONE);
            }

            ((LastLib)view).related.setOnClickListener(v -> {
                // Opens a fixed related-books query, titled with the localized "related" string.
                String link = "https://webapi.example/v1/documents/users/related?search=related:0&orderBy=title&sortedBy=desc";
                ActivityManager.startActivity(mActivity, link, mActivity.getString(R.string.related));
            });

            ((LastLib)view).notes.setOnClickListener(v -> {
                // The notes and search shortcuts both start their screen with the boolean extra
                // "miz" set to true.
                Intent intent = new Intent(mActivity, NoteFragment.class);
                intent.putExtra("miz", true);
                mActivity.startActivity(intent);
            });

            ((LastLib)view).search.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, SearchBookActivity.class);
                intent.putExtra("miz", true);
                mActivity.startActivity(intent);
            });

        } else if (item instanceof ShopSuperModel) {

            createBookList((BookListView) view, (ShopSuperModel) item);

        } else if (item instanceof MyLibRow2) {

            createCatList((Row2) view, (MyLibRow2) item);

        }
    }

    /**
     * Fills one shop strip: title, colours, header image and a horizontal list of its BookInShop
     * items.
     */
    private void createBookList(BookListView sliderView, ShopSuperModel shopSuperModel) {

        sliderView.title.setVisibility(View.VISIBLE);
        sliderView.more.setVisibility(View.VISIBLE);
        // -1 is opaque white as an ARGB int. It stays the title colour unless the model colour is
        // 0, in which case the theme's primaryTextColor is used.
        int color = -1;

        if (shopSuperModel.getColor() == 0) {
            TypedValue typedValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.primaryTextColor, typedValue, true);
            color = typedValue.data;
        }

        sliderView.title.setTextColor(color);

        // A coloured strip (colour != 0) gets a white title and a white "more" icon; an uncoloured
        // one gets the theme text colour and a colorPrimary icon, unless the theme colour itself
        // resolves to white.
        if (color == -1) {
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_IN);
        } else {
            sliderView.more.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        // A model colour of 0 is fully transparent, so uncoloured strips show whatever is behind
        // them.
        sliderView.background.setBackgroundColor(shopSuperModel.getColor());

        // A missing title and the literal text "null" both leave the title blank.
        if (shopSuperModel.getTitle() != null && !shopSuperModel.getTitle().equalsIgnoreCase("null")) {
            sliderView.title.setText(shopSuperModel.getTitle());
        } else {
            sliderView.title.setText("");
        }

        sliderView.more.setOnClickListener(v -> {
            // The "more" button only acts when the host is a HomeActivity.
            if (mActivity instanceof HomeActivity) {
                ActivityManager.startActivity(mActivity, shopSuperModel.getLink(), shopSuperModel.getTitle());
            }
        });

        UiUtils.loadImageSq(mActivity, sliderView.img, shopSuperModel.getImage());

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        sliderView.list.setLayoutManager(layoutManager);
        ArrayList<BookInShop> list = new ArrayList<>();
        // Entries of any other class are skipped.
        for (Object o : shopSuperModel.getItems()) {
            if (o instanceof BookInShop) {
                list.add((BookInShop) o);
            }
        }

        // The last argument is true only when the strip has a non-empty image string; getImage()
        // must not be null.
        ShopBookAdapter adapter = new ShopBookAdapter(mActivity, list, color, shopSuperModel.getImage().length() > 0);
        sliderView.list.setAdapter(adapter);

    }

    /**
     * Category rows get a plain horizontal list with no snapping.
     */
    private void createCatList(Row2 sliderView, MyLibRow2 catItem) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        sliderView.list.setLayoutManager(layoutManager);


        MyLibRow2ListAdapter adapter = new MyLibRow2ListAdapter(mActivity, catItem.items);
        sliderView.list.setAdapter(adapter);

    }


    @Override
    public int getItemViewType(int position) {
        Object o = mItems.get(position);
        if (o instanceof MyLib) {
            return TypeLastInLib;
        } else if (o instanceof MyLibRow2) {
            // Every class other than MyLib and MyLibRow2 maps to the shop type. onBindViewHolder
            // only fills it when the item is a ShopSuperModel, so other classes get an unfilled
            // strip.
            return Row2;
        } else {
            return TypeShoping;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView;
        if (type == TypeLastInLib) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lib_main_adapter_first_row, viewGroup, false);
            return new LibMainAdapter.LastLib(itemView);
        } else if (type == TypeShoping) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.shop_list_vertical_list, viewGroup, false);
            return new LibMainAdapter.BookListView(itemView);
        } else if (type == Row2) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.shop_list_row2, viewGroup, false);
            return new LibMainAdapter.Row2(itemView);
        }

        // Only reached for a type not produced by getItemViewType.
        return null;
    }

    /**
     * Common base so the adapter can hold all three row holders under one type.
     */
    public class ViewHolder extends
            RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Holder for the MyLib row: the carousel, its empty-state text and the related, notes and
     * search icons.
     */
    public class LastLib extends ViewHolder {
        protected RecyclerView mList;
        protected LinearLayout linner;
        protected TextViewEx emptyText;
        protected ImageView related, notes, search;

        public LastLib(View v) {
            super(v);
            mList = (RecyclerView) v.findViewById(R.id.vertical_list);
            linner = (LinearLayout) v.findViewById(R.id.linner);

            emptyText = (TextViewEx) v.findViewById(R.id.empty_text);
            related = (ImageView) v.findViewById(R.id.related);
            notes = (ImageView) v.findViewById(R.id.note);
            search = (ImageView) v.findViewById(R.id.search);
        }
    }

    /**
     * Holder for a shop strip, whose views are filled by createBookList.
     */
    public class BookListView extends ViewHolder {
        ImageViewEx more, img;
        LinearLayout background;
        TextViewEx title;
        RecyclerView list;

        public BookListView(View v) {
            super(v);

            background = (LinearLayout) v.findViewById(R.id.vertical_background);
            title = (TextViewEx) v.findViewById(R.id.vertical_text);
            more = (ImageViewEx) v.findViewById(R.id.list_more);
            list = (RecyclerView) v.findViewById(R.id.vertical_list);
            img = (ImageViewEx) v.findViewById(R.id.img);
        }
    }

    /**
     * Holder for a category row, holding just its horizontal list.
     */
    public class Row2 extends ViewHolder {

        RecyclerView list;

        public Row2(View v) {
            super(v);
            list = (RecyclerView) v.findViewById(R.id.vertical_list);
        }
    }

}
