/*
 * Interface for receiving search results: one callback takes the SearchItem hits inside one book,
 * the other takes per-book match counts.
 */
package com.elviro.Kawsar.view_presenter.search_books.iFace;

import com.elviro.Kawsar.model.view_model.SearchItem;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;

import java.util.ArrayList;

public interface SearchBookIFace {
    void searchBookResult(ArrayList<SearchItem> result);
    void searchBooksResult(ArrayList<NoteBookItemWithCount> result);
}
