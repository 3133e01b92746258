/*
 * Lists the highlights and notes of one book as colored cards. Each card shows the highlighted
 * text with a note or highlight label, the page number, and the note when present. The first
 * occurrence of the search word Sword in title and note is marked with a background span. Tapping
 * a card whose book file can be opened stores the page as the book's last page on a worker thread
 * and starts the reader at that page.
 */
package com.elviro.Kawsar.view_presenter.home.frag.note.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list, so add and Clear change that same
     * list.
     */
    private ArrayList<HighlightItem> mItems = new ArrayList<>();
    private Activity mActivity;
    /**
     * Search word whose first occurrence is marked in each card.
     */
    public String Sword;
    public BookInLib bookData;
    EnBookDatabase mBookDatabase;
    boolean rtl = false;

    public NoteListAdapter(Activity activity, ArrayList<HighlightItem> items, String word, BookInLib serverBookData, boolean rtl) {
        mActivity = activity;
        mItems = items;
        Sword = word;
        bookData = serverBookData;
        mBookDatabase = EnBookDatabase.getInstance(mActivity);
        this.rtl = rtl;
    }

    public void add(int position, HighlightItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public HighlightItem GetItem(int position) {
        if (position < mItems.size() && position >= 0)
            return mItems.get(position);
        return null;
    }

    /**
     * Removes from the front one item at a time, notifying each removal at index 0.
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
        int color = -1;
        // Color codes "1" to "4" map to yellow, red, green and blue. Any other code leaves -1, and
        // the card background is not set.
        switch (mItem.HighliteColor) {
            case "1":
                color = 0;
                break;
            case "2":
                color = 1;
                break;
            case "3":
                color = 2;
                break;
            case "4":
                color = 3;
                break;
        }


        switch (color) {
            case 0:
                view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_yellow));
                break;
            case 1:
                view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_red));
                break;
            case 2:
                view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_green));
                break;
            case 3:
                view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_blue));
                break;
        }


        // Digits are shown in Persian form for RTL and English form otherwise. SetTitle or
        // SetTitle2 below then replaces this text.
        view.title.setText(rtl ? UiUtils.NumberToFa(mItem.Text) : UiUtils.NumberToEn(mItem.Text));
        view.page_number.setText(rtl ? UiUtils.NumberToFa(mItem.PageNumber + "") : UiUtils.NumberToEn(mItem.PageNumber + ""));

        // An empty Text goes through SetTitle, a non-empty one through SetTitle2. Both prefix the
        // note label when Note is non-empty and the highlight label otherwise.
        if (mItem.Text.length() < 1)
            SetTitle(mItem, view.title);
        else
            SetTitle2(mItem, view.title);
        view.note.setVisibility(View.VISIBLE);
        // Restores the layout's own padding, because a recycled holder may still carry the 16 dp
        // padding set below.
        view.title.setPadding(view.titlePadLeft, view.titlePadTop, view.titlePadRight, view.titlePadBottom);
        if (mItem.Note.length() > 0)
            view.note.setText(UiUtils.convertNumbers(mActivity, mItem.Note));
        else {
            view.note.setVisibility(View.GONE);
            // With no note, the note view is hidden and the title gets an even 16 dp on every
            // side.
            int padding = UiUtils.dpToPx(mActivity, 16);
            view.title.setPadding(padding, padding, padding, padding);
        }

        // Taps do nothing unless the book file can be opened under its real ID or ID. The update
        // and the reader start run on a new single-thread executor. shutdown lets that one task
        // finish and then ends the thread.
        view.root.setOnClickListener(v -> {
            if (UiUtils.canOpenBook(mActivity, bookData.getRealID()) || UiUtils.canOpenBook(mActivity, bookData.getID())) {
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(() -> {
                    BookDatabase.getInstance(mActivity).UpdateLastPage(mItem.PageNumber + "",
                            bookData.getRealID(), bookData.getID());
                    ActivityManager.startBookReader(mActivity, bookData.getID(), mItem.PageNumber, bookData.isPDF());
                });
                service.shutdown();
            }
        });
        // Highlight the search word in the title and the note
        Spannable mSpannable = new SpannableString(view.title.getText());
        String texts = view.title.getText().toString();
        // Only the first occurrence is marked. Its start and end come from indexOf plus the word
        // length.
        if (texts.indexOf(Sword) >= 0) {
            Object color3 = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable.setSpan(color3, texts.indexOf(Sword), texts.indexOf(Sword) + Sword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.title.setText(mSpannable);

        Spannable mSpannable2 = new SpannableString(view.note.getText());
        String texts2 = view.note.getText().toString();
        if (texts2.indexOf(Sword) >= 0) {
            Object color3 = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable2.setSpan(color3, texts2.indexOf(Sword), texts2.indexOf(Sword) + Sword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.note.setText(mSpannable2);
    }

    public void SetTitle(HighlightItem item, TextView tx) {
        // Turns the book's own tags into HTML. Paragraph tags become breaks, title tags become
        // bold colored text, Quran and Hadith tags get their own colors, and page markers such as
        // a PageTag around a number are removed with the number.
        String mainText = item.Text.replace("</ParagraphTag>", "<br>").replace("<ParagraphTag>", "<br>").
                replace("<hr/>", "<hr />").replace("<hr />", "______________________________<br>").
                replace("</PavaraghTag>", "<br>").replace("<PavaraghTag>", "").
                replace("<UnderTitleTag1>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag1>", "</font></b><br>").
                replace("<UnderTitleTag2>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag2>", "</font></b><br>").
                replace("<UnderTitleTag3>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag3>", "</font></b><br>").
                replace("<UnderTitleTag4>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag4>", "</font></b><br>").
                replace("<TitleTag>", "<b><font color =\"#0049c3\" >").replace("</TitleTag>", "</font></b><br>").
                replace("<QuranTag>", "<b><font color =\"#095509\" >").replace("</QuranTag>", "</font></b>").
                replace("<HadithTag>", "<b><font color =\"#523703\" >").replace("</HadithTag>", "</font></b>").
                replace("<BeinMesra>", "&ensp;&ensp;&ensp;&ensp;&ensp;").
                replace("<SherTag>", "<br><font color =\"#0049c3\" >").replace("</SherTag>", "</font><br>").
                replaceAll("\\<PageTag\\>\\d*\\<\\/PageTag\\>", "").
                replaceAll("<PageTag>\\s*\\d*\\s*</PageTag>", "");
        // replaceAll does not rescan its own output, hence the loops. "<br><br><br>" becomes
        // "<br><br>" on the first pass and "<br>" on the second.
        while (mainText.indexOf("<br> <br>") >= 0)
            mainText = mainText.replaceAll("<br> <br>", "<br>");
        while (mainText.indexOf("<br>  <br>") >= 0)
            mainText = mainText.replaceAll("<br>  <br>", "<br>");
        while (mainText.indexOf("<br>   <br>") >= 0)
            mainText = mainText.replaceAll("<br>   <br>", "<br>");
        while (mainText.indexOf("<br><br>") >= 0)
            mainText = mainText.replaceAll("<br><br>", "<br>");
        // Drops one leading "<br>", which is four characters.
        if (mainText.indexOf("<br>") == 0)
            mainText = mainText.substring(4);
        // The HTML is rendered through a throwaway TextView only to get its plain text.
        TextView temp = new TextView(mActivity);
        temp.setText(Html.fromHtml(mainText), TextView.BufferType.SPANNABLE);
        String res = temp.getText().toString();

        // Long text is cut to 120 characters plus " ...", so a 150-character result becomes 124.
        // The result overwrites item.Text.
        if (res.length() > 120)
            item.Text = res.substring(0, 120) + " ...";
        else item.Text = res;

        tx.setText(item.Note.length() > 0 ? mActivity.getResources().getString(R.string.note1) + ":\n" + item.Text : mActivity.getResources().getString(R.string.highlite1) + ":\n" + item.Text);
    }

    /**
     * Uses item.Text unchanged, with its digits converted.
     */
    public void SetTitle2(HighlightItem item, TextView tx) {
        tx.setText(UiUtils.convertNumbers(mActivity, item.Note.length() > 0 ? mActivity.getResources().getString(R.string.note1) + ":\n" + item.Text : mActivity.getResources().getString(R.string.highlite1) + ":\n" + item.Text));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.highlight_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected CardView root;
        protected TextView title, note, page_number;
        /**
         * Padding from the inflated layout, saved at creation so onBindViewHolder can restore it.
         */
        protected int titlePadLeft, titlePadTop, titlePadRight, titlePadBottom;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.text);
            note = (TextView) itemView.findViewById(R.id.note);
            page_number = (TextView) itemView.findViewById(R.id.page);
            titlePadLeft = title.getPaddingLeft();
            titlePadTop = title.getPaddingTop();
            titlePadRight = title.getPaddingRight();
            titlePadBottom = title.getPaddingBottom();

        }
    }
}
