/*
 * Lets a view receive the full list of books the reading history holds.
 */
package com.elviro.Kawsar.view_presenter.home.frag.studyHistory.iFace;

import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.model.BookWithLastReadPage;

import java.util.ArrayList;

public interface StudyHistoryIFace {
    void initBooks(ArrayList<BookWithLastReadPage> allBooks);
}
