/*
 * Binds highlight, note and bookmark records into cards of a multi-choice RecyclerView list.
 * Tapping a card posts a GoToPage event with the record's page number on the default EventBus.
 * When a record has no stored text, SetTitle loads its page from EnBookDatabase, turns the page's
 * custom tags into HTML, renders that to plain text, cuts out the StartIndex to EndIndex range and
 * saves the result through BookDatabase.UpdateHighlite, so later binds can show the saved text via
 * SetTitle2. After the title and note are set, the first occurrence of the search word Sword in
 * each gets a yellow background span.
 */
package com.elviro.Kawsar.view_presenter.showbook.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.davidecirillo.multichoicerecyclerview.MultiChoiceAdapter;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.model.GoToPage;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MultiSelectNoteListAdapter extends MultiChoiceAdapter<com.elviro.Kawsar.view_presenter.showbook.adapter.MultiSelectNoteListAdapter.ViewHolder> {

    private Activity mActivity;
    public String Sword;
    public String BookID;
    /**
     * The constructor replaces this with the caller's own list object, so add and Clear change the
     * caller's list as well.
     */
    private ArrayList<HighlightItem> mItems = new ArrayList<>();
    /**
     * Used only to save the text that SetTitle derives; the page content itself is read from
     * EnBookDatabase.
     */
    BookDatabase mBookDatabase ;
    /**
     * Chooses NumberToFa over NumberToEn for the title and page number on bind.
     */
    boolean rtl=false;

    public MultiSelectNoteListAdapter(Activity activity, ArrayList<HighlightItem> items, String Sword, String BookID,boolean RTL) {
        rtl=RTL;
        mActivity = activity;
        mItems = items;
        this.Sword = Sword;
        this.BookID = BookID;
        mBookDatabase = BookDatabase.getInstance(mActivity);
    }

    public void add(int position, HighlightItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }
    /**
     * Returns null for a position outside 0 to size - 1 instead of throwing.
     */
    public HighlightItem GetItem(int position){

        if(position < mItems.size()) {
            if( position >= 0)
                return mItems.get(position);
        }

        return  null;
    }
    /**
     * Removes from the front one item at a time and sends a removal notice at index 0 for each, so
     * the list ends empty.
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
    public void onBindViewHolder(com.elviro.Kawsar.view_presenter.showbook.adapter.MultiSelectNoteListAdapter.ViewHolder view, final int position) {
        // Lets the multi-choice base class do its own binding for this position before the views
        // are filled in.
        super.onBindViewHolder(view,position);
        final HighlightItem mItem = mItems.get(position);

        // This title is provisional, because SetTitle and SetTitle2 below both always overwrite
        // it.
        view.title.setText(rtl? UiUtils.NumberToFa(mItem.Text) : UiUtils.NumberToEn(mItem.Text));
        view.page_number.setText(rtl? UiUtils.NumberToFa(mItem.PageNumber + ""):UiUtils.NumberToEn(mItem.PageNumber + ""));
        // Restores the layout's max line count, because SetTitle caps it at 3 and a recycled
        // holder would otherwise keep that cap.
        view.title.setMaxLines(view.titleMaxLines);
        // Empty Text means the range's text has not been derived yet, so SetTitle loads the page;
        // otherwise SetTitle2 shows the stored text.
        if (mItem.Text.length() < 1)
            SetTitle(mItem, view.title);
        else
            SetTitle2(mItem, view.title);
        // Set back to visible first, because a recycled holder may still be GONE from an item that
        // had no note.
        view.note.setVisibility(View.VISIBLE);
        if (mItem.Note.length() > 0) {

            view.note.setText(UiUtils.convertNumbers(mActivity, mItem.Note));
        } else {

            view.note.setVisibility(View.GONE);
        }
        // Icon and card colour are reset on every bind so a recycled holder does not keep a
        // previous item's bookmark icon or tint.
        view.color.setBackgroundColor(Color.TRANSPARENT);
        view.color.setVisibility(View.VISIBLE);
        view.root.setCardBackgroundColor(view.defaultCardColor);

        // Equal start and end indexes mark a bookmark with no selected range, which shows the
        // bookmarker icon. A real range hides the icon and tints the card by colour code "1" to
        // "4". Any other code leaves the card's default colour.
        if (mItem.StartIndex == mItem.EndIndex) {
            view.color.setImageResource(R.drawable.bookmarker);


        } else {

            view.color.setVisibility(View.GONE);
            switch (mItem.HighliteColor) {
                case "1":
                    view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_yellow));
                    break;
                case "2":
                    view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_red));
                    break;
                case "3":
                    view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_green));
                    break;
                case "4":
                    view.root.setCardBackgroundColor(mActivity.getResources().getColor(R.color.h_blue));
                    break;
            }
        }


        // Tapping the card jumps to the item's page, which is sent as a string inside GoToPage.
        view.root.setOnClickListener(v -> {
            EventBus.getDefault().post(new GoToPage(mItem.PageNumber + ""));
        });


        // indexOf finds only the first match, so only one occurrence is tinted; for a title
        // "Note:\nabc word" and Sword "word", the span covers 10 to 14.
        Spannable mSpannable = new SpannableString(view.title.getText());
        String texts = view.title.getText().toString();
        if (texts.indexOf(Sword) >= 0) {

            BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable.setSpan(colorSpan, texts.indexOf(Sword), texts.indexOf(Sword) + Sword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.title.setText(mSpannable);
        // The note text gets the same single-match tint as the title.
        Spannable mSpannable2 = new SpannableString(view.note.getText());
        String texts2 = view.note.getText().toString();
        if (texts2.indexOf(Sword) >= 0) {

            BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable2.setSpan(colorSpan, texts2.indexOf(Sword), texts2.indexOf(Sword) + Sword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.note.setText(mSpannable2);
        view.note.setLineSpacing(1, (float) 1.5);

    }

    /**
     * Supplies the base adapter's default item click action: it looks up the item at the position
     * given when the listener is made and posts the same GoToPage event as the card's own
     * listener.
     */
    @Override
    protected View.OnClickListener defaultItemViewClickListener(ViewHolder holder, int position) {

        return v -> {
            final HighlightItem mItem = mItems.get(position);
            EventBus.getDefault().post(new GoToPage(mItem.PageNumber+""));
        };
    }

    /**
     * Sets nothing, so the active state brings no visual change from this adapter.
     */
    @Override
    public void setActive(View view, boolean status) {

    }

    /**
     * Derives the record's text from its page, saves it and sets tx. Title tags become bold blue
     * text with a line break, Quran and Hadith tags become bold text in their own colours,
     * paragraph tags become line breaks, PageTag elements that hold digits are removed, and each
     * ASCII digit becomes its Extended Arabic-Indic counterpart.
     */
    public void SetTitle(HighlightItem hItem, TextView tx) {

        String Mpage;

        // PageTag removal must run before the digit replacement, because \d in a Java regex
        // matches only ASCII digits, so the converted tags would no longer match.
        Mpage = EnBookDatabase.getInstance(mActivity).GetPage(BookID, hItem.PageNumber + "").replace("</ParagraphTag>", "<br>").replace("<ParagraphTag>", "<br>").replace("<hr/>", "<hr />")
                .replace("<hr />", "______________________________<br>").replace("</PavaraghTag>", "<br>").replace("<PavaraghTag>", "").replace("<UnderTitleTag1>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag1>", "</font></b><br>")
                .replace("<UnderTitleTag2>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag2>", "</font></b><br>").replace("<UnderTitleTag3>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag3>", "</font></b><br>")
                .replace("<UnderTitleTag4>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag4>", "</font></b><br>").replace("<TitleTag>", "<b><font color =\"#0049c3\" >").replace("</TitleTag>", "</font></b><br>")
                .replace("<QuranTag>", "<b><font color =\"#095509\" >").replace("</QuranTag>", "</font></b>").replace("<HadithTag>", "<b><font color =\"#523703\" >").replace("</HadithTag>", "</font></b>")
                .replace("<BeinMesra>", "&ensp;&ensp;&ensp;&ensp;&ensp;").replace("<SherTag>", "<br><font color =\"#0049c3\" >").replace("</SherTag>", "</font><br>").replaceAll("\\<PageTag\\>\\d*\\<\\/PageTag\\>", "").replaceAll("<PageTag>\\s*\\d*\\s*</PageTag>", "")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹")
                .replace("0", "۰");




        // replaceAll replaces non-overlapping matches, so "<br><br><br>" only becomes "<br><br>"
        // after one pass. Each loop repeats until no pair is left, collapsing runs of breaks
        // separated by up to three spaces into one.
        while (Mpage.indexOf("<br> <br>") >= 0)
            Mpage =Mpage.replaceAll("<br> <br>", "<br>");

        while (Mpage.indexOf("<br>  <br>") >= 0)
            Mpage =Mpage.replaceAll("<br>  <br>", "<br>");
        while (Mpage.indexOf("<br>   <br>") >= 0)
            Mpage =Mpage.replaceAll("<br>   <br>", "<br>");
        while (Mpage.indexOf("<br><br>") >= 0)
            Mpage =Mpage.replaceAll("<br><br>", "<br>");
        // Drops a single leading break; 4 is the length of "<br>".
        if (Mpage.indexOf("<br>") == 0)
            Mpage =Mpage.substring(4, Mpage.length());

        // An off-screen TextView renders the HTML, so StartIndex and EndIndex are applied to the
        // rendered plain text rather than to the HTML source.
        TextView mTxt = new TextView(mActivity);
        mTxt.setText(Html.fromHtml(Mpage), TextView.BufferType.SPANNABLE);
        // An empty or out-of-range span falls back to the whole page text; for example, StartIndex
        // 5 and EndIndex 12 on a 100-character page keep the 7 characters from 5 to 11.
        if(hItem.EndIndex > hItem.StartIndex && hItem.EndIndex <= mTxt.getText().toString().length()) {

            hItem.Text = mTxt.getText().toString().substring(hItem.StartIndex, hItem.EndIndex);
        }else{

            hItem.Text = mTxt.getText().toString();
        }

        // Saving the derived text means the next bind finds Text non-empty and goes to SetTitle2
        // instead of reloading the page.
        mBookDatabase.UpdateHighlite(hItem);






        // A zero index marks a whole-page entry, shown as the page_fav label followed by the page
        // HTML, capped at 3 lines.
        if(hItem.StartIndex==0 || hItem.EndIndex==0){


            tx.setText(Html.fromHtml(mActivity.getResources().getString(R.string.page_fav) + ":<br>" + Mpage), TextView.BufferType.SPANNABLE);
            tx.setMaxLines(3);
        }else{

            // Otherwise the label is note1 when the record has a note and highlite1 when it has
            // none, followed by the text with its numbers converted.
            tx.setText(UiUtils.convertNumbers(mActivity,hItem.Note.length()>0?mActivity.getResources().getString(R.string.note1) + ":\n" + hItem.Text:
                    mActivity.getResources().getString(R.string.highlite1) + ":\n" + hItem.Text));
        }
    }

    /**
     * Shows the already derived text. When StartIndex or EndIndex is zero, it goes back through
     * SetTitle, which reloads the page on every bind.
     */
    public void SetTitle2(HighlightItem hItem, TextView tx) {

        if(hItem.StartIndex==0 || hItem.EndIndex==0){

            SetTitle(hItem,tx);
        }else{

            tx.setText(UiUtils.convertNumbers(mActivity,hItem.Note.length()>0?mActivity.getResources().getString(R.string.note1) + ":\n" + hItem.Text:
                    mActivity.getResources().getString(R.string.highlite1) + ":\n" + hItem.Text));
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_item2, viewGroup, false);
        return new ViewHolder(itemView);
    }

    /**
     * Holds the card's views and records the layout's default card colour and title max lines, so
     * onBindViewHolder can restore them when the holder is reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView page_number;
        protected CardView root;
        protected ImageView color;
        protected TextView title, note;
        protected ColorStateList defaultCardColor;
        protected int titleMaxLines;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (CardView) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.hilite_text);
            color = (ImageView) itemView.findViewById(R.id.color);
            page_number = (TextView) itemView.findViewById(R.id.hilite_page);
            note = (TextView) itemView.findViewById(R.id.note_text);
            defaultCardColor = root.getCardBackgroundColor();
            titleMaxLines = title.getMaxLines();
            note.setLineSpacing(1, (float) 1.5);
            title.setLineSpacing(1, (float) 1.5);
        }
    }
}
