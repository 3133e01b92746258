/*
 * Shows a horizontal row of banner images from ImageItem objects and opens an item's destination
 * when its image is tapped. In the default mode it reports Integer.MAX_VALUE items and maps each
 * position back with a modulo, so the row seems to loop without end. In slider2 mode the count is
 * the real list size and a second layout is used. Both constructors read the screen width once,
 * and onBindViewHolder sizes every item from it. The add, ReBind, Empty and setItem methods change
 * the list and then send the matching RecyclerView notification.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ImageItem;

import java.util.ArrayList;

public class ShopSliderAdapter extends RecyclerView.Adapter<ShopMainAdapter.BannerView> {

    /**
     * The constructors replace this with the caller's list rather than a copy, so later add or
     * clear calls also change the caller's list.
     */
    private ArrayList<ImageItem> mItems = new ArrayList<>();
    private ParentActivity mActivity;
    private int width;
    /**
     * Chooses the item layout, the width rule, finite versus looping count, and plain versus
     * cropped image loading.
     */
    boolean slider2=false;

    public ShopSliderAdapter(ParentActivity mActivity,
                             ArrayList<ImageItem> images) {
        this.mActivity = mActivity;
        this.mItems = images;

        DisplayMetrics dm = new DisplayMetrics();

        if (mActivity != null) {
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Stays 0 if no activity is given, and every computed item width would then be 0.
            width = dm.widthPixels;

        }
    }  public ShopSliderAdapter(ParentActivity mActivity,
                             ArrayList<ImageItem> images,boolean slider2) {
        this.mActivity = mActivity;
        this.mItems = images;
        this.slider2=slider2;

        DisplayMetrics dm = new DisplayMetrics();

        if (mActivity != null) {
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;

        }
    }

    public void add(int position, ImageItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void add(ImageItem item) {
        mItems.add(item);
        // Index of the item just appended, for example 4 after the list grows to 5 items.
        notifyItemInserted(mItems.size() - 1);
    }

    public void ReBind(ArrayList<ImageItem> imageNews) {
        mItems.clear();
        mItems.addAll(imageNews);
        notifyDataSetChanged();
    }

    public void Empty() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 selects shop_list_slider_item2 and 1 selects shop_list_slider_item in
        // onCreateViewHolder.
        if(slider2)
        return 0;
        else
        return 1;
    }

    @Override
    public int getItemCount() {
        // Endless carousel unless in slider2 mode; an empty list shows nothing
        if (slider2 || mItems.isEmpty()){
            return mItems.size();
        }else{
            return Integer.MAX_VALUE;
        }
    }

    public ImageItem getItem(int pos) {
        // Positions past the end give null instead of throwing.
        if (pos < mItems.size())
            return mItems.get(pos);
        else
            return null;

    }

    public void setItem(int pos, ImageItem mObj) {
        // Out-of-range positions are ignored and no notification is sent.
        if (pos < mItems.size()) {
            mItems.remove(pos);
            mItems.add(pos, mObj);
            notifyItemChanged(pos);
        }
    }

    @Override
    public ShopMainAdapter.BannerView onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView=null;
        if(i==1) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate
                    (R.layout.shop_list_slider_item, viewGroup, false);
        }else{
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate
                    (R.layout.shop_list_slider_item2, viewGroup, false);
        }
        return new ShopMainAdapter.BannerView(itemView);
    }

    @Override
    public void onBindViewHolder(ShopMainAdapter.BannerView finalViewHolder, int position) {

        int w;
        if(slider2){
            // The width is a percentage of the screen taken from a resource integer; the default
            // mode fixes it at 90, so a 1080 px screen gives 972 px.
            w=width*mActivity.getResources().getInteger(R.integer.slider_width_percent)/100;
        }else {
            w = width * 90 / 100;
        }
        final ViewGroup.MarginLayoutParams param = new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.topMargin = param.bottomMargin=UiUtils.dpToPx(mActivity,10);
        param.rightMargin=param.leftMargin=UiUtils.dpToPx(mActivity,3);
        finalViewHolder.root.setLayoutParams(param);

        if(!slider2){
            // The looping count means position can be far past the list size, so it is reduced
            // first; with 3 items, position 7 loads index 1.
            UiUtils.loadBannerImageCrop(mActivity, finalViewHolder.img,  mItems.get(position % mItems.size()).getImage());
        }else{
            UiUtils.loadBannerImage(mActivity, finalViewHolder.img,  mItems.get(position).getImage());
        }
        finalViewHolder.img.setOnClickListener(
                view -> {
                    // The reduction by modulo is done in both modes; in slider2 the position is
                    // already below the size.
                    int pos=position % mItems.size();
                    // Navigation happens only when dest is non-null and non-empty and does not
                    // contain the text "null"; otherwise the tap does nothing.
                    if(mItems.get(pos).getDest()!=null&&
                    mItems.get(pos).getDest().length()>0&&
                            !mItems.get(pos).getDest().contains("null"))
                    {
                        ActivityManager.startActivity(mActivity,mItems.get(pos).getDest(),"");
                    }

                }
        );

    }
}
