package com.elviro.Kawsar.view_presenter.showbook.model;

/**
 * EventBus event carrying the text of a tapped footnote and the page it belongs to.
 */
public class FootNote {
    private String data;
    private String pageNumber;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }
}
