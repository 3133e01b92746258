/*
 * Links the shelf settings sheet to ShelveModel by asking for the grouped shelf lists and handing
 * each posted value to the sheet's DataReady.
 */
package com.elviro.Kawsar.view_presenter.setting.shelve.presenter;

import com.elviro.Kawsar.view_presenter.setting.shelve.ShelveSettingBottomSheet;
import com.elviro.Kawsar.view_presenter.setting.shelve.model.ShelveModel;

import org.jetbrains.annotations.NotNull;

public class ShelvePresenter {

    ShelveSettingBottomSheet shelveSheet;
    ShelveModel shelveModel;

    public ShelvePresenter(@NotNull ShelveSettingBottomSheet shelveSheet, @NotNull ShelveModel shelveModel) {
        this.shelveSheet = shelveSheet;
        this.shelveModel = shelveModel;

    }

    public void getAllShelvesOrderList() {
        // Each call creates a new LiveData and observer; because the sheet is the lifecycle owner,
        // delivery follows its lifecycle.
        shelveModel.getAllShelvesOrderList().observe(shelveSheet, this.shelveSheet::DataReady);
    }

}
