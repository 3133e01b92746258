package com.elviro.Kawsar.view_presenter.showbook.model;

/**
 * EventBus event asking the reader to show the page with this label.
 */
public class GoToPage {
    private String pageNumber;

    public GoToPage(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageNumber() {
        return pageNumber;
    }
}
