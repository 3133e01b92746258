/*
 * Single-method callback reporting which sort option was picked, as a HomeSortItemType.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.iFace;

import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeSortItemType;

public interface SortChange {

    void onSortClickListener(HomeSortItemType sortType);

}
