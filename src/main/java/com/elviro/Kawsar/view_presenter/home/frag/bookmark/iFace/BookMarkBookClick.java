/*
 * Contract for reacting when a bookmarked library book is tapped.
 */
package com.elviro.Kawsar.view_presenter.home.frag.bookmark.iFace;

import com.elviro.Kawsar.model.view_model.BookInLib;

public interface BookMarkBookClick {
    public void onBookClick(BookInLib book);
}
