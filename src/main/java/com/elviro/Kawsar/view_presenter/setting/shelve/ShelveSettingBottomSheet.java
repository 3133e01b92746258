package com.elviro.Kawsar.view_presenter.setting.shelve;

import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.view_presenter.setting.shelve.iFace.ShelveIFace;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf settings sheet that ShelvePresenter feeds: system shelves first, then user shelves.
 */
public class ShelveSettingBottomSheet extends BottomSheetDialogFragment implements ShelveIFace {

    List<List<Shelves>> shelves = new ArrayList<>();

    @Override
    public void DataReady(List<List<Shelves>> books) {
        shelves = books;
    }
}
