/*
 * Shows a book's table of contents as an expandable tree, flattened into the rows of a
 * RecyclerView. mItems holds the visible rows in display order. Expanding a folder row loads its
 * children from EnBookDatabase and splices them in right after it, and collapsing removes them
 * along with any expanded descendants. Tapping a leaf row posts a GoToPage event on the EventBus.
 * Rows are indented by level, highlight the search word, and show digits in Persian or Latin form
 * depending on the book's direction; binding casts the activity to ShowBookActivity.
 */
package com.elviro.Kawsar.view_presenter.showbook.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.model.GoToPage;
import com.elviro.Kawsar.view_presenter.showbook.model.TreeItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TreeListAdapter extends RecyclerView.Adapter<TreeListAdapter.ViewHolder> {
    /**
     * Top-level items; the constructor stores the caller's list object itself.
     */
    private ArrayList<TreeItem> RealItem = new ArrayList<>();
    /**
     * Visible rows in display order; indexes here are adapter positions.
     */
    private ArrayList<TreeItem> mItems = new ArrayList<>();
    private Activity mActivity;
    String bookID;
    EnBookDatabase mBookDatabase;
    /**
     * An empty string turns highlighting off; it must not be null, because binding calls length()
     * on it.
     */
    String searchWord;

    /**
     * TreeListAdapter constructor
     *
     * @param context   the activity running this adapter
     * @param realitems The initial raw tree data
     */
    public TreeListAdapter(Activity context, ArrayList<TreeItem> realitems, String bookId, String searchWordFa) {
        //Initialize the fields using the provided arguments
        mActivity = context;
        // mItems is filled as its own list, so splicing rows in or out does not change RealItem.
        RealItem = realitems;
        //Copy all top-level TreeItem(s) into the visible list
        for (int i = 0; i < RealItem.size(); i++)
            mItems.add(RealItem.get(i));
        bookID = bookId;
        searchWord = searchWordFa;
        mBookDatabase = EnBookDatabase.getInstance(mActivity);
    }

    //inserts the children of an item right below it and calls for an UI refreshment
    public void add(int id, TreeItem item) {
        // Looks up the parent's current row by ID. Children are inserted at idx + 1 in reverse
        // order, so they end up in their original order: for children A, B, C, C goes in first,
        // then B before it, then A.
        int idx = FindViewPosition(item.ID);

        for (int i = item.Items.size() - 1; i > -1; i--) {
            // Each inserted child starts collapsed, since its own children are not shown.
            item.Items.get(i).toggle = false;
            mItems.add(idx + 1, item.Items.get(i));
        }
        notifyItemRangeInserted(idx + 1, item.Items.size());
    }

    //Clear all the data on the visible tree
    public void Clear() {
        // Removes the front row one at a time and notifies for each removal.
        while (0 < mItems.size()) {
            mItems.remove(0);
            notifyItemRemoved(0);
        }
    }

    //Removes all data belonging to the parent from the visible tree
    public void Remove(int idx, ArrayList<TreeItem> itm) {
        // Recursive: for each expanded child, it first collapses that child's own expanded
        // children, then deletes that child's rows. It treats idx as the parent's row and idx + i
        // + 1 as the row of child i.
        for (int i = 0; i < itm.size(); i++) {
            if (itm.get(i).toggle) {
                Remove(idx + i + 1, itm.get(i).Items);
                itm.get(i).toggle = false;
                for (int j = 0; j < itm.get(i).Items.size(); j++) {
                    mItems.remove(idx + i + 1);
                }
                notifyItemRangeRemoved(idx + 1, itm.get(i).Items.size());
            }
        }
    }

    //return the size of the visible tree
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    //Use the onBindViewHolder method to customize
    //each widget depending on how nested the corresponding TreeItem is
    @Override
    public void onBindViewHolder(ViewHolder view, final int position) {

        final TreeItem mItem = mItems.get(position);

        // The title's digits are converted to Persian or Latin form according to the book's
        // direction.
        SpannableString mSpannableString = new SpannableString(((ShowBookActivity) mActivity).getBookInLib().isRtl() ? UiUtils.NumberToFa(mItem.Name) : UiUtils.NumberToEn(mItem.Name));

        // Only the first occurrence is highlighted; indexOf runs on the raw name and its offsets
        // are applied to the converted string.
        if (searchWord.length() > 0)
            if (mItem.Name.indexOf(searchWord) >= 0) {
                int start = mItem.Name.indexOf(searchWord);
                BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.YELLOW);
                mSpannableString.setSpan(highlightSpan, start, start + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        view.title.setText(mSpannableString);
        if (!mItem.HasChild) {
            view.icon.setImageResource(R.drawable.file_page);
            if (((ShowBookActivity) mActivity).getBookInLib().isRtl())
                view.page_number.setText(UiUtils.NumberToFa(mItem.page_number));
            else
                view.page_number.setText(UiUtils.NumberToEn(mItem.page_number));
        } else {
            view.icon.setVisibility(View.VISIBLE);
            view.page_number.setText("");
            //Controlling whether the tree is expanded or not
            if (mItem.toggle)
                view.icon.setImageResource(R.drawable.ic_folder_open);
            else
                view.icon.setImageResource(R.drawable.ic_folder_close);
        }

        //Changing the style of the visible fields depending on the TreeItem data
        view.title.setTextSize(15);
        // A leaf row jumps to its page; a folder row toggles between expanded and collapsed.
        view.title.setOnClickListener(v -> {
            if (!mItem.HasChild) {
                ArrayList<String> PageNumbers = mBookDatabase.GetPageNumbers(bookID);
                String pageNo = mBookDatabase.getPageNumber(bookID, "" + mItem.ID);
                int num = 0;
                // If the stored page is not all digits, num stays 0. A numeric page is capped just
                // past PageNumbers' first entry: with "120" there, "150" gives 121 and "80" gives
                // 80.
                if (pageNo.matches("\\d+")) {
                    if (Integer.valueOf(pageNo) > Integer.valueOf(PageNumbers.get(0)))
                        num = Integer.valueOf(PageNumbers.get(0)) + 1;
                    else num = Integer.valueOf(pageNo);
                }
                EventBus.getDefault().post(new GoToPage(num + ""));
            } else {
                if (!mItem.toggle) {
                    // Children are reloaded from the database on every expand, one level deeper
                    // than the parent.
                    mItem.Items = mBookDatabase.getTreeViewRoot(bookID, "" + mItem.ID, mItem.level + 1, "");
                    add(position, mItem);
                    view.icon.setImageResource(R.drawable.ic_folder_open);

                } else {
                    // Expanded descendants are removed first by Remove, then the item's direct
                    // children that follow idx.
                    int idx = FindViewPosition(mItem.ID);
                    Remove(idx, mItem.Items);
                    for (int j = idx; j < mItem.Items.size() + idx; j++) {
                        mItems.remove(idx + 1);
                    }
                    notifyItemRangeRemoved(idx + 1, mItem.Items.size());
                    view.icon.setImageResource(R.drawable.ic_folder_close);
                }
                // Flipped after the list change, so the next bind draws the matching folder icon.
                mItem.toggle = !mItem.toggle;
            }
        });

        // A tap on the icon acts like a tap on the title.
        view.icon.setOnClickListener((View view1) -> {
            view.title.performClick();
        });
        // The indent is level × (display width / 30) + 5 px, on the right for RTL books and on the
        // left otherwise; width 1080 at level 2 gives 2 × 36 + 5 = 77.
        WindowManager wm = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout
                .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.topMargin = 5;
        if (((ShowBookActivity) mActivity).getBookInLib().isRtl())
            mLayoutParams.rightMargin = mItem.level * (display.getWidth() / 30) + 5;
        else
            mLayoutParams.leftMargin = mItem.level * (display.getWidth() / 30) + 5;
        view.root.setLayoutParams(mLayoutParams);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View TreeItem;
        // The layout follows the app's language direction, not the book's.
        if (UiUtils.isRTLLang(mActivity)) {
            TreeItem = LayoutInflater.
                    from(viewGroup.getContext())
                    .inflate(R.layout.tree_item, viewGroup, false);
        } else {
            TreeItem = LayoutInflater.
                    from(viewGroup.getContext())
                    .inflate(R.layout.tree_item_ltr, viewGroup, false);
        }
        return new ViewHolder(TreeItem);
    }

    //Creating a public subclass of view holder instead of a private/anonymous view holder class
    // allows us to view its content from outside the adapter class
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout root;
        protected TextViewEx title;
        protected TextViewEx page_number;
        protected ImageView icon;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.node_value);
            page_number = v.findViewById(R.id.page_number);
            root = (LinearLayout) v.findViewById(R.id.root);
            icon = v.findViewById(R.id.icon);
        }

    }

    //returns the position of the item with the given ID in the visible tree, or -1
    public int FindViewPosition(int ID) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).ID == ID) {
                return i;
            }
        }
        return -1;
    }

}
