/*
 * Binds search history entries into search_history_item rows, showing at most five, for
 * SearchBox's list. It keeps its own copy of the entries, replaced whole by rebind. Each row shows
 * the entry's icon on one side and a close icon on the other, sides chosen by the RTL flag. Taps
 * on the text or the close icon go to the WordSelect listener.
 */
package com.elviro.Kawsar.custom_view.SearchView;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {
    private ArrayList<SearchResult> mItems;
    SearchBox.WordSelect mClick;
    boolean RTL;
    public SearchListAdapter(ArrayList<SearchResult> items, SearchBox.WordSelect listener, boolean isRightImg){
        // Copies the given list, so later changes to the caller's list appear only after rebind.
        mItems = new ArrayList<>();
        mItems.addAll(items);
        mClick = listener;
        RTL = isRightImg;
    }
    /**
     * Inserts at the front without notifying, so rows change only on the next notify call.
     */
    public void add(String item, Drawable img){
        SearchResult mResult = new SearchResult(item,img);
        mItems.add(0, mResult);
    }
    /**
     * Notifies each removal at index 0 one by one, once fewer than five items are left, as only
     * five rows are shown.
     */
    public void Clear(){
        while (mItems.size() > 0){
            mItems.remove(0);
            if (mItems.size() < 5)
                notifyItemRemoved(0);
        }
    }

    public void rebind(ArrayList<SearchResult> newItems){
        // A null list is ignored and the current rows stay.
        if (newItems==null)
            return;
        mItems.clear();
        mItems.addAll(newItems);
        // Redraws every row, since the new contents may share nothing with the old.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        protected TextViewEx text;
        protected ImageView imgL;
        protected ImageView imgR;

        public ViewHolder(View view){
            super(view);
            text = (TextViewEx)view.findViewById(R.id.text);
            imgL = (ImageView)view.findViewById(R.id.left_icon);
            imgR = (ImageView) view.findViewById(R.id.right_icon);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at five: 8 entries show 5 rows, while 3 entries show 3.
        return mItems.size()<=5?mItems.size():5;
    }

    @Override
    public void onBindViewHolder(ViewHolder view, int position) {
        final SearchResult mSearchResult = mItems.get(position);
        view.text.setText(mSearchResult.title);
        // RTL puts the icon on the right and the close icon on the left, with text aligned right.
        if (RTL){
            view.text.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            view.imgR.setImageDrawable(mSearchResult.icon);
            view.imgL.setImageResource(R.drawable.ic_close_gray);
            // Each bind sets new listeners on the recycled views, replacing the ones bound to the
            // previous entry.
            view.imgL.setOnClickListener(v -> {
                if (mClick != null)
                    mClick.removeWord(mSearchResult);
            });
        }else {
            view.text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            view.imgL.setImageDrawable(mSearchResult.icon);
            view.imgR.setImageResource(R.drawable.ic_close_gray);
            view.imgR.setOnClickListener(v -> {
                if (mClick != null)
                    mClick.removeWord(mSearchResult);
            });
        }
        // A tap on the text reports only the title string, not the entry.
        view.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mClick!=null){
                    mClick.onWordSelected(mSearchResult.title);
                }


            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_history_item, viewGroup, false);

        return new ViewHolder(itemView);
    }
}
