/*
 * Declares callbacks that deliver book data and a list of page-number strings to a listener.
 */
package com.elviro.Kawsar.view_presenter.showbook.iFace;

import com.elviro.Kawsar.model.view_model.ServerBookData;

import java.util.ArrayList;

public interface ShowBookGetBookIface {
    void bookDataReceive(ServerBookData data);

    void bookPagesReceive(ArrayList<String> data);

}
