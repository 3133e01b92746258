/*
 * Binds PeyvastItem records, each a text with a page number, into a RecyclerView list that uses
 * the search_res_item layout. Tapping an item's text posts a GoToPage event with its page number
 * on the default EventBus. The first occurrence of the search word Sword in the text gets a yellow
 * background span. The text and page number go through NumberToFa when rtl is set and through
 * NumberToEn otherwise.
 */
package com.elviro.Kawsar.view_presenter.showbook.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.model.GoToPage;
import com.elviro.Kawsar.view_presenter.showbook.model.PeyvastItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PeyvastListAdapter extends RecyclerView.Adapter<PeyvastListAdapter.ViewHolder> {

    private Activity mActivity;
    public String Sword;
    public String BookID;
    /**
     * The constructor keeps the caller's list object, so add and Clear change that list.
     */
    private ArrayList<PeyvastItem> mItems = new ArrayList<>();
    EnBookDatabase mBookDatabase ;
    boolean rtl=false;

    public PeyvastListAdapter(Activity activity, ArrayList<PeyvastItem> items, String Sword, String BookID,boolean RTL) {
        mActivity = activity;
        mItems = items;
        this.BookID = BookID;
        this.Sword = Sword;
        mBookDatabase = EnBookDatabase.getInstance(mActivity);
        rtl=RTL;
    }

    public void add(int position, PeyvastItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }
    /**
     * Returns null for any position outside the list.
     */
    public PeyvastItem GetItem(int position){

        if(position < mItems.size()) {
            if( position >= 0)
                return mItems.get(position);
        }

        return  null;
    }
    /**
     * Removes items from the front, sending a removal notice at index 0 for each.
     */
    public void Clear() {
        while (mItems.size() >0) {

            mItems.remove(0);
            notifyItemRemoved(0);
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(PeyvastListAdapter.ViewHolder view, final int position) {
        final PeyvastItem mItem = mItems.get(position);

        view.text.setText(rtl? UiUtils.NumberToFa(mItem.text) : UiUtils.NumberToEn(mItem.text));
        view.page_number.setText(rtl? UiUtils.NumberToFa(mItem.pageNumber):UiUtils.NumberToEn(mItem.pageNumber));
        // Forced visible on every bind, so a reused holder is always shown.
        view.text.setVisibility(View.VISIBLE);


        // The listener sits on the text view rather than the whole row, so only taps on the text
        // move to the page.
        view.text.setOnClickListener(v -> {
            EventBus.getDefault().post(new GoToPage(mItem.pageNumber + ""));
        });


        // Only the first match is tinted; for Sword "light" in "the light of light", the span runs
        // from 4 to 9.
        Spannable mSpannable2 = new SpannableString(view.text.getText());
        String texts2 = view.text.getText().toString();
        if (texts2.indexOf(Sword) >= 0) {

            BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable2.setSpan(colorSpan, texts2.indexOf(Sword), texts2.indexOf(Sword) + Sword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.text.setText(mSpannable2);
        view.text.setLineSpacing(1, (float) 1.5);

    }

    public void ReBind(){
    }

    @Override
    public PeyvastListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_res_item, viewGroup, false);
        return new PeyvastListAdapter.ViewHolder(itemView);
    }

    /**
     * Both fields are TextViewEx views looked up by id in search_res_item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        protected TextViewEx text;
        protected TextViewEx page_number;
        public ViewHolder(View itemView) {
            super(itemView);

            text = (TextViewEx) itemView.findViewById(R.id.search_text);
            page_number = (TextViewEx) itemView.findViewById(R.id.page_number);

        }
    }
}
