/*
 * Connects the search screen to its model: each call asks the model for a result, observes it with
 * the activity as lifecycle owner, and passes the books to the matching activity callback.
 */
package com.elviro.Kawsar.view_presenter.search.presenter;

import com.elviro.Kawsar.view_presenter.search.SearchActivity;
import com.elviro.Kawsar.view_presenter.search.model.SearchModel;

import org.jetbrains.annotations.NotNull;

public class SearchPresenter {
    private SearchActivity searchActivity;
    private SearchModel searchModel;

    public SearchPresenter(@NotNull SearchActivity searchActivity, @NotNull SearchModel searchModel) {
        this.searchActivity = searchActivity;
        this.searchModel = searchModel;
    }


    /**
     * Results reach the activity later through the observer, not as a return value.
     */
    public void search(String word) {
        searchModel.search(word)
                .observe(searchActivity, books -> searchActivity.UpdateView(books));
    }

    public void preSearch() {
        searchModel.preSearch()
                .observe(searchActivity, books -> searchActivity.preSearchReceive(books));
    }
}
