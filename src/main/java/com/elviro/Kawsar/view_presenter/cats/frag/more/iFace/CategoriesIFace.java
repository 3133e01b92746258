/*
 * Callback through which a view is handed a list of category items.
 */
package com.elviro.Kawsar.view_presenter.cats.frag.more.iFace;

import com.elviro.Kawsar.view_presenter.cats.frag.more.model.CatItem;

import java.util.ArrayList;

public interface CategoriesIFace {

    void UpdateView(ArrayList<CatItem> data);
}
