/*
 * Shows a row of social network icons, one per link, and opens the link in a browser when its icon
 * is tapped. The constructor copies the given links into the adapter's own list, so later changes
 * to the caller's list are not shown. Binding picks each icon from the link's type through a fixed
 * name-to-drawable switch.
 */
package com.elviro.Kawsar.view_presenter.producer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.model.view_model.SocialLink;
import com.elviro.Kawsar.utils.ActivityManager;

import java.util.ArrayList;
import java.util.List;

public class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.ViewHolder> {

    private ParentActivity mActivity;
    private List<SocialLink> mItems = new ArrayList<>();

    public SocialAdapter(ParentActivity activity, List<SocialLink> mItems) {
        this.mActivity = activity;
        this.mItems.addAll(mItems);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_social_network, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        SocialLink item = mItems.get(i);
        viewHolder.imgTitle.setImageResource(whichSocialNetwork(item.getType()));
        // The lambda captures this row's item, so each icon opens its own link through
        // ActivityManager, using the hosting activity.
        viewHolder.imgTitle.setOnClickListener(v -> {
            ActivityManager.openBrowser(mActivity, item.getLink());
        });
    }

    /**
     * Matches the lowercased type (default locale), so "Twitter" and "TWITTER" both get the
     * Twitter icon; any type not listed falls to the default and shows the Telegram icon, the same
     * as "telegram" itself.
     */
    private int whichSocialNetwork(String title) {
        int imgDrawable;
        switch (title.toLowerCase()) {
            case "twitter":
                imgDrawable = R.drawable.ic_twitter;
                break;
            case "telegram":
                imgDrawable = R.drawable.ic_telegram;
                break;

            case "instagram":
                imgDrawable = R.drawable.ic_instagram;
                break;
            // Only the spelling "eata" gets the ic_eitaa drawable; other spellings fall to the
            // default.
            case "eata":
                imgDrawable = R.drawable.ic_eitaa;
                break;
            case "bale":
                imgDrawable = R.drawable.ic_bale;
                break;
            case "linkedin":
                imgDrawable = R.drawable.ic_linkedin;
                break;
            case "aparat":
                imgDrawable = R.drawable.ic_aparat;
                break;
            case "youtube":
                imgDrawable = R.drawable.ic_youtube;
                break;
            case "facebook":
                imgDrawable = R.drawable.ic_facebook;
                break;
            case "web":
                imgDrawable = R.drawable.ic_global;
                break;

            default:
                imgDrawable = R.drawable.ic_telegram;
        }
        return imgDrawable;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageViewEx imgTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            imgTitle = itemView.findViewById(R.id.social_img);
        }
    }
}
