/*
 * Links the shop fragment to ShopModel. Each getShop call requests one page and passes the
 * resulting rows to the fragment's UpdateView.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.presenter;

import com.elviro.Kawsar.view_presenter.home.frag.shop.ShopFragment;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopModel;

import org.jetbrains.annotations.NotNull;

public class ShopPresenter {

    private ShopFragment shopFragment;

    private ShopModel shopModel;

    public ShopPresenter(@NotNull ShopFragment shopFragment, @NotNull ShopModel shopModel){
        this.shopFragment=shopFragment;
        this.shopModel=shopModel;
    }

    public void getShop(int page){
        // The fragment is the lifecycle owner, so updates arrive only while it is active, and the
        // observer is removed when the fragment is destroyed.
        shopModel.getShop(page)
                .observe(shopFragment,books -> {
                    shopFragment.UpdateView(books);
                });
    }


}
