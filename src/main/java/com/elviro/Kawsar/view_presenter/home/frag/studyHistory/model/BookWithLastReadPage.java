/*
 * Pairs a stored book record with the last page read in it, as built by StudyHistoryModel from the
 * reading-history lookup.
 */
package com.elviro.Kawsar.view_presenter.home.frag.studyHistory.model;

import com.elviro.Kawsar.model.view_model.ServerBookData;

public class BookWithLastReadPage {
    ServerBookData bookData;
    int lastReadPage;

    public int getLastReadPage() {
        return lastReadPage;
    }

    public void setLastReadPage(int lastReadPage) {
        this.lastReadPage = lastReadPage;
    }

    public ServerBookData getBookData() {
        return bookData;
    }

    public void setBookData(ServerBookData bookData) {
        this.bookData = bookData;
    }
}
