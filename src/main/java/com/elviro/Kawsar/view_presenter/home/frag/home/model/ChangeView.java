/*
 * Event object carrying a single flag for switching the home view's layout.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.model;

public class ChangeView {

    public boolean list;

    public ChangeView(boolean isList) {
        this.list = isList;
    }
}
