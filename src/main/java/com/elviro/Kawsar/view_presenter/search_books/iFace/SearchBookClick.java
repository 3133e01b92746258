/*
 * Interface that hands the chosen BookInLib to whoever implements it.
 */
package com.elviro.Kawsar.view_presenter.search_books.iFace;

import com.elviro.Kawsar.model.view_model.BookInLib;

public interface SearchBookClick{
    void onBookClick(BookInLib book);
}
