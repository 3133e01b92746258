/*
 * Runs contact-screen network calls off the main thread and hands each result back as LiveData.
 * Each call creates a fresh LiveData, submits work to the executor and returns at once, and the
 * task posts the value later. sendFeedBack posts a success flag, and getContact turns a JSON array
 * of key/value entries into one ContactItem.
 */
package com.elviro.Kawsar.view_presenter.about.frag.contactUs.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.web_service.WebService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsModel {
    /**
     * Each model instance has its own single-thread executor, so that instance's feedback and
     * contact requests run one at a time, in the order they were submitted.
     */
    private ExecutorService service;
    private Context context;

    public ContactUsModel(@NotNull Context context) {
        service = Executors.newSingleThreadExecutor();
        this.context = context;
    }

    public LiveData<Boolean> sendFeedBack(FeedBack object) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {

                Object r = WebService.getInstance(context).sendFeedBack(object);
                // Posted rather than set because this runs off the main thread. If the call throws
                // or the result is not a boolean, false is posted.
                liveData.postValue((boolean) r);
            } catch (Exception ex) {
                ex.printStackTrace();
                liveData.postValue(false);
            }
        });
        return liveData;
    }
    /**
     * Entries whose "key" is contact_address, contact_phone or contact_email fill address, number
     * and email. Other keys and entries without "key" are ignored, and a repeated key keeps its
     * last value. For example, [{"key":"contact_phone","value":"1"},{"key":"x","value":"2"}] sets
     * only number, to "1". A reply that is not a JSONArray, including null, posts null.
     */
    public LiveData<ContactItem> getContact() {
        MutableLiveData<ContactItem> liveData = new MutableLiveData<>();
        service.submit(() -> {
            Object r = WebService.getInstance(context).getContact();
            if (r instanceof JSONArray) {
                ContactItem contactItem = new ContactItem();
                for (int i = 0; i < ((JSONArray) r).length(); i++) {
                    try {

                        // A bad entry, such as a non-object or one lacking "value", is logged and
                        // skipped. Fields set by earlier entries stay, and the loop goes on.
                        JSONObject item = ((JSONArray) r).getJSONObject(i);
                        if (item.has("key")) {
                            switch (item.getString("key")) {
                                case "contact_address":
                                    contactItem.address = item.getString("value");
                                    break;
                                case "contact_phone":
                                    contactItem.number = item.getString("value");
                                    break;
                                case "contact_email":
                                    contactItem.email = item.getString("value");
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                liveData.postValue(contactItem);
            } else liveData.postValue(null);
        });
        return liveData;
    }

}
