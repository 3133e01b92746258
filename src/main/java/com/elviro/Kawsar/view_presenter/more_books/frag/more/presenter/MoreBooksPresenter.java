/*
 * Connects the book list fragment to the model: starts a fetch and waits for its result on the
 * fragment's lifecycle. It then turns the response data into a list of books and hands that list
 * and the next-page link to the fragment, or asks the fragment to show a load error.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.MoreBooksFragment;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.model.MoreBooksModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class MoreBooksPresenter {
    private MoreBooksFragment moreBooksFragment;
    private MoreBooksModel moreBooksModel;

    public MoreBooksPresenter(@NotNull MoreBooksFragment moreBooksFragment, @NotNull MoreBooksModel moreBooksModel) {
        this.moreBooksFragment = moreBooksFragment;
        this.moreBooksModel = moreBooksModel;
    }

    public void callDirectLink(String directLink) {
        // The fragment is the lifecycle owner, so the callback runs only while it is active, and
        // the observer is removed when it is destroyed.
        moreBooksModel.callDirectLink(directLink).observe(moreBooksFragment, books -> {
            if (books == null) {
                moreBooksFragment.showLoadError();
                return;
            }
            ArrayList<BookInShop> allBooks = new ArrayList<>();
            Type itemsListType;
            // TypeToken keeps the generic element type that erasure would lose, so Gson builds
            // BookInShop objects rather than untyped maps.
            itemsListType = new TypeToken<ArrayList<BookInShop>>() {
            }.getType();
            Gson gson = new Gson();
            // With no data the empty list stays, so the fragment still gets the next-page value.
            if (books.getData() != null) {
                allBooks = gson.fromJson(books.getData().toString(),
                        itemsListType);
            }
            moreBooksFragment.UpdateView(allBooks,books.getNextPage());
        });
    }
}
