/*
 * Declares cart callbacks: add or remove a book by ID, and show or load the basket.
 */
package com.elviro.Kawsar.view_presenter.home.frag.baseModel;

public interface CartIface {

    void AddBookToCart(String bookID);
    void RemoveBookFromCart(String bookID);
    void showBasket();
    void getBasket();
}
