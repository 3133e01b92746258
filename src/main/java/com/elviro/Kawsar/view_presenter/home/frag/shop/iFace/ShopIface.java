/*
 * Callback through which the shop screen receives the parsed list of shop rows.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.iFace;

import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;

import java.util.ArrayList;

public interface ShopIface {
    void UpdateView(ArrayList<ShopSuperModel> shopSuperModels);
}
