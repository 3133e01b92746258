/*
 * Builds the reading history off the main thread. getAllBooks returns a LiveData at once, then a
 * single background thread reads every stored book record. For each record it looks up the
 * last-read page by real ID. Books with a last-read entry are paired with that page number, and
 * the finished list is posted.
 */
package com.elviro.Kawsar.view_presenter.home.frag.studyHistory.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.ServerBookData;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class StudyHistoryModel {
    private Context context;
    /**
     * One shared worker thread, so calls to getAllBooks run one at a time in the order they were
     * made.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public StudyHistoryModel(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Observers see no value until the background task posts its list, which may be empty.
     */
    public LiveData<ArrayList<BookWithLastReadPage>> getAllBooks() {
        MutableLiveData<ArrayList<BookWithLastReadPage>> liveData = new MutableLiveData<>();

        service.submit(() -> {
            ArrayList<BookWithLastReadPage> result = new ArrayList<>();

            ArrayList<ServerBookData> one = (ArrayList<ServerBookData>) Database.getInstance(context).DaoAccess().getAllBookData();

            for (int i = 0; i < one.size(); i++) {
                String lastReaded = BookDatabase.getInstance(context).GetLastRead(one.get(i).getRealID());
                // Books never opened return null or an empty string and are left out. A value that
                // is not an integer makes parseInt throw, ending the task before postValue.
                if (lastReaded != null && !lastReaded.equals("")) {
                    BookWithLastReadPage bookWithLastReadPage = new BookWithLastReadPage();
                    bookWithLastReadPage.setBookData(one.get(i));
                    bookWithLastReadPage.setLastReadPage(Integer.parseInt(lastReaded));
                    result.add(bookWithLastReadPage);
                }
            }

            // postValue hands the list to observers on the main thread, even when no book
            // qualified.
            liveData.postValue(result);
        });

        return liveData;
    }
}
