/*
 * Callback for reacting to a tap on a book from the history.
 */
package com.elviro.Kawsar.view_presenter.home.frag.studyHistory.iFace;

import com.elviro.Kawsar.model.view_model.BookInLib;

public interface StudyHistoryBookClick {
    void onBookClick(BookInLib book);
}
