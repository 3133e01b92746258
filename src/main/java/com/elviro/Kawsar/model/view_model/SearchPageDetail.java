package com.elviro.Kawsar.model.view_model;

/**
 * A page of the open book with the number of matches of the searched word on it.
 */
public class SearchPageDetail {
    private String page;
    private int number;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
