/*
 * Requests a book's detail from the model and, through a lifecycle-bound observer on the activity,
 * hands the result, possibly null, and the given cart callbacks to BookDetailResponse.
 */
package com.elviro.Kawsar.view_presenter.home.frag.baseModel;

import com.elviro.Kawsar.ParentActivity;

import org.jetbrains.annotations.NotNull;

public class HomeActivityPresenter {

    private ParentActivity parentActivity;
    private HomeActivityModel homeModel;

    public HomeActivityPresenter(@NotNull ParentActivity parentActivity, @NotNull HomeActivityModel model) {
        this.parentActivity = parentActivity;
        this.homeModel = model;
    }

    public void getBookDetail(String id, CartIface cartIface) {
        homeModel.getBookDetail(id).observe(parentActivity, (books) -> {
            parentActivity.BookDetailResponse(books, cartIface);
        });
    }
}
