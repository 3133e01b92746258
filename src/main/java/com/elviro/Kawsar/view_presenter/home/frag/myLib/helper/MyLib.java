/*
 * Wraps the list of recently read books as one row object.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.helper;

import java.util.ArrayList;

public class MyLib {
    public ArrayList<LastSeenInLib> mLastSeenInLibs = new ArrayList<>();

    public MyLib() {

    }

}
