/*
 * Declares a callback that passes one type string to its implementer.
 */
package com.elviro.Kawsar.view_presenter.showbook.iFace;

public interface FavClickListener {
    void UpdateView(String Type);
}
