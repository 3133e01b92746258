/*
 * Plain holder pairing a boolean open flag with a type string for a filter click.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.model;

public class FilterClick {
    public boolean open;
    public String type;

    public FilterClick(boolean open, String type) {
        this.open = open;
        this.type = type;
    }
}
