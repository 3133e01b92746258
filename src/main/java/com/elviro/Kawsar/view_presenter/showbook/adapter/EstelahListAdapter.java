/*
 * Shows items as cards with a domain, a title and HTML content, with numbers converted by UiUtils.
 * Each card is sized from the screen: two thirds of its width and a quarter of its height. Tapping
 * any of the three texts opens the item's Code as a URI with ACTION_VIEW, but only when Code is
 * not empty. The first and last cards get a larger outer margin so the list can rest with one of
 * them centred.
 */
package com.elviro.Kawsar.view_presenter.showbook.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.model.EstelahItem;

import java.util.ArrayList;

//region _________________________________ WIKI
public class EstelahListAdapter extends RecyclerView.Adapter<EstelahListAdapter.ViewHolder> {

    /**
     * The initial list is replaced in the constructor by the caller's own list, so changes made
     * here also show up in that list.
     */
    private ArrayList<EstelahItem> mItems = new ArrayList<>();
    private Activity mActivity;
    /**
     * Screen size in pixels, read once when the adapter is built.
     */
    private int height, width;

    public void add(int position, EstelahItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void ReBind(ArrayList<EstelahItem> items) {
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

    public EstelahListAdapter(Activity activity, ArrayList<EstelahItem> items) {
        mActivity = activity;
        mItems = items;
        DisplayMetrics dm = new DisplayMetrics();
        // Measures the default display of the activity's window; card sizes in onBindViewHolder
        // depend on these values.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {
        final EstelahItem mItem = mItems.get(position);
        ((PreSearch) view).domain.setText(mActivity.getResources().getString(R.string.domain) + ": " + UiUtils.convertNumbers(mActivity, mItem.Domain));
        ((PreSearch) view).title.setText(mActivity.getResources().getString(R.string.title) + ": " + UiUtils.convertNumbers(mActivity, mItem.Title));
        ((PreSearch) view).content.setText(Html.fromHtml(UiUtils.convertNumbers(mActivity, mItem.Content)));
        View.OnClickListener mClick = v -> {
            // An empty Code makes the tap do nothing; Code must not be null.
            if (mItem.Code.length() > 0) {
                String     url = mItem.Code;
                Intent     i   = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mActivity.startActivity(i);
            }
        };
        ((PreSearch) view).domain.setOnClickListener(mClick);
        ((PreSearch) view).title.setOnClickListener(mClick);
        ((PreSearch) view).content.setOnClickListener(mClick);
        // On a 1080 px wide screen a card is 720 px wide; the first card gets a 180 px left
        // margin, and 180 + 720 + 180 = 1080 centres it.
        final FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(width * 2 / 3, height / 4);
        // With a single item, position 0 is also the last one, so this branch wins and only the
        // left margin is widened.
        if (position == 0) {
            mLayoutParams.leftMargin = width / 6;
            mLayoutParams.rightMargin = UiUtils.dpToPx(mActivity, 10);
            mLayoutParams.topMargin = mLayoutParams.bottomMargin = UiUtils.dpToPx(mActivity, 10);
        } else if (position == mItems.size() - 1) {
            mLayoutParams.leftMargin = UiUtils.dpToPx(mActivity, 10);
            // Mirrors the first card: the right margin is widened instead of the left.
            mLayoutParams.rightMargin = width / 6;
            mLayoutParams.topMargin = mLayoutParams.bottomMargin = UiUtils.dpToPx(mActivity, 10);
        } else {
            // Middle cards get an even 10 dp on every side.
            mLayoutParams.leftMargin = UiUtils.dpToPx(mActivity, 10);
            mLayoutParams.rightMargin = UiUtils.dpToPx(mActivity, 10);
            mLayoutParams.topMargin = mLayoutParams.bottomMargin = UiUtils.dpToPx(mActivity, 10);
        }
        ((PreSearch) view).mRoot.setLayoutParams(mLayoutParams);
    }

    /**
     * Always 1, so onCreateViewHolder always takes its inflating branch and never reaches the null
     * return.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.estelah_item, viewGroup, false);

            return new PreSearch(itemView);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binding casts every holder to this class and replaces mRoot's layout params on each bind.
     */
    public class PreSearch extends ViewHolder {
        TextViewEx domain;
        protected TextViewEx title, content;
        ScrollView scrool;
        View mRoot;

        PreSearch(View v) {
            super(v);
            mRoot = v;
            domain = v.findViewById(R.id.domain);
            title = v.findViewById(R.id.title);
            content = v.findViewById(R.id.content);
            scrool = v.findViewById(R.id.scrool);
        }
    }
}
//endregion
