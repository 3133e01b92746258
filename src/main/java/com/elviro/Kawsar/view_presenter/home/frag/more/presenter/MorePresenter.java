/*
 * Connects the More screen to its model. Each action asks the model for a LiveData and observes it
 * with the fragment as lifecycle owner, then forwards the value to the matching fragment callback.
 * Observers are removed when the fragment's lifecycle is destroyed.
 */
package com.elviro.Kawsar.view_presenter.home.frag.more.presenter;

import com.elviro.Kawsar.view_presenter.home.frag.more.MoreFragment;
import com.elviro.Kawsar.view_presenter.home.frag.more.model.MoreModel;

import org.jetbrains.annotations.NotNull;

public class MorePresenter {
    private MoreFragment moreFragment;
    private MoreModel moreModel;

    public MorePresenter(@NotNull MoreFragment fragment, @NotNull MoreModel model) {

        moreFragment = fragment;
        moreModel = model;
    }

    public void submitGiftCode(String code) {
        // Each call observes a new LiveData, so repeated submits never receive each other's
        // results.
        moreModel.submitGiftCode(code).observe(moreFragment, result -> {
            moreFragment.giftCodeResult(result);
        });
    }

    public void goIncreaseBalanceData() {
        // Runs synchronously, with no observer involved.
        moreFragment.goToIncreaseBalance(moreModel.getIncreaseBalanceLink());
    }

    public void getProfile() {
        moreModel.getProfile().observe(moreFragment, userProfile -> {
            moreFragment.getProfile(userProfile);
        });
    }

    public void logout() {
        moreModel.logout().observe(moreFragment, result -> {
            moreFragment.logoutFinished(result);
        });
    }
}
