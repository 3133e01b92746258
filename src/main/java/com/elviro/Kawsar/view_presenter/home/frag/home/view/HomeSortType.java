/*
 * Lists the available sort fields. Each constant holds the string resource id of its label, which
 * getValue returns to fill the picker rows.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.view;

import com.elviro.Kawsar.R;

public enum HomeSortType {
    Alphabet(R.string.sort_type_alphabet),
    Date(R.string.sort_type_date),
    Publisher(R.string.sort_type_publisher),
    Producer(R.string.sort_type_producer),
    Author(R.string.sort_type_author),
    ;

    private final int id;
    HomeSortType(int id) { this.id = id; }
    public int getValue() { return id; }


}
