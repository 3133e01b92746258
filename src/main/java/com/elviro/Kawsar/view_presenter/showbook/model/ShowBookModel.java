/*
 * Loads book data off the main thread and hands the results back through LiveData. Each method
 * creates a new MutableLiveData, submits a query to the one shared single-thread executor, and
 * returns at once; the task later publishes the result with postValue, so observers receive it on
 * the main thread. Because the executor has a single thread, queued queries run one after another
 * in the order they were submitted.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.SearchPageDetail;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.showbook.EnBookDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class ShowBookModel {
    Context context;
    ExecutorService service = Executors.newSingleThreadExecutor();

    public ShowBookModel(@NotNull Context context) {
        this.context = context;
    }

    public LiveData<ServerBookData> getBookInfo(String bookID) {
        MutableLiveData<ServerBookData> liveData = new MutableLiveData<>();


        service.submit(() -> {
            ServerBookData data = Database.getInstance(context).DaoAccess().getBookInfo(bookID);
            // Observers get a value only after this task runs; until then the returned LiveData
            // holds nothing.
            liveData.postValue(data);
        });


        return liveData;
    }

    public LiveData<ArrayList<String>> getBookPageNumbers(String bookID, boolean isPersian) {
        MutableLiveData<ArrayList<String>> liveData = new MutableLiveData<>();


        service.submit(() -> {
            ArrayList<String> datas = EnBookDatabase.getInstance(context).PageNumbers(bookID);

            // Page numbers keep database order for Persian books and are reversed otherwise, so 1,
            // 2, 3 becomes 3, 2, 1.
            if (!isPersian)
                Collections.reverse(datas);

            liveData.postValue(datas);
        });


        return liveData;
    }

    public LiveData<ArrayList<SearchPageDetail>> getPageSearch(String bookID, String searchText) {
        MutableLiveData<ArrayList<SearchPageDetail>> liveData = new MutableLiveData<>();


        service.submit(() -> {
            ArrayList<SearchPageDetail> datas = EnBookDatabase.getInstance(context).SearchInBookID(bookID, searchText);
            liveData.postValue(datas);
        });


        return liveData;
    }
}
