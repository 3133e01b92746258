package com.elviro.Kawsar.view_presenter.setting.shelve.presenter;

import com.elviro.Kawsar.view_presenter.setting.shelve.ShelveSettingBottomSheet;
import com.elviro.Kawsar.view_presenter.setting.shelve.model.ShelveModel;

import org.jetbrains.annotations.NotNull;

public class ShelvePresenter {

    ShelveSettingBottomSheet homeFragment;
    ShelveModel homeModel;

    public ShelvePresenter(@NotNull ShelveSettingBottomSheet homeFragment, @NotNull ShelveModel homeModel) {
        this.homeFragment = homeFragment;
        this.homeModel = homeModel;

    }

    public void getAllShelvesOrderList() {
        // With the fragment as owner, DataReady runs only while it is started. Each call builds a
        // new LiveData and runs the queries again.
        homeModel.getAllShelvesOrderList().observe(homeFragment, this.homeFragment::DataReady);
    }

}
