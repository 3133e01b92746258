/*
 * Declares callbacks that deliver styled page text as a Spannable, a list of EstelahItem entries,
 * and a signal to hide the cursor.
 */
package com.elviro.Kawsar.view_presenter.showbook.iFace;

import android.text.Spannable;

import com.elviro.Kawsar.view_presenter.showbook.model.EstelahItem;

import java.util.ArrayList;

public interface ShowBookGetPageIface {
    void pageDataReceive(Spannable data);

    void onTranslateReceive(ArrayList<EstelahItem> translateData);

    void hideCursor();
}
