/*
 * Links ContactUsFragment to ContactUsModel. Each method observes the model's new LiveData with
 * the fragment as lifecycle owner, so the callback runs on the main thread only while the fragment
 * is started.
 */
package com.elviro.Kawsar.view_presenter.about.frag.contactUs.presenter;

import com.elviro.Kawsar.view_presenter.about.frag.contactUs.ContactUsFragment;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.model.ContactUsModel;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.model.FeedBack;

import org.jetbrains.annotations.NotNull;

public class ContactUsPresenter {
    private ContactUsFragment contactUsFragment;
    private ContactUsModel contactUsModel;

    public ContactUsPresenter(@NotNull ContactUsFragment mainActivity, @NotNull ContactUsModel mainModel) {
        contactUsFragment = mainActivity;
        contactUsModel = mainModel;
    }
    public void sendFeedBack(FeedBack object){
        contactUsModel.sendFeedBack(object).observe(contactUsFragment,(result -> {
            contactUsFragment.feedBack(result);

        }));
    }
    public void getContent() {
        contactUsModel.getContact().observe(contactUsFragment,(result -> {
            // result is null when the server reply was not a JSON array.
            contactUsFragment.contactReceive(result);

        }));
    }
}
