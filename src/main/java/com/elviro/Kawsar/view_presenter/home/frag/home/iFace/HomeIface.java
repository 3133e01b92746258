/*
 * Callbacks a home view implements to receive search results, refreshed book lists, the current
 * page type, re-sorted flat or per-shelf book lists, a list-or-grid toggle and the content for the
 * shelf page.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.iFace;

import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.ShelveListItem;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomePageType;

import java.util.ArrayList;
import java.util.List;

public interface HomeIface {

    void searchResult(ArrayList<ServerBookData> data);

    void updateBooks(ArrayList<ServerBookData> data);

    void pageChanged(HomePageType type);

    void sort(ArrayList<ServerBookData> data);

    void sort(List<ShelveListItem> data);

    void changeView(boolean isList);

    void shelvePage(List<ShelveListItem> shelveListItems);

}
