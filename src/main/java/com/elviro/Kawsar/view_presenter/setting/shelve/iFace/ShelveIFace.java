/*
 * Callback that receives shelf lists grouped as a list of lists.
 */
package com.elviro.Kawsar.view_presenter.setting.shelve.iFace;

import com.elviro.Kawsar.model.view_model.Shelves;

import java.util.List;

public interface ShelveIFace {
    void DataReady(List<List<Shelves>> books);
}
