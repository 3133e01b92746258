/*
 * Callback contract for a search screen, which receives grouped result rows through UpdateView and
 * suggestion items through preSearchReceive.
 */
package com.elviro.Kawsar.view_presenter.search.iFace;

import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;
import com.elviro.Kawsar.view_presenter.search.model.PreSearchResultItem;

import java.util.ArrayList;

public interface SearchIface {
    void UpdateView(ArrayList<ShopSuperModel> data);

    void preSearchReceive(ArrayList<PreSearchResultItem> data);
}
