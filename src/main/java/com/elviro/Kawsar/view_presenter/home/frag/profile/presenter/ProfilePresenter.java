/*
 * Connects the profile fragment to ProfileModel. Each method starts one model request, observes
 * the returned LiveData with the fragment as lifecycle owner, and forwards the value to the
 * fragment callback of matching name. LiveData delivers only while the owner is at least started
 * and removes the observer when it is destroyed, so results arriving after the fragment is gone
 * are dropped. observe must be called on the main thread. Each call adds a separate observer on a
 * fresh LiveData, so repeated calls do not interfere.
 */
package com.elviro.Kawsar.view_presenter.home.frag.profile.presenter;

import com.elviro.Kawsar.view_presenter.home.frag.profile.ProfileFragment;
import com.elviro.Kawsar.view_presenter.home.frag.profile.model.ProfileModel;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ProfilePresenter {

    private ProfileFragment profileFragment;
    private ProfileModel profileModel;

    public ProfilePresenter(@NotNull ProfileFragment fragment, @NotNull ProfileModel model) {
        this.profileFragment = fragment;
        this.profileModel = model;
    }

    public void uploadProfilePic(String path) {
        profileModel.uploadProfilePic(path).observe(profileFragment, res -> profileFragment.uploadProfileResult(res));
    }

    public void uploadProfilePic(String name, File file) {
        profileModel.uploadProfilePic(name, file).observe(profileFragment, res -> profileFragment.uploadProfileResult(res));
    }

    public void getJobs() {
        profileModel.getJobs().observe(profileFragment, res -> profileFragment.initJobs(res));
    }

    public void getDegrees() {
        profileModel.getDegrees().observe(profileFragment, res -> profileFragment.initDegrees(res));
    }

    public void getGenders() {
        profileModel.getGenders().observe(profileFragment, res -> profileFragment.initGenders(res));
    }

    public void getCities(String country) {
        profileModel.getCities(country).observe(profileFragment, res -> profileFragment.initCities(res));
    }

    public void getCountries() {
        profileModel.getContries().observe(profileFragment, res -> profileFragment.initCountries(res));
    }

    public void saveProfileData(JSONObject obj) {
        profileModel.saveProfileData(obj).observe(profileFragment, res -> profileFragment.saveProfileDataResult(res));
    }

}
