/*
 * Defines the two callbacks a producer view gets: a mixed list of page data, and a ShopSuperModel
 * of books.
 */
package com.elviro.Kawsar.view_presenter.producer.iFace;

import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;

import java.util.List;

public interface ProducerIFace {
    void initPage(List<Object> data);

    void initBooks(ShopSuperModel data);
}
