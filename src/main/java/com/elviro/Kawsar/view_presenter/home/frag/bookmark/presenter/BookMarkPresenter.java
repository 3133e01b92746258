/*
 * Connects the bookmark fragment to its model. Each request gets a new LiveData from the model,
 * observes it with the fragment as lifecycle owner, and passes the result to the matching init
 * method on the fragment.
 */
package com.elviro.Kawsar.view_presenter.home.frag.bookmark.presenter;

import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.BookMarkFragment;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.model.BookMarkModel;

import org.jetbrains.annotations.NotNull;

public class BookMarkPresenter {
    private BookMarkFragment bookMarkFragment;
    private BookMarkModel bookMarkModel;

    public BookMarkPresenter(@NotNull BookMarkFragment bookMarkFragment, @NotNull BookMarkModel bookMarkModel) {
        this.bookMarkFragment = bookMarkFragment;
        this.bookMarkModel = bookMarkModel;
    }

    public void getAllBooks() {
        // Each call observes a new LiveData, and the observer is tied to the fragment's lifecycle,
        // so delivery stops once the fragment is destroyed.
        bookMarkModel.getAllBooks().observe(bookMarkFragment, result -> {
            bookMarkFragment.initBooks(result);
        });
    }

    public void getHighlightOfBook(BookInLib bookId) {
        bookMarkModel.getHighlightsOfBook(bookId).observe(bookMarkFragment, result -> {
            bookMarkFragment.initHighlights(result);
        });
    }
}
