/*
 * Builds the shortcut tiles of the library screen and sends a tap on a tile to a destination
 * chosen only by its position. Each tile shows the label of the matching item and an icon taken
 * from a fixed drawable array at the same index. Tile size comes from the screen width, which the
 * constructor reads once. Callers change the rows through add or ReBind, and these write into the
 * list the constructor was given.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.view_presenter.cats.CategoriesActivity;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.model.MyLibRow2;
import com.elviro.Kawsar.view_presenter.home.frag.publisherList.PublisherListFragment;

import java.util.ArrayList;

public class MyLibRow2ListAdapter extends RecyclerView.Adapter<MyLibRow2ListAdapter.ViewHolder> {
    /**
     * After construction this holds the caller's own list, not a copy, so add and ReBind change
     * that list as well.
     */
    private ArrayList<MyLibRow2.MyLibRowClass> mItems = new ArrayList<>();
    public boolean back = true;
    private Activity mActivity;

    /**
     * Indexed by adapter position, so icon i belongs to row i, and the order matches the cases of
     * the click switch below.
     */
    int[] images = {
            R.drawable.shop_cat,
            R.drawable.category_first,
            R.drawable.new_books,
            R.drawable.free_first,
            R.drawable.new_publisher_first,
            R.drawable.magazine_first
    };

    int height;
    int width;

    /**
     * Reads the full display size in pixels once; onBindViewHolder uses only the width, to size
     * each tile.
     */
    public MyLibRow2ListAdapter(Activity mActivity, ArrayList<MyLibRow2.MyLibRowClass> mItems) {
        this.mActivity = mActivity;
        this.mItems = mItems;
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.height = dm.heightPixels;
        this.width = dm.widthPixels;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    /**
     * Notifies only the inserted slot, so rows already bound are not rebound.
     */
    public void add(int position, MyLibRow2.MyLibRowClass item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Clears and refills the list in place, then tells the RecyclerView that every row may have
     * changed.
     */
    public void ReBind(ArrayList<MyLibRow2.MyLibRowClass> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {
        final MyLibRow2.MyLibRowClass mItem = mItems.get(position);
        view.name.setText(mItem.text);
        // The icon depends on the row's position, not on the item, so the rows have to stay in the
        // same order as the images array.
        view.icon.setImageResource(images[position]);

        // The resource value sets the column count: a value of 3 or more gives one column fewer,
        // and anything lower gives 2. For example, grid_item 4 gives 3 columns, so a 1080 px
        // screen makes each tile 360 px wide.
        int a = mActivity.getResources().getInteger(R.integer.grid_item);
        if ((a - 1) > 1) {
            a -= 1;
        } else {
            a = 2;
        }
        int w = width / a;
        // Height is 9/21 of the width, using integer division: 360 px wide gives 3240/21 = 154 px.
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(w, (w * 9) / 21);
        mLayoutParams.leftMargin = 20;
        mLayoutParams.rightMargin = 20;
        view.root.setLayoutParams(mLayoutParams);

        // The icon and the label pass their clicks on to the root, so a single handler serves the
        // whole tile.
        view.icon.setOnClickListener(v -> view.root.performClick());
        view.name.setOnClickListener(v -> view.root.performClick());

        view.root.setOnClickListener(v -> {
            // Switches on the position captured when this row was bound; positions with no case do
            // nothing.
            switch (position) {
                case 0:
                    ((HomeActivity) mActivity).goToShop();
                    break;
                case 1:
                    mActivity.startActivity(new Intent(mActivity, CategoriesActivity.class));
                    break;
                case 2:
                    String link = "https://bookstore.example/blog";
                    // ACTION_VIEW with a web URI lets the system pick an app that can open the
                    // page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    mActivity.startActivity(i);
                    break;
                case 3:
                    link = "https://webapi.bookstore.example/v1/documents?search=price:0";
                    // Passes the query URL and the tile's own label to the helper, which starts
                    // the listing screen.
                    ActivityManager.startActivity(mActivity, link, mItem.text);
                    break;
                case 4:
                    ((HomeActivity) mActivity).replaceFragmentMain(new PublisherListFragment());
                    break;
                case 5:
                    link = "https://webapi.bookstore.example/v1/documents?search=type.id:m5z4logm68ye30pv";
                    ActivityManager.startActivity(mActivity, link, mItem.text);
                    break;
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView;

        // attachToRoot is false because the RecyclerView attaches the row itself.
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_lib_row_2, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Looks up the three views once per inflated row, so rebinding does no new findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextViewEx name;
        protected ImageViewEx icon;
        protected RelativeLayout root;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_on_image);
            icon = itemView.findViewById(R.id.item_icon);
            root = itemView.findViewById(R.id.root);
        }
    }
}
