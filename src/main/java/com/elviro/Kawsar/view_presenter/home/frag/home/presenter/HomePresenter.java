/*
 * Passes each home-screen request from the fragment to the model and sends the result back to the
 * fragment. Every method works the same way: it calls the model, then observes the returned
 * LiveData with the fragment as lifecycle owner. Book lists go to updateBooks, shelf data to
 * shelvePage, search results to searchResult, and re-sorted lists to sort.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.presenter;

import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.view_presenter.home.frag.home.HomeFragment;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.HomeModel;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.ShelveListItem;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeSortItemType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomePresenter {

    /**
     * Supplies every LiveData this presenter observes.
     */
    private HomeModel homeModel;
    /**
     * Used both as the lifecycle owner for each observer and as the target of every result
     * callback.
     */
    private HomeFragment homeFragment;

    public HomePresenter(@NotNull HomeFragment homeFragment, @NotNull HomeModel homeModel) {
        this.homeFragment = homeFragment;
        this.homeModel = homeModel;
    }

    public void getAllBooks(HomeSortItemType homeSortType) {
        homeModel.getAllBooks(homeSortType).observe(homeFragment, (books) -> homeFragment.updateBooks(books));
    }

    public void getAllDownloadedBook(HomeSortItemType homeSortItemType) {
        homeModel.getAllDownloadedBooks(homeSortItemType).observe(homeFragment, (books) -> homeFragment.updateBooks(books));
    }

    public void getShelvePage() {
        homeModel.getBooksFilterShelve().observe(homeFragment, books -> homeFragment.shelvePage((books)));
    }

    public void updateLibrary(HomeSortItemType homeSortType) {
        homeModel.updateLibrary(homeSortType).observe(homeFragment, books -> homeFragment.updateBooks(books));
    }

    /**
     * The search runs over the list the caller passes in, not over a fresh load from the model.
     */
    public void searchInBooks(ArrayList<ServerBookData> homeBookItems, HomeSortItemType type, String query) {
        homeModel.searchInBooks(homeBookItems, type, query).observe(homeFragment, book -> homeFragment.searchResult(book));
    }

    public void changeSortType(ArrayList<ServerBookData> homeBookItems, HomeSortItemType homeSortType) {
        homeModel.changeSort(homeBookItems, homeSortType).observe(homeFragment, allBooks -> homeFragment.sort(allBooks));

    }

    public void changeSortType(List<ShelveListItem> shelveListItems, HomeSortItemType selectedSortType) {
        // The shelf result is cast to a raw List so it can reach the same sort callback used for
        // book lists, and the element type is not checked.
        homeModel.changeSort(shelveListItems, selectedSortType).observe(homeFragment, allBooks -> homeFragment.sort((List) allBooks));

    }
}
