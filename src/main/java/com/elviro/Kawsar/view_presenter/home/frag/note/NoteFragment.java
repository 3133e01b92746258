/*
 * Runs a two-level notes screen as an activity. The first level is a list of books that have
 * notes, the second is the highlights of one chosen book. onCreate builds the presenter and shows
 * the loading state, then init asks it for one of two book sets, picked by an intent extra. The
 * presenter answers through initBooks. A book click sets isInside and requests that book's
 * highlights, which arrive in initHighlights. isInside and selectedBook decide what refresh
 * reloads and what back does.
 */
package com.elviro.Kawsar.view_presenter.home.frag.note;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.note.adapter.NoteAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.note.adapter.NoteListAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.note.iFace.NoteBookClick;
import com.elviro.Kawsar.view_presenter.home.frag.note.iFace.NoteIFace;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteModel;
import com.elviro.Kawsar.view_presenter.home.frag.note.presenter.NotePresenter;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;

public class NoteFragment extends ParentActivity implements NoteIFace, SwipeRefreshLayout.OnRefreshListener, NoteBookClick {

    private RecyclerViewWithEmptyView bookList;
    private GridLayoutManager gridLayoutManager;
    private NoteAdapter noteAdapter;

    private NoteListAdapter noteListAdapter;
    private int spanCount = 2;
    @NonNull
    private NotePresenter notePresenter;
    /**
     * True while the highlights of selectedBook are on screen, false on the book list.
     */
    private boolean isInside = false;
    private BookInLib selectedBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_note);

        // Replaces the default of 2 with the resource value, which can differ per screen
        // configuration.
        spanCount = getResources().getInteger(R.integer.grid_item);

        notePresenter = new NotePresenter(this, new NoteModel(this));
        bookList = findViewById(R.id.book_list);
        bookList.setOnRefreshListener(this);
        bookList.showLoading();
        findViewById(R.id.back).setOnClickListener(view -> back());
        init();
    }

    private void init() {
        // Without an intent, extras, or a true "miz" flag, the full book set is loaded.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("miz", false))
            notePresenter.getAllMizBooks();
        else
            notePresenter.getAllBooks();
    }

    @Override
    public void initBooks(ArrayList<NoteBookItemWithCount> result) {
        bookList.hideLoading();
        bookList.setRefreshing(false);

        gridLayoutManager = new GridLayoutManager(this, spanCount);
        // The manager is built with spanCount but then reduced to one column, so books show as a
        // single list. spanCount still goes to the adapter.
        gridLayoutManager.setSpanCount(1);
        bookList.setLayoutManager(gridLayoutManager, true);

        noteAdapter = new NoteAdapter(this, spanCount, result, false, this);
        bookList.setAdapter(noteAdapter);
    }

    @Override
    public void initHighlights(ArrayList<HighlightItem> result) {
        // Highlight results that arrive after back has returned to the book list are dropped, so
        // they do not replace it.
        if (!isInside)
            return;
        noteListAdapter = new NoteListAdapter(this, result, "", selectedBook, UiUtils.isRTLLang(this));
        bookList.setAdapter(noteListAdapter);
    }

    @Override
    public void onRefresh() {
        bookList.hideLoading();
        bookList.setRefreshing(false);
        // A refresh reloads whichever level is on screen. That is the selected book's highlights
        // while isInside is set, otherwise the books that init() loads.
        if (isInside)
            notePresenter.getHighlightOfBook(selectedBook);
        else
            init();
    }

    public void back() {
        if (isInside) {
            isInside = false;
            // The saved book adapter is reattached, so the book list reappears without a new
            // request.
            bookList.setAdapter(noteAdapter);
        } else
            finish();
    }

    @Override
    public void onBookClick(BookInLib bookID) {
        // isInside must be set before the request, or initHighlights would discard the result.
        isInside = true;
        selectedBook = bookID;
        notePresenter.getHighlightOfBook(bookID);
    }
}
