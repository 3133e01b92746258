/*
 * Holds one recently read book together with the reader's position in it: page reached, progress
 * percentage, a timestamp and a status code.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.helper;

import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.ServerBookData;

public class LastSeenInLib {
    private ServerBookData bookInLib;
    /**
     * Percentage from 0 upward; LibModel fills it from page reached against total pages.
     */
    private int progress = 0;
    private int pageNumber = 0;
    private long time = 0;
    private int status = 0;

    /**
     * Converts the stored book again on every call, so setBookInLib must be called before this.
     */
    public BookInLib getBookInLib() {
        return bookInLib.convertToLibBook();
    }

    public ServerBookData getBook() {
        return bookInLib;
    }

    public void setBookInLib(ServerBookData bookInLib) {
        this.bookInLib = bookInLib;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
