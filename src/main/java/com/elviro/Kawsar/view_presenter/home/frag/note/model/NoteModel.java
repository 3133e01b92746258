/*
 * Loads note data off the main thread and returns it through LiveData. Each public method returns
 * a fresh, empty MutableLiveData at once, then queues a job on a single-thread executor. The job
 * reads from Database and BookDatabase and posts the finished list. Because the executor has one
 * thread, queued loads run one at a time in the order they were submitted. Callers see a value
 * only after the job posts it.
 */
package com.elviro.Kawsar.view_presenter.home.frag.note.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class NoteModel {
    private Context context;
    /**
     * One worker thread runs every load made through this instance, so queries never overlap.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public NoteModel(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Returns every stored book that has at least one highlight, each paired with its count. For
     * example, books whose counts are 2, 0 and 5 give a list of two items.
     */
    public LiveData<ArrayList<NoteBookItemWithCount>> getAllBooks(){
        MutableLiveData<ArrayList<NoteBookItemWithCount>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<NoteBookItemWithCount> result = new ArrayList<>();
            ArrayList<ServerBookData> bookDataList = (ArrayList)Database.getInstance(context).DaoAccess().getAllBookData();
            for (int i = 0;i<bookDataList.size();i++){
                // Counts are fetched with one query per book, so cost grows with the size of the
                // library.
                int noteCount = BookDatabase.getInstance(context).GetBookHighliteCount(bookDataList.get(i).getId(),"");
                // Books with no highlights are left out of the result.
                if (noteCount > 0){
                    NoteBookItemWithCount noteBookItemWithCount = new NoteBookItemWithCount();
                    noteBookItemWithCount.setCount(noteCount);
                    noteBookItemWithCount.setBookData(bookDataList.get(i));
                    result.add(noteBookItemWithCount);
                }
            }
            // postValue is used because this runs on the worker thread; observers get the list
            // later, on the main thread.
            liveData.postValue(result);
        });
        return liveData;
    }

    /**
     * Like getAllBooks, but it starts from the rows that LoadMizData returns and looks up each
     * row's bookID in Database.
     */
    public LiveData<ArrayList<NoteBookItemWithCount>> getAllMizBooks(){
        MutableLiveData<ArrayList<NoteBookItemWithCount>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<NoteBookItemWithCount> result = new ArrayList<>();
            ArrayList<MizTableItem> mizItem = BookDatabase.getInstance(context).LoadMizData();
            for (int i = 0;i<mizItem.size();i++){
                ServerBookData bookData = Database.getInstance(context).DaoAccess().getBookInfo(mizItem.get(i).bookID);
                // A row whose book is not found in Database is skipped rather than failing the
                // whole load.
                if (bookData!=null) {
                    int noteCount = BookDatabase.getInstance(context).GetBookHighliteCount(bookData.getId(), "");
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

    /**
     * Posts the highlights of the given book exactly as GetBookHighlite returns them.
     */
    public LiveData<ArrayList<HighlightItem>> getHighlightsOfBook(BookInLib book){
        MutableLiveData<ArrayList<HighlightItem>> liveData = new MutableLiveData<>();
        service.submit(()->{
            ArrayList<HighlightItem> result = BookDatabase.getInstance(context).GetBookHighlite(book.getID(),"");
            liveData.postValue(result);
        });
        return liveData;
    }
}
