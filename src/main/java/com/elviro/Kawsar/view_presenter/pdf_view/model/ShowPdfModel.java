/*
 * Loads a book's stored record off the main thread and returns it as LiveData. Each getBookInfo
 * call makes its own LiveData and queues a database lookup on one background thread. Lookups on
 * one instance therefore run one at a time, in the order they were submitted.
 */
package com.elviro.Kawsar.view_presenter.pdf_view.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.ServerBookData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class ShowPdfModel {

    Context context;
    ExecutorService service = Executors.newSingleThreadExecutor();

    public ShowPdfModel(@NotNull Context context) {
        this.context = context;
    }

    public LiveData<BookInLib> getBookInfo(String bookID) {
        MutableLiveData<BookInLib> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ServerBookData bookData = Database.getInstance(context).DaoAccess().getBookInfo(bookID);
            // A missing row gives null instead of an error; otherwise the stored JSON text is
            // parsed by Gson into a BookInLib.
            BookInLib bookInLib = bookData == null ? null : new Gson().fromJson(bookData.getData(), BookInLib.class);
            // postValue is needed because this runs on the worker thread; observers get the value
            // on the main thread.
            liveData.postValue(bookInLib);
        });
        return liveData;
    }
}
