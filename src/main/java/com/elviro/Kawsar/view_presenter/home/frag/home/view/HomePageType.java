/*
 * Holds one of three page kinds (all, downloaded, shelves) in a mutable wrapper. Each enum
 * constant carries an int, 0 to 2, returned by getValue.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.view;

public class HomePageType {

    pageTypes pageType;


    public HomePageType(pageTypes pageType) {
        this.pageType = pageType;
    }

    public pageTypes getPageType() {
        return pageType;
    }

    public void setPageType(pageTypes pageType) {
        this.pageType = pageType;
    }

    public enum pageTypes {
        All(0),
        Downloaded(1),
        Shelves(2),
        ;

        private final int id;

        pageTypes(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }


    }


}
