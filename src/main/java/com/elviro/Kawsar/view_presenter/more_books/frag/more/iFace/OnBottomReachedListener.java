/*
 * Single-method callback that carries an int position to a listener.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace;

public interface OnBottomReachedListener {

    void onBottomReached(int position);
}
