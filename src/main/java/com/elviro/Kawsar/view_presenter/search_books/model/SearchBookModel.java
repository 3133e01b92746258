/*
 * Runs book lookups and text searches against the app's databases off the main thread and hands
 * each result back through LiveData. Every public method creates a fresh MutableLiveData, submits
 * one task to a shared single-thread executor and returns the LiveData at once. When the task
 * completes normally it posts one value, which observers receive on the main thread. Book rows
 * come from Database, per-book counts and miz rows from BookDatabase, and word searches from
 * EnBookDatabase.
 */
package com.elviro.Kawsar.view_presenter.search_books.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.SearchItem;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class SearchBookModel {
    private Context context;
    /**
     * Single worker shared by every query method, so tasks run one at a time in submission order
     * and a slow search delays every query submitted after it.
     */
    private ExecutorService service;

    public SearchBookModel(@NotNull Context context) {
        service = Executors.newSingleThreadExecutor();
        this.context = context;
    }

    /**
     * Reads the stored row for bookID and parses its JSON data into a BookInLib. When no row
     * exists it posts null, so observers must handle null.
     */
    public LiveData<BookInLib> getBookInfo(String bookID) {
        MutableLiveData<BookInLib> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ServerBookData bookData=com.elviro.Kawsar.model.db.Database.getInstance(context).DaoAccess().getBookInfo(bookID);
            Gson gson = new Gson();
            BookInLib bookInLib = bookData == null ? null : gson.fromJson(bookData.getData(), BookInLib.class);
            liveData.postValue(bookInLib);
        });
        return liveData;
    }

    /**
     * Keeps only books whose GetBookHighliteCount is above zero and pairs each with that count.
     * Books with a count of zero are left out, and an empty library posts an empty list.
     */
    public LiveData<ArrayList<NoteBookItemWithCount>> getAllBooks() {
        MutableLiveData<ArrayList<NoteBookItemWithCount>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<NoteBookItemWithCount> result = new ArrayList<>();

            // The cast needs the DAO to return an ArrayList; any other List type would throw
            // ClassCastException inside the task, and then nothing is posted.
            ArrayList<ServerBookData> one = (ArrayList<ServerBookData>) Database.getInstance(context).DaoAccess().getAllBookData();
            for (int i = 0; i < one.size(); i++) {
                int noteCount = BookDatabase.getInstance(context).GetBookHighliteCount(one.get(i).getId(), "");
                if (noteCount > 0) {
                    NoteBookItemWithCount noteBookItemWithCount = new NoteBookItemWithCount();
                    noteBookItemWithCount.setCount(noteCount);
                    noteBookItemWithCount.setBookData(one.get(i));
                    result.add(noteBookItemWithCount);
                }
            }
            liveData.postValue(result);
        });

        return liveData;
    }

    /**
     * For each miz entry, looks up the book by the entry's bookID and counts matches for word in
     * that book. Books with at least one match are kept together with their count.
     */
    public LiveData<ArrayList<NoteBookItemWithCount>> searchInMiz(String word) {
        MutableLiveData<ArrayList<NoteBookItemWithCount>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<NoteBookItemWithCount> result = new ArrayList<>();
            ArrayList<MizTableItem> mizItem = BookDatabase.getInstance(context).LoadMizData();
            for (int i = 0; i < mizItem.size(); i++) {
                ServerBookData bookData = Database.getInstance(context).DaoAccess().getBookInfo(mizItem.get(i).bookID);
                // Entries whose book row is missing are skipped rather than failing the whole
                // search.
                if(bookData!=null) {
                    // The count is keyed by the row's getRealID, not by the miz entry's bookID
                    // used for the lookup above.
                    int noteCount = EnBookDatabase.getInstance(context).countOfSearchInBook(word, bookData.getRealID());
                    if (noteCount > 0) {
                        NoteBookItemWithCount noteBookItemWithCount = new NoteBookItemWithCount();
                        noteBookItemWithCount.setCount(noteCount);
                        noteBookItemWithCount.setBookData(bookData);
                        result.add(noteBookItemWithCount);
                    }
                }
            }
            liveData.postValue(result);
        });

        return liveData;
    }

    public LiveData<ArrayList<NoteBookItemWithCount>> searchInLib(String word) {
        MutableLiveData<ArrayList<NoteBookItemWithCount>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<ServerBookData> one = (ArrayList<ServerBookData>) Database.getInstance(context).DaoAccess().getAllBookData();
            // getInstance is called with this context before the static SearchInBooks runs; its
            // return value is not used.
            EnBookDatabase.getInstance(context);
            ArrayList<NoteBookItemWithCount> result = EnBookDatabase.SearchInBooks(one, word);
            liveData.postValue(result);
        });
        return liveData;
    }

    public LiveData<ArrayList<SearchItem>> getSearchOfBook(BookInLib BookInLib, String word) {
        MutableLiveData<ArrayList<SearchItem>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            // A book with no stored row has nothing to search.
            if (BookInLib == null) {
                liveData.postValue(new ArrayList<>());
                return;
            }
            // The search is passed both the book's ID and its real ID.
            ArrayList<SearchItem> result = EnBookDatabase.getInstance(context).SearchInBookID(BookInLib.getID(), BookInLib.getRealID(), word);
            liveData.postValue(result);
        });
        return liveData;
    }
}
