/*
 * Fetches categories from WebService off the main thread. Every instance shares one static
 * single-thread executor, so requests from all instances run one at a time, in the order
 * submitted.
 */
package com.elviro.Kawsar.view_presenter.cats.frag.more.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.web_service.WebService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class CategoriesModel {

    private static final ExecutorService SHARED_SERVICE = Executors.newSingleThreadExecutor();

    private ExecutorService service;
    private Context context;

    public CategoriesModel(@NotNull Context context) {
        service = SHARED_SERVICE;
        this.context = context;
    }


    public LiveData<Object> getCats() {
        MutableLiveData<Object> liveData = new MutableLiveData<>();
        service.submit(() -> {
            Object r = WebService.getInstance(context).getCategories();
            // The result is posted unconverted, null included, to a LiveData made for this call
            // alone.
            liveData.postValue(r);
        });

        return liveData;
    }

}
