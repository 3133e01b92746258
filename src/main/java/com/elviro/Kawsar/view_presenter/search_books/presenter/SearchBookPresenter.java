/*
 * Connects SearchBookModel to SearchBookActivity: each method starts one model query and forwards
 * the posted result to the matching activity callback. The activity serves as the lifecycle owner,
 * so results arrive on the main thread only while it is started, and the observers are removed
 * when it is destroyed.
 */
package com.elviro.Kawsar.view_presenter.search_books.presenter;

import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.view_presenter.search_books.SearchBookActivity;
import com.elviro.Kawsar.view_presenter.search_books.model.SearchBookModel;

import org.jetbrains.annotations.NotNull;

public class SearchBookPresenter {
    private SearchBookActivity fragment;
    private SearchBookModel model;

    public SearchBookPresenter(@NotNull SearchBookActivity searchBookActivity, @NotNull SearchBookModel searchBookModel) {
        fragment = searchBookActivity;
        model = searchBookModel;
    }

    /**
     * Each call observes a new LiveData, so repeated calls add separate observers, and each one
     * receives only its own result. The book passed on may be null when no row exists.
     */
    public void getBookInfo(String ID){
        model.getBookInfo(ID).observe(fragment,book->{
            fragment.bookInfoReceive(book);
        });
    }
    public void searchInMiz(String word) {
        model.searchInMiz(word).observe(fragment, result -> {
            fragment.searchBooksResult(result);
        });
    }
    public void searchInLib(String word) {
        model.searchInLib(word).observe(fragment, result -> {
            fragment.searchBooksResult(result);
        });
    }
    public void searchInBook(BookInLib BookInLib, String word) {
        model.getSearchOfBook(BookInLib,word).observe(fragment,result->{
            fragment.searchBookResult(result);
        });
    }
}
