/*
 * Lists one book's highlights and notes with their page numbers, highlights the first occurrence
 * of the search word Sword in yellow, and on tap saves the page as last read and opens the reader
 * there. onBindViewHolder first sets the raw text, then replaces it through SetTitle (text longer
 * than one character) or SetTitle2, and finally lays the background span over the resulting title.
 * SetTitle writes its cleaned and shortened text back into the item, so binding changes the
 * caller's HighlightItem objects.
 */
package com.elviro.Kawsar.view_presenter.home.frag.bookmark.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookMarkListAdapter extends RecyclerView.Adapter<BookMarkListAdapter.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor; add and Clear change that same list.
     */
    private ArrayList<HighlightItem> mItems = new ArrayList<>();
    /**
     * Search word; it must not be null, because String.indexOf throws a NullPointerException on a
     * null argument.
     */
    public String Sword;
    public BookInLib bookData;
    private Activity mActivity;
    EnBookDatabase mBookDatabase;
    boolean rtl = false;

    public BookMarkListAdapter(Activity activity, ArrayList<HighlightItem> array, String Word, BookInLib serverBookData, boolean rtl) {
        mActivity = activity;
        mItems = array;
        Sword = Word;
        bookData = serverBookData;
        mBookDatabase = EnBookDatabase.getInstance(mActivity);
        this.rtl = rtl;
    }


    public void add(int position, HighlightItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Returns null rather than throwing for any position outside the list.
     */
    public HighlightItem GetItem(int position) {
        if (position < mItems.size() && position >= 0)
            return mItems.get(position);
        else
            return null;
    }


    /**
     * Removes from the front one at a time, notifying each removal, and so empties the caller's
     * list as well.
     */
    public void Clear() {
        while (mItems.size() > 0) {
            mItems.remove(0);
            notifyItemRemoved(0);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder view, int position) {
        final HighlightItem mItem = mItems.get(position);

        view.title.setText(UiUtils.convertNumbers(mActivity, mItem.Text));
        view.page_number.setText(UiUtils.convertNumbers(mActivity, "" + mItem.PageNumber));

        // Text of length 0 or 1 goes to SetTitle2, which adds a note or highlight label instead of
        // converting markup.
        if (mItem.Text.length() > 1)
            SetTitle(mItem, view.title);
        else
            SetTitle2(mItem, view.title);

        view.root.setOnClickListener(v -> {

            // Tapping does nothing unless the book file can be opened under its real ID or its ID.
            if (UiUtils.canOpenBook(mActivity,bookData.getRealID()) || UiUtils.canOpenBook(mActivity,bookData.getID())) {

                // A new single-thread executor per tap runs the last-page update and then the
                // reader start, in that order, off the UI thread; shutdown still lets the
                // submitted task finish.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(() -> {
                    BookDatabase.getInstance(mActivity).UpdateLastPage("" + mItem.PageNumber, bookData.getRealID(), bookData.getID());
                    ActivityManager.startBookReader(mActivity, bookData.getID(), mItem.PageNumber, bookData.isPDF());
                });
                service.shutdown();
            }

        });

        // Built from the title as SetTitle or SetTitle2 left it, and only the first match gets the
        // span.
        Spannable mSpannable = new SpannableString(view.title.getText());
        String texts = view.title.getText().toString();
        if (texts.indexOf(Sword) >= 0) {
            BackgroundColorSpan backgroundColorSpan = null;
            backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable.setSpan(backgroundColorSpan, texts.indexOf(Sword), texts.indexOf(Sword) + Sword.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.title.setText(mSpannable);

        // The separator is hidden on the last row only.
        if (position + 1 == mItems.size())
            view.seperator.setVisibility(View.GONE);
        else
            view.seperator.setVisibility(View.VISIBLE);


    }

    public void SetTitle(HighlightItem item, TextView tx) {
        // Converts the book's own tags to HTML: paragraph tags become breaks, title tags become
        // bold colored text followed by a break, Quran and Hadith tags become bold colored text,
        // and numbered page tags are removed. "<hr/>" is normalized to "<hr />" before that form
        // is replaced by a rule of underscores, so both spellings end up as the rule.
        String text = item.Text.replace("</ParagraphTag>", "<br>").replace("<ParagraphTag>", "<br>")
                .replace("<hr/>", "<hr />").replace("<hr />", "______________________________<br>")
                .replace("</PavaraghTag>", "<br>")
                .replace("<PavaraghTag>", "")

                .replace("<UnderTitleTag1>", "<b><font color =\"#0049c3\" >")
                .replace("</UnderTitleTag1>", "</font></b><br>")
                .replace("<UnderTitleTag2>", "<b><font color =\"#0049c3\" >")
                .replace("</UnderTitleTag2>", "</font></b><br>")
                .replace("<UnderTitleTag3>", "<b><font color =\"#0049c3\" >")
                .replace("</UnderTitleTag3>", "</font></b><br>")
                .replace("<UnderTitleTag4>", "<b><font color =\"#0049c3\" >")
                .replace("</UnderTitleTag4>", "</font></b><br>")
                .replace("<TitleTag>", "<b><font color =\"#0049c3\" >")
                .replace("</TitleTag>", "</font></b><br>")
                .replace("<QuranTag>", "<b><font color =\"#095509\" >")
                .replace("</QuranTag>", "</font></b>")
                .replace("<HadithTag>", "<b><font color =\"#523703\" >")
                .replace("</HadithTag>", "</font></b>")

                .replace("<BeinMesra>", "&ensp;&ensp;&ensp;&ensp;&ensp;")
                .replace("<SherTag>", "<br><font color =\"#0049c3\" >")
                .replace("</SherTag>", "</font><br>")

                .replaceAll("\\<PageTag\\>\\d*\\<\\/PageTag\\>", "")
                .replaceAll("<PageTag>\\s*\\d*\\s*</PageTag>", "")

                ;

        // Each loop repeats until no pair is left, since one replaceAll pass does not catch every
        // run: "<br><br><br>" becomes "<br><br>" after the first pass and "<br>" after the second.
        while (text.indexOf("<br> <br>") >= 0)
            text = text.replaceAll("<br> <br>", "<br>");

        while (text.indexOf("<br>  <br>") >= 0)
            text = text.replaceAll("<br>  <br>", "<br>");

        while (text.indexOf("<br>   <br>") >= 0)
            text = text.replaceAll("<br>   <br>", "<br>");

        while (text.indexOf("<br><br>") >= 0)
            text = text.replaceAll("<br><br>", "<br>");

        // Drops a single leading break, which is four characters long.
        if (text.indexOf("<br>") == 0)
            text = text.substring(4);

        // A throwaway TextView renders the HTML so that only its plain text is kept.
        TextView textView = new TextView(mActivity);
        textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

        text = textView.getText().toString();

        // Text of 120 characters or more is cut from item.StartIndex up to index 120 and followed
        // by " ...". For example, a StartIndex of 0 and a 300-character text give the first 120
        // characters plus the ellipsis.
        if (text.length() >= 120)
            text = text.substring(item.StartIndex, 120) + " ...";

        // Written back into the item, so the next bind starts from the cleaned and shortened text.
        item.Text = text;
        tx.setText(UiUtils.convertNumbers(mActivity, item.Text));

    }

    /**
     * A non-empty Note gives the note label and any other note gives the highlight label, followed
     * by a newline and the text.
     */
    public void SetTitle2(HighlightItem item, TextView tx) {
        tx.setText(UiUtils.convertNumbers(mActivity, item.Note.length() > 0 ? mActivity.getResources().getString(R.string.note1) + ":\n" + item.Text :
                mActivity.getResources().getString(R.string.highlite1) + ":\n" + item.Text));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_mark_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout root, note_background;
        protected TextView title;
        protected ImageView color;
        protected TextView page_number;
        protected FrameLayout seperator;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            note_background = (LinearLayout) itemView.findViewById(R.id.note_item_top);
            title = (TextView) itemView.findViewById(R.id.hilite_text);
            color = (ImageView) itemView.findViewById(R.id.color);
            page_number = (TextView) itemView.findViewById(R.id.hilite_page);
            seperator = (FrameLayout) itemView.findViewById(R.id.seperator);

        }
    }

}
