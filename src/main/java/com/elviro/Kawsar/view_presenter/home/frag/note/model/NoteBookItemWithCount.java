package com.elviro.Kawsar.view_presenter.home.frag.note.model;

import com.elviro.Kawsar.model.view_model.ServerBookData;

/**
 * A library book with the number of its notes (or of search matches in it).
 */
public class NoteBookItemWithCount {
    ServerBookData bookData;
    int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ServerBookData getBookData() {
        return bookData;
    }

    public void setBookData(ServerBookData bookData) {
        this.bookData = bookData;
    }
}
