/*
 * Runs a search screen that searches either the whole library or the text of one book, with stored
 * history suggestions and voice input. Intent extras decide how it starts. A word without a book
 * id searches at once. A book id first fetches that book through the presenter, and the search
 * waits until bookInfoReceive delivers it. With neither extra, the search box opens empty. Results
 * arrive through the SearchBookIFace callbacks, either as a per-book list with hit counts or as
 * hits inside one book, and one adapter shows both. Tapping a book searches inside it, and Back
 * returns to the per-book list.
 */
package com.elviro.Kawsar.view_presenter.search_books;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.SearchView.SearchBox;
import com.elviro.Kawsar.custom_view.SearchView.SearchResult;
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.SearchItem;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;
import com.elviro.Kawsar.view_presenter.search_books.adapter.SearchBookListAdapter;
import com.elviro.Kawsar.view_presenter.search_books.iFace.SearchBookClick;
import com.elviro.Kawsar.view_presenter.search_books.iFace.SearchBookIFace;
import com.elviro.Kawsar.view_presenter.search_books.model.SearchBookModel;
import com.elviro.Kawsar.view_presenter.search_books.presenter.SearchBookPresenter;

import java.util.ArrayList;
import java.util.Objects;

public class SearchBookActivity extends ParentActivity implements SearchBookIFace, SearchBookClick, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerViewWithEmptyView list;
    private SearchBox mSearchBox;
    private SearchBookPresenter searchPresenter;
    /**
     * Request code for the speech recognizer; onActivityResult handles only results that carry it.
     */
    private final int REQ_CODE = 100;
    /**
     * Read from the "miz" extra; when true, performSearch sends the word to searchInMiz whatever
     * bookID holds.
     */
    boolean miz = false;
    String bookID = "";
    String selectedWord = "";
    SearchBookListAdapter preSearchAdapter;
    BookInLib bookInLib;
    /**
     * Last per-book result list, kept so Back can restore it after the user drills into one book.
     */
    ArrayList preSearch = new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_books);

        searchPresenter = new SearchBookPresenter(this,
                new SearchBookModel(this));

        // requireNonNull throws if the screen was started without extras; the next two lines reuse
        // the same extras.
        miz = Objects.requireNonNull(getIntent().getExtras()).getBoolean("miz", false);
        bookID = getIntent().getExtras().getString("bookID", "");
        selectedWord = getIntent().getExtras().getString("word", "");

        mSearchBox = (SearchBox) findViewById(R.id.search_box);

        list = (RecyclerViewWithEmptyView) findViewById(R.id.list);
        list.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager, true);
        list.setEmptyText(getResources().getString(R.string.not_found));

        initSearchBox();

        if (selectedWord.length() > 0) {
            mSearchBox.setSearchText(selectedWord);

            // With a book id the search must wait for the book info, because performSearch passes
            // bookInLib to searchInBook; bookInfoReceive continues the flow.
            if (bookID.length() < 1)
                performSearch();
            else
                searchPresenter.getBookInfo(bookID);
            UiUtils.hideKeyboard(this);
        } else if (bookID.length() > 0) {
            searchPresenter.getBookInfo(bookID);
        } else
            mSearchBox.toggleSearch(true);
    }


    /**
     * Fills the box's suggestions from stored search history, then wires choosing a suggestion to
     * a search and deleting one to the database.
     */
    public void initSearchBox() {
        BookDatabase mBookDB = BookDatabase.getInstance(this);
        ArrayList<String> searchAutoComplete = mBookDB.getSearchs();
        mSearchBox.setContext(this);

        ArrayList<SearchResult> items = new ArrayList<>();
        for (int x = 0; x < searchAutoComplete.size(); x++) {
            SearchResult option = new SearchResult(searchAutoComplete.get(x), getResources().getDrawable(R.drawable.ic_search_history));
            items.add(option);
        }

        mSearchBox.setHint(getResources().getString(R.string.search));
        mSearchBox.setRightIconClose(false);
        // In right-to-left layouts the icons are mirrored, so the microphone sits on the left and
        // the left image click starts voice input; otherwise the right one does.
        if (UiUtils.isRTLLang(this)) {
            mSearchBox.setRighIconRes(R.drawable.ic_search);
            mSearchBox.setLeftIconRes(R.drawable.ic_mic);
            mSearchBox.setCloseIconRes(R.drawable.ic_close_gray);
            mSearchBox.setBackIconRes(R.drawable.transparent);
            mSearchBox.setLeftImageClick(this::openSearch);
        } else {
            mSearchBox.setRighIconRes(R.drawable.ic_mic);
            mSearchBox.setLeftIconRes(R.drawable.ic_search);
            mSearchBox.setCloseIconRes(R.drawable.transparent);
            mSearchBox.setBackIconRes(R.drawable.ic_close_gray);
            mSearchBox.setRightImageClick(this::openSearch);
        }
        mSearchBox.setSearchHistoryItems(items);
        mSearchBox.showLoading(false);
        mSearchBox.SetGravity(Gravity.CENTER);
        mSearchBox.setWordSelect(new SearchBox.WordSelect() {
            @Override
            public void onWordSelected(String word) {
                selectedWord = word;
                performSearch();
            }

            @Override
            public void removeWord(SearchResult searchResult) {
                mBookDB.removeSearch(searchResult.title);
            }
        });
    }

    /**
     * Presenter callback for getBookInfo; it stores the book so in-book searches have a target,
     * then runs the pending search.
     */
    public void bookInfoReceive(BookInLib info) {
        bookInLib = info;
        performSearch();
    }

    /**
     * Words of three or more characters are saved to history and searched in one of three scopes:
     * miz mode, the whole library when there is no book id, or the stored book. One or two
     * characters search nothing, and an empty word only resets the box background. Example: "ab"
     * has length 2, so nothing is searched but the box still closes.
     */
    private void performSearch() {
        BookDatabase mBookDB = BookDatabase.getInstance(this);

        if (selectedWord.length() > 2) {
            SearchResult option = new SearchResult(selectedWord, getResources().getDrawable(R.drawable.ic_search_history));
            mSearchBox.AddWord(option);
            mBookDB.InsertSearch(selectedWord);

            if (miz) {
                searchPresenter.searchInMiz(option.title);
            } else if (bookID.length() < 1) {
                searchPresenter.searchInLib(option.title);
            } else {
                searchPresenter.searchInBook(bookInLib, option.title);
            }
            mSearchBox.showLoading(true);
        } else if (selectedWord.length() == 0)
            mSearchBox.setBackgroundFrame(0);

        mSearchBox.close();
        new Handler().postDelayed(() -> mSearchBox.close(), 500);
    }

    /**
     * Starts the system speech recognizer in free-form mode with the current locale as its
     * language; a device without a recognizer shows a short toast instead of crashing.
     */
    private void openSearch() {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                config.locale.toString()
        );

        try {
            startActivityForResult(intent, REQ_CODE);
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getApplicationContext(),
                    "Sorry your device not supported",
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Use the first recognized phrase as the search text
        if (requestCode == REQ_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // This calls the search box's own performSearch, not the private method of this
                // activity.
                mSearchBox.setSearchText(result.get(0).toString());
                mSearchBox.performSearch();
            }
        }
    }



    /**
     * Receives the per-book hit counts and builds a new adapter each time, using the box text as
     * the highlight word; the list is saved in preSearch for Back.
     */
    @Override
    public void searchBooksResult(ArrayList<NoteBookItemWithCount> result) {
        mSearchBox.showLoading(false);
        preSearch = result;
        preSearchAdapter = new SearchBookListAdapter(this, result, this, mSearchBox.getSearchText());
        list.setAdapter(preSearchAdapter);
    }

    /**
     * Receives hits inside one book. The adapter is created empty if no per-book list came first,
     * as when the screen opens for one book, and is then rebound with inside set to true.
     */
    @Override
    public void searchBookResult(ArrayList<SearchItem> result) {
        mSearchBox.showLoading(false);
        if (preSearchAdapter == null) {
            preSearchAdapter = new SearchBookListAdapter(this, new ArrayList<>(), this, mSearchBox.getSearchText());
            list.setAdapter(preSearchAdapter);
        }
        preSearchAdapter.rebind(result, selectedWord, true);
    }

    /**
     * Tapping a book repeats the box's current text as a search inside that book, and the loader
     * shows until searchBookResult arrives.
     */
    @Override
    public void onBookClick(BookInLib serverBookData) {
        mSearchBox.showLoading(true);
        searchPresenter.searchInBook(serverBookData, mSearchBox.getSearchText());
    }

    /**
     * Pull-to-refresh reloads nothing here; it only stops the spinner.
     */
    @Override
    public void onRefresh() {
        list.setRefreshing(false);
    }


    /**
     * preSearch stays empty when only in-book hits were ever shown, so in that case Back leaves
     * the screen even from inside.
     */
    @Override
    public void onBackPressed() {
        // From in-book results, go back to the per-book list instead of leaving
        if (preSearchAdapter != null && preSearchAdapter.isInside() && preSearch.size() > 0)
            preSearchAdapter.rebind(preSearch, selectedWord, false);
        else
            super.onBackPressed();
    }


}
