/*
 * Callback that takes a heterogeneous list of row objects.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.iFace;

import java.util.ArrayList;

public interface LibIface {
    void updateBooks(ArrayList<Object> mLastSeenInLib);
}
