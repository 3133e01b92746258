package com.elviro.Kawsar.view_presenter.home.frag.baseModel;

import com.elviro.Kawsar.ParentActivity;

import org.jetbrains.annotations.NotNull;

public class HomeActivityPresenter {

    private ParentActivity homeFragment;
    private HomeActivityModel homeModel;

    public HomeActivityPresenter(@NotNull ParentActivity homeFragment, @NotNull HomeActivityModel model) {
        this.homeFragment = homeFragment;
        this.homeModel = model;
    }

    /**
     * The activity is the lifecycle owner, so updates stop once it is destroyed. A null detail is
     * forwarded unchanged.
     */
    public void getBookDetail(String id, CartIface cartIface) {
        homeModel.getBookDetail(id).observe(homeFragment, (books) -> {
            homeFragment.BookDetailResponse(books, cartIface);
        });
    }
}
