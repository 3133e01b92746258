/*
 * Callback that receives the BookInLib a user picked.
 */
package com.elviro.Kawsar.view_presenter.home.frag.note.iFace;

import com.elviro.Kawsar.model.view_model.BookInLib;

public interface NoteBookClick {
    void onBookClick(BookInLib book);
}
