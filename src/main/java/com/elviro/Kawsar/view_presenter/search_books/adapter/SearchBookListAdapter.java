/*
 * Shows two kinds of rows in one RecyclerView list: books with their hit counts, and single text
 * hits with page numbers. The class of each item picks its view type, so the list may mix them.
 * rebind swaps the whole content and records whether it now holds hits inside one book. Book rows
 * report taps through SearchBookClick. Hit rows highlight the first match of the search word and
 * open the reader at the hit's page when tapped.
 */
package com.elviro.Kawsar.view_presenter.search_books.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.BookImageViewEx;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.SearchItem;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;
import com.elviro.Kawsar.view_presenter.search_books.iFace.SearchBookClick;

import java.util.ArrayList;

public class SearchBookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of NoteBookItemWithCount or SearchItem elements; any other element gets view type
     * -1, for which onCreateViewHolder returns null.
     */
    private ArrayList items = new ArrayList<>();
    private ParentActivity activity;
    private String SearchWord;
    /**
     * True while the items are hits inside one book; only rebind changes it, and the activity
     * reads it on Back.
     */
    private boolean inside = false;
    private SearchBookClick noteBookClick;

    public SearchBookListAdapter(ParentActivity activity,
                                 ArrayList books,
                                 SearchBookClick noteBookClick,
                                 String SearchWord) {
        // The given elements are copied into this adapter's own list, so later changes to the
        // caller's list do not reach the adapter.
        items.addAll(books);
        this.activity = activity;
        this.SearchWord = SearchWord;
        this.noteBookClick = noteBookClick;
    }

    public void clear() {
        if (items == null) items = new ArrayList();
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all items and the highlight word. clear already notifies once with an empty list,
     * and the second notification shows the new items.
     */
    public void rebind(ArrayList books, String word, boolean in) {
        inside = in;
        SearchWord = word;
        clear();
        items.addAll(books);
        notifyDataSetChanged();
    }

    public boolean isInside() {
        return inside;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a book row and type 1 a hit row, matching getItemViewType.
        if (viewType == 0)
            return new gridView(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_in_note_item_list, parent, false));
        else if (viewType == 1)
            return new ResSearch(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_res_item, parent, false));
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof gridView) {

            ((gridView) holder).bookmark_number_title.setText(activity.getString(R.string.search_found));
            // The item must be a NoteBookItemWithCount here, because only that class gets view
            // type 0.
            NoteBookItemWithCount showItem = (NoteBookItemWithCount) items.get(position);
            BookInLib book = ((NoteBookItemWithCount) items.get(position)).getBookData().convertToLibBook();
            UiUtils.loadImage(activity,

                    ((gridView) holder).img, book.getImage());
            ((gridView) holder).setBook(book);
            ((gridView) holder).name.setText("   " + UiUtils.convertNumbers(activity, book.getName()));
            ((gridView) holder).author.setText("   " + UiUtils.convertNumbers(activity, book.getProducer().getTitle()));
            ((gridView) holder).bookmarkNumber.setText(UiUtils.convertNumbers(activity, "" + showItem.getCount()));
            ((gridView) holder).pdfIcon.setVisibility(book.isPDF() ? View.VISIBLE : View.GONE);
            // The publisher view may be missing from the row layout, so it is filled and wired
            // only when findViewById found it.
            if (((gridView) holder).publisher != null)
                ((gridView) holder).publisher.setText("   " + book.getPublisher().getTitle());

            ((gridView) holder).img.setOnClickListener((v) -> noteBookClick.onBookClick(book));
            ((gridView) holder).name.setOnClickListener((v) -> ((gridView) holder).img.performClick());
            ((gridView) holder).author.setOnClickListener((v) -> ((gridView) holder).img.performClick());
            // Like the name and author, the publisher forwards taps to the cover image, so every
            // text in the row ends in the same onBookClick call.
            if (((gridView) holder).publisher != null)
                ((gridView) holder).publisher.setOnClickListener((v) -> ((gridView) holder).img.performClick());
            ((gridView) holder).sample.setVisibility(View.GONE);
        } else if (holder instanceof ResSearch) {
            // getPage is shown as the page label and parsed with Integer.valueOf when the text is
            // tapped, so it must hold a decimal integer or the tap throws.
            SearchItem mItem = (SearchItem) items.get(position);
            // The @@@ and ### markers become parentheses and each <br> gains a newline before the
            // HTML is parsed to plain text. Digits are converted after that, so the highlight
            // below searches the converted text.
            String text = Html.fromHtml(mItem.getDetail()
                    .replaceAll("<br>", "<br>\n")
                    .replaceAll("@@@", "(")
                    .replaceAll("###", ")")
            ).toString();
            text = UiUtils.convertNumbers(activity, text);

            Spannable WordtoSpan = new SpannableString(text);

            // Only the first occurrence is highlighted, including one that ends at the last
            // character. Example: text "abc" with word "bc" gives 1 + 2 = 3, which is not more
            // than 3, so "bc" is highlighted.
            if (text.contains(SearchWord) &&
                    text.indexOf(SearchWord) + SearchWord.length() <= text.length()
                    ) {
                // indexOf is computed again here, so the span covers the same first match that was
                // checked above.
                WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), text.indexOf(SearchWord), text.indexOf(SearchWord) + SearchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ResSearch) holder).text.setText(WordtoSpan);
            } else {
                ((ResSearch) holder).text.setText(text);
            }

            ((ResSearch) holder).page_number.setText(activity.getString(R.string.page) + " " + UiUtils.convertNumbers(activity, mItem.getPage()));


            ((ResSearch) holder).text.setOnClickListener((v) ->
                    ActivityManager.startBookReader(activity, mItem.getBookID(), Integer.valueOf(mItem.getPage()), false, SearchWord));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NoteBookItemWithCount)
            return 0;
        else if (items.get(position) instanceof SearchItem)
            return 1;
        else
            return -1;
    }

    /**
     * Holder for a book row; it keeps the bound BookInLib through setBook so callers can read it
     * back with getBookInLib.
     */
    public class gridView extends RecyclerView.ViewHolder {
        TextViewEx name;
        TextViewEx author;
        TextViewEx publisher;
        TextViewEx sample;
        TextViewEx bookmarkNumber;
        TextViewEx bookmark_number_title;
        ProgressBar progressBar;

        BookInLib bookInLib;
        protected BookImageViewEx img;
        ImageViewEx dlComplete;
        ImageViewEx pdfIcon;

        gridView(View v) {
            super(v);

            name = (TextViewEx) v.findViewById(R.id.list_title);
            author = (TextViewEx) v.findViewById(R.id.list_author);
            publisher = (TextViewEx) v.findViewById(R.id.list_publisher);
            sample = (TextViewEx) v.findViewById(R.id.text_on_image);
            bookmarkNumber = (TextViewEx) v.findViewById(R.id.bookmark_number);
            bookmark_number_title = (TextViewEx) v.findViewById(R.id.bookmark_number_title);

            img = (BookImageViewEx) v.findViewById(R.id.list_pic);
            dlComplete = (ImageViewEx) v.findViewById(R.id.download_img);
            pdfIcon = (ImageViewEx) v.findViewById(R.id.pdf_icon);
            progressBar = (ProgressBar) v.findViewById(R.id.ppp1);

        }


        public void setBook(BookInLib book) {
            bookInLib = book;
        }

        public BookInLib getBookInLib() {
            return bookInLib;
        }
    }

    /**
     * Holder for a hit row with its text and its page label.
     */
    public class ResSearch extends RecyclerView.ViewHolder {
        protected TextViewEx text;
        protected TextViewEx page_number;

        public ResSearch(View v) {
            super(v);
            text = (TextViewEx) v.findViewById(R.id.search_text);
            page_number = (TextViewEx) v.findViewById(R.id.page_number);
        }
    }

    /**
     * Returns the adapter's live list, not a copy, so changes made through it bypass the notify
     * calls.
     */
    public ArrayList<Object> getItems() {
        return items;
    }
}
