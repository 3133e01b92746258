/*
 * Forwards book-level requests from ShowBookActivity to ShowBookModel and sends the results back.
 * Each method observes whatever the model call returns, using the activity as lifecycle owner, and
 * passes every emitted value to a matching activity callback.
 */
package com.elviro.Kawsar.view_presenter.showbook.presenter;

import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.model.ShowBookModel;

import org.jetbrains.annotations.NotNull;

public class ShowBookPresenter {
    ShowBookActivity activity;
    ShowBookModel model;

    public ShowBookPresenter(@NotNull ShowBookActivity act, @NotNull ShowBookModel mo) {
        activity = act;
        model = mo;
    }

    /**
     * Each call registers one more observer on the object the model returns, so the activity
     * callback can run once for every emission that arrives while the activity's lifecycle is
     * active.
     */
    public void getBookInfo(String ID) {
        model.getBookInfo(ID).observe(activity, (serverBookInfo) -> {
            activity.bookDataReceive(serverBookInfo);
        });

    }

    public void getBookPageNumbers(String bookId, boolean isRTL) {
        model.getBookPageNumbers(bookId, isRTL).observe(activity, (pageNumbers) -> {
            activity.bookPagesReceive(pageNumbers);
        });

    }

    public void getPageSearch(String bookID, String word) {
        model.getPageSearch(bookID, word).observe(activity, (pages) -> {
            activity.setPreSearchPages(pages);
        });

    }
}
