package com.elviro.Kawsar.view_presenter.search.presenter;

import com.elviro.Kawsar.view_presenter.search.SearchActivity;
import com.elviro.Kawsar.view_presenter.search.model.SearchModel;

import org.jetbrains.annotations.NotNull;

public class SearchPresenter {
    private SearchActivity shopFragment;
    private SearchModel shopModel;

    public SearchPresenter(@NotNull SearchActivity shopFragment, @NotNull SearchModel shopModel) {
        this.shopFragment = shopFragment;
        this.shopModel = shopModel;
    }


    /**
     * The activity is passed as the observing owner, so results reach UpdateView tied to its
     * lifecycle.
     */
    public void search(String word) {
        shopModel.search(word)
                .observe(shopFragment, books -> shopFragment.UpdateView(books));
    }

    /**
     * Same as search, but results go to preSearchReceive.
     */
    public void preSearch() {
        shopModel.preSearch()
                .observe(shopFragment, books -> shopFragment.preSearchReceive(books));
    }
}
