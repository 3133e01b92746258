/*
 * Sort options, each paired with the string resource id that getValue returns for its label.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.view;

import com.elviro.Kawsar.R;

public   enum MoreBookSortType {
        Date(R.string.sort_type_date),Price(R.string.sort_type_price),Title(R.string.sort_type_title);

        private final int id;
        MoreBookSortType(int id) { this.id = id; }
        public int getValue() { return id; }
}
