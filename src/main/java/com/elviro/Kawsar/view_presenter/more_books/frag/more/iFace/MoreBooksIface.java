/*
 * Contract for a view that receives one page of books and the next-page link.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace;

import com.elviro.Kawsar.model.view_model.BookInShop;

import java.util.ArrayList;

public interface MoreBooksIface {
    void UpdateView(ArrayList<BookInShop> body, String nextPage);
}
