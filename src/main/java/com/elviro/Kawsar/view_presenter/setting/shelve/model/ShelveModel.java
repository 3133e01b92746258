package com.elviro.Kawsar.view_presenter.setting.shelve.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.Shelves;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class ShelveModel {

    Context context;
    ExecutorService service = Executors.newSingleThreadExecutor();


    public ShelveModel(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Returns at once with an empty LiveData. It gets one value later: a two-item list holding the
     * system shelves of the getAllShelves() result, then that result.
     */
    public LiveData<List<List<Shelves>>> getAllShelvesOrderList() {
        MutableLiveData<List<List<Shelves>>> bookList = new MutableLiveData<>();
        service.submit(() -> {
            List<Shelves> byUsers = Database.getInstance(context).DaoAccess().getAllShelves();
            // The system shelves are the same objects in both lists, so a change in one list is
            // saved from the other too.
            List<Shelves> byDefaults = new ArrayList<>();
            for (Shelves shelves : byUsers)
                if (!shelves.isByUser())
                    byDefaults.add(shelves);
            List<List<Shelves>> mResult = new ArrayList<>();
            mResult.add(byDefaults);
            mResult.add(byUsers);
            // postValue because this runs on the worker thread, not the main thread.
            bookList.postValue(mResult);
        });
        return bookList;
    }
}
