/*
 * Shows a two-level bookmark screen in one list: first the books, then, after a book is tapped,
 * that book's highlights. onViewCreated builds the presenter, which receives this fragment, and
 * asks for all books. The results are installed through initBooks and initHighlights, which swap
 * the list's adapter. isInside and selectedBook record which level is shown, so refresh reloads
 * that level. Back either restores the book adapter or has HomeActivity replace this fragment with
 * EmptyFragment.
 */
package com.elviro.Kawsar.view_presenter.home.frag.bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.adapter.BookMarkAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.adapter.BookMarkListAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.iFace.BookMarkBookClick;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.iFace.BookMarkIFace;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.model.BookMarkModel;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.model.FavBookItemWithCount;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.presenter.BookMarkPresenter;
import com.elviro.Kawsar.view_presenter.home.frag.more.EmptyFragment;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;
import java.util.Objects;

public class BookMarkFragment extends Fragment implements BookMarkIFace, SwipeRefreshLayout.OnRefreshListener, BookMarkBookClick {

    RecyclerViewWithEmptyView bookList;
    GridLayoutManager gridLayoutManager;
    /**
     * Default of 2, overwritten in onViewCreated from R.integer.grid_item before any adapter is
     * built.
     */
    int spanCount = 2;

    @NonNull
    BookMarkPresenter bookMarkPresenter;
    BookMarkAdapter bookMarkAdapter;
    boolean isInside = false;
    BookMarkListAdapter bookMarkListAdapter;
    BookInLib selectedBook;

    public BookMarkFragment() {
        // Required empty public constructor
    }

    public RecyclerViewWithEmptyView getBookList() {
        return bookList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_mark, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spanCount = getResources().getInteger(R.integer.grid_item);
        // requireNonNull throws if the fragment is not attached to an activity.
        bookMarkPresenter = new BookMarkPresenter(this, new BookMarkModel(Objects.requireNonNull(getActivity())));
        bookList = view.findViewById(R.id.book_list);
        bookList.setOnRefreshListener(this);
        bookList.showLoading();
        bookList.setSubText("");
        view.findViewById(R.id.back).setOnClickListener(v -> back());
        init();
    }

    private void init() {

        bookMarkPresenter.getAllBooks();

    }

    @Override
    public void initBooks(ArrayList<FavBookItemWithCount> result) {

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        // The manager is built with spanCount but then set to one span, so the list shows a single
        // column while the adapter still receives spanCount.
        gridLayoutManager.setSpanCount(1);
        bookList.setLayoutManager(gridLayoutManager, true);

        bookList.hideLoading();
        bookList.setRefreshing(false);
        // The cast requires a ParentActivity host; this adapter is kept so back() can restore the
        // book level without a new request.
        bookMarkAdapter = new BookMarkAdapter((ParentActivity) getActivity(), spanCount, result, false, this);
        bookList.setAdapter(bookMarkAdapter);
    }

    @Override
    public void initHighlights(ArrayList<HighlightItem> result) {
        // Highlights replace the book adapter on the same list, using the selectedBook stored by
        // onBookClick.
        bookMarkListAdapter = new BookMarkListAdapter(getActivity(), result, "", selectedBook, UiUtils.isRTLLang(getContext()));
        bookList.setAdapter(bookMarkListAdapter);
    }


    @Override
    public void onRefresh() {
        // The loading indicator and refresh spinner are cleared when the request starts, not when
        // its result arrives.
        bookList.hideLoading();
        bookList.setRefreshing(false);
        if (isInside)
            bookMarkPresenter.getHighlightOfBook(selectedBook);
        else
            bookMarkPresenter.getAllBooks();
    }

    public void back() {
        if (isInside) {
            isInside = false;
            bookList.setAdapter(bookMarkAdapter);
        } else
            ((HomeActivity) getActivity()).replaceFragmentMain(new EmptyFragment());
    }

    @Override
    public void onBookClick(BookInLib bookID) {
        // isInside is set before the highlight request, so a refresh or back during loading
        // already acts on the book level.
        this.isInside = true;
        selectedBook = bookID;
        bookMarkPresenter.getHighlightOfBook(bookID);
    }
}
