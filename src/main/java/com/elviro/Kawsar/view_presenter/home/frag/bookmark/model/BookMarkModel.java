/*
 * Loads bookmark data off the main thread and returns it as LiveData. Each getter creates a new
 * MutableLiveData, submits a database query to the single shared executor, and posts the result
 * when the query finishes. Queries from both getters therefore run one at a time, in the order
 * they were submitted.
 */
package com.elviro.Kawsar.view_presenter.home.frag.bookmark.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class BookMarkModel {
    private Context context;
    /**
     * One worker thread serves both getters, so their queries queue instead of running in
     * parallel.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public BookMarkModel(@NotNull Context context) {
        this.context = context;
    }

    public LiveData<ArrayList<FavBookItemWithCount>> getAllBooks() {
        MutableLiveData<ArrayList<FavBookItemWithCount>> liveData = new MutableLiveData<>();
        // The returned LiveData holds no value until this task posts, so observers only ever see
        // the finished list.
        service.submit(() -> {
            ArrayList<FavBookItemWithCount> result = new ArrayList();
            ArrayList<ServerBookData> one = (ArrayList) Database.getInstance(context).DaoAccess().getAllBookData();
            for (int i = 0; i < one.size(); i++) {
                int numberOfHL = BookDatabase.getInstance(context).GetFavPageCount(one.get(i).getId());
                // Books with no highlights are left out: a library of three books where only one
                // has highlights gives a one-item list.
                if (numberOfHL > 0) {
                    FavBookItemWithCount item = new FavBookItemWithCount();
                    item.setCount(numberOfHL);
                    item.setBookData(one.get(i));
                    result.add(item);
                }
            }
            // postValue is used because this runs on the worker thread; setValue may only be
            // called on the main thread.
            liveData.postValue(result);
        });
        return liveData;
    }

    public LiveData<ArrayList<HighlightItem>> getHighlightsOfBook(BookInLib BookInLib) {
        MutableLiveData<ArrayList<HighlightItem>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<HighlightItem> result = BookDatabase.getInstance(context).getPageFav(BookInLib.getID(), BookInLib.getRealID());
            liveData.postValue(result);
        });
        return liveData;
    }


}
