/*
 * Binds highlight and note records into a plain RecyclerView list, picking the LTR or RTL item
 * layout from the rtl flag. Tapping a card posts GoToPage on the default EventBus. A record with
 * no stored text gets it through SetTitle, which loads its page from EnBookDatabase, converts the
 * custom tags to HTML, renders that to plain text and keeps the StartIndex to EndIndex range on
 * the item in memory. The title and note then get a yellow background span on the first occurrence
 * of Sword. Unlike MultiSelectNoteListAdapter, it saves nothing to a database and sets no card
 * tint or bookmark icon.
 */
package com.elviro.Kawsar.view_presenter.showbook.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.model.GoToPage;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {

    private Activity mActivity;
    public String Sword;
    public String BookID;
    /**
     * The constructor replaces this with the caller's own list, so add and Clear change that list.
     */
    private ArrayList<HighlightItem> mItems = new ArrayList<>();
    /**
     * Source of page content for SetTitle.
     */
    EnBookDatabase mBookDatabase ;
    boolean rtl=false;

    public NoteListAdapter(Activity activity, ArrayList<HighlightItem> items, String Sword, String BookID,boolean RTL) {

        mActivity = activity;
        mItems = items;
        this.Sword = Sword;
        this.BookID = BookID;
        mBookDatabase = EnBookDatabase.getInstance(mActivity);
        rtl=RTL;
    }

    public void add(int position, HighlightItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }
    /**
     * Returns null when position is negative or not below the item count.
     */
    public HighlightItem GetItem(int position){

        if(position < mItems.size()) {
            if( position >= 0)
                return mItems.get(position);
        }

        return  null;
    }
    /**
     * Empties the list from the front, with one removal notice at index 0 for each item.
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
    public void onBindViewHolder(NoteListAdapter.ViewHolder view, final int position) {
        final HighlightItem mItem = mItems.get(position);

        // Provisional, because SetTitle and SetTitle2 below both always overwrite the title.
        view.title.setText(rtl? UiUtils.NumberToFa(mItem.Text) : UiUtils.NumberToEn(mItem.Text));
        view.page_number.setText(rtl? UiUtils.NumberToFa(mItem.PageNumber + ""):UiUtils.NumberToEn(mItem.PageNumber + ""));
        // Text stays empty until SetTitle derives it; once it is set on the item, later binds of
        // the same item object use SetTitle2.
        if (mItem.Text.length() < 1)
            SetTitle(mItem, view.title);
        else
            SetTitle2(mItem, view.title);
        // Made visible again, because a recycled holder may still be GONE from an earlier item.
        view.note.setVisibility(View.VISIBLE);
        if (mItem.Note.length() > 0) {

            view.note.setText(UiUtils.convertNumbers(mActivity, mItem.Note));
        } else {

            view.note.setVisibility(View.GONE);
        }

        // Tapping the card opens the item's page through a GoToPage event.
        view.root.setOnClickListener(v -> {
            EventBus.getDefault().post(new GoToPage(mItem.PageNumber + ""));
        });


        // Only the first match is tinted, since indexOf returns one position; in "ab word word"
        // with Sword "word", the span covers 3 to 7.
        Spannable mSpannable = new SpannableString(view.title.getText());
        String texts = view.title.getText().toString();
        if (texts.indexOf(Sword) >= 0) {

            BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable.setSpan(colorSpan, texts.indexOf(Sword), texts.indexOf(Sword) + Sword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.title.setText(mSpannable);
        // The note text gets the same single-match tint.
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
     * Derives hItem.Text from the page and sets tx. The tag replacements are the same as in
     * MultiSelectNoteListAdapter.SetTitle, with PageTag removal done before ASCII digits become
     * Extended Arabic-Indic digits, because \d would not match the converted ones.
     */
    public void SetTitle(HighlightItem hItem, TextView tx) {

        String Mpage;

        Mpage = mBookDatabase.GetPage(BookID, hItem.PageNumber + "").replace("</ParagraphTag>", "<br>").replace("<ParagraphTag>", "<br>").replace("<hr/>", "<hr />")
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




        // Each loop repeats replaceAll because it replaces only non-overlapping matches;
        // "<br><br><br>" needs two passes to reach "<br>".
        while (Mpage.indexOf("<br> <br>") >= 0)
            Mpage =Mpage.replaceAll("<br> <br>", "<br>");

        while (Mpage.indexOf("<br>  <br>") >= 0)
            Mpage =Mpage.replaceAll("<br>  <br>", "<br>");
        while (Mpage.indexOf("<br>   <br>") >= 0)
            Mpage =Mpage.replaceAll("<br>   <br>", "<br>");
        while (Mpage.indexOf("<br><br>") >= 0)
            Mpage =Mpage.replaceAll("<br><br>", "<br>");
        // Strips one leading break, "<br>" being 4 characters long.
        if (Mpage.indexOf("<br>") == 0)
            Mpage =Mpage.substring(4, Mpage.length());

        // The HTML is rendered in an off-screen TextView so the indexes are taken on plain text.
        TextView mTxt = new TextView(mActivity);
        mTxt.setText(Html.fromHtml(Mpage), TextView.BufferType.SPANNABLE);
        // StartIndex and EndIndex must lie within the rendered text, with StartIndex no greater
        // than EndIndex, because substring is called without a check. The result is kept only on
        // the item in memory.
        hItem.Text = mTxt.getText().toString().substring(hItem.StartIndex, hItem.EndIndex);


        // The label is note1 when a note exists and highlite1 otherwise; unlike SetTitle2, the
        // text is not passed through convertNumbers.
        tx.setText(hItem.Note.length()>0?mActivity.getResources().getString(R.string.note1) + ":\n" + hItem.Text:
                mActivity.getResources().getString(R.string.highlite1) + ":\n" + hItem.Text);
    }

    /**
     * Shows the stored text under the note1 or highlite1 label, with its numbers converted by
     * UiUtils.convertNumbers.
     */
    public void SetTitle2(HighlightItem hItem, TextView tx) {

        tx.setText(UiUtils.convertNumbers(mActivity,hItem.Note.length()>0?mActivity.getResources().getString(R.string.note1) + ":\n" + hItem.Text:
                mActivity.getResources().getString(R.string.highlite1) + ":\n" + hItem.Text));
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The LTR layout is inflated first and replaced when rtl is set. Both layouts must give
        // note_item_top as a LinearLayout; root is a CardView in note_item2, which
        // MultiSelectNoteListAdapter shares.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_item2_ltr, viewGroup, false);
        if(rtl)
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_item2, viewGroup, false);
        return new ViewHolder(itemView);
    }

    /**
     * Looks up the item views by id; root is kept as a plain View, so neither layout needs a
     * particular type for it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        protected View root;
        protected LinearLayout note_background;
        protected TextView title, page_number, note;
        protected ImageView color;
        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            note_background = (LinearLayout) itemView.findViewById(R.id.note_item_top);
            title = (TextView) itemView.findViewById(R.id.hilite_text);
            color = (ImageView) itemView.findViewById(R.id.color);
            page_number = (TextView) itemView.findViewById(R.id.hilite_page);
            note = (TextView) itemView.findViewById(R.id.note_text);

        }
    }
}
