package com.elviro.Kawsar.view_presenter.home.frag.shop.model;

/**
 * The kinds of row that a shop entry can be parsed into.
 */
public enum ShopRowType {
    slider,slider2, banner, bookList,notSupport, squareList
}
