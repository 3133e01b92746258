package com.elviro.Kawsar.model.view_model;

/**
 * One match of a word inside a book: the library id, the real id, the page label (a number as
 * text) and the HTML snippet around the match.
 */
public class SearchItem {
    private String bookID;
    private int realID;
    private String page;
    private String detail;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public int getRealID() {
        return realID;
    }

    public void setRealID(int realID) {
        this.realID = realID;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
