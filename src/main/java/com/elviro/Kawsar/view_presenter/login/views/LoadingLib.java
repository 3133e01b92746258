/*
 * Shows a loading page while the user's server data is copied into local storage after login.
 * setParents stores the fragment and activity and starts loadData, which runs a Task whose
 * backgroundWork fetches books, miz table entries, notes and favourite pages in that order. Each
 * fetch goes through WebService and writes into BookDatabase or Database. Whatever the outcome,
 * the Task's callbacks broadcast a "SYNC_FINISHED" intent through the parent activity. Malformed
 * items are skipped inside each fetch rather than ending it.
 */
package com.elviro.Kawsar.view_presenter.login.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.web_service.Task;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.model.web_service.WebServiceResultBack;
import com.elviro.Kawsar.view_presenter.login.LoginFragment;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.PageFavItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingLib extends FrameLayout {
    Context context;
    LoginFragment loginFragment;
    Activity parentActivity;

    public LoadingLib(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public LoadingLib(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Only this constructor inflates the layout; the others leave the frame empty unless initView
     * is called.
     */
    public LoadingLib(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    /**
     * Calling this starts the sync, so parentActivity must already be set here before loadData
     * hands it to the Task and its callbacks.
     */
    public void setParents(LoginFragment fragment, Activity pActivity) {
        this.loginFragment = fragment;
        this.parentActivity = pActivity;
        loadData();
    }

    public void initView() {
        inflate(context, R.layout.custom_view_loading_lib, this);
    }

    private void loadData() {

        // Success and error both broadcast the same "SYNC_FINISHED" action, so a listener learns
        // only that the sync ended, not whether it worked.
        Task task = new Task(parentActivity, false, new WebServiceResultBack() {
            @Override
            public void onResponse(Object response) {
                Intent intent = new Intent("SYNC_FINISHED");
                parentActivity.sendBroadcast(intent);

            }

            @Override
            public void onError(Exception error) {
                Intent intent = new Intent("SYNC_FINISHED");
                parentActivity.sendBroadcast(intent);

            }
        }) {
            @Override
            public Object backgroundWork() {

                    // The BookDatabase instance is handed only to getMiz; the other fetches look
                    // up their databases themselves.
                    BookDatabase Database =  BookDatabase.getInstance(context);
                    getBooks();
                    getMiz(Database);
                    getNotes();
                    getPages();


                return true;
            }
        };
        task.execute();
    }

    /**
     * Returns the number of books stored, or 0 when the response is not a JSONArray or anything
     * outside the per-item loop throws.
     */
    private int getBooks() {
        try {

            Object WsRes = WebService.getInstance(context).updateLibrary();
            if (WsRes instanceof JSONArray) {

                ArrayList<ServerBookData> serverBookData = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) WsRes).length(); i++) {
                    try {
                        JSONObject object = ((JSONArray) WsRes).getJSONObject(i);
                        ServerBookData bookData = new ServerBookData();
                        bookData.setId(object.getString("id"));
                        // For a book already in the library the stored record is loaded first, so
                        // fields this loop does not set keep their local values.
                        if ( Database.getInstance(context).DaoAccess().isBookInLibExist(bookData.getId()) == 1)
                            bookData = Database.getInstance(context).DaoAccess().getBookInfo(bookData.getId());

                        // The raw JSON object is kept as data and parsed again with Gson into
                        // BookInLib to fill name, page count, producer and publisher titles and
                        // add date; author is always stored empty.
                        bookData.setData(object.toString());
                        BookInLib bookInLib = new Gson().fromJson(bookData.getData(), BookInLib.class);
                        bookData.setName(bookInLib.getName());
                        bookData.setPage(bookInLib.getPageNumber());
                        bookData.setAuthor("");
                        bookData.setProducer(bookInLib.getProducer().getTitle());
                        bookData.setPublisher(bookInLib.getPublisher().getTitle());
                        bookData.setAddToLibraryDate(bookInLib.getAddToLibraryDate());

                        serverBookData.add(bookData);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // All collected books are written in one insert call, which is skipped when
                // nothing was parsed.
                if (serverBookData.size() > 0)
                    Database.getInstance(context).DaoAccess().insertBookDatas(serverBookData);

                return serverBookData.size();
            }
        } catch (Exception ex) {
}

        return 0;
    }

    private void getMiz(BookDatabase Database) {
        Object serverRes = WebService.getInstance(context).getMiz();

        if (serverRes instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) serverRes).length(); i++) {
                try {
                    MizTableItem mizTableItem = new MizTableItem();
                    // Each server row is stored with State 1 and Uploaded 1, the "time" field as
                    // TimeStamp and the nested document id as bookID.
                    mizTableItem.State = 1;
                    mizTableItem.TimeStamp = ((JSONArray) serverRes).getJSONObject(i).getLong("time");
                    mizTableItem.Page = ((JSONArray) serverRes).getJSONObject(i).getInt("page");

                    mizTableItem.bookID = ((JSONArray) serverRes).getJSONObject(i)
                            .getJSONObject("document")
                            .getString("id");

                    mizTableItem.Uploaded = 1;

                    Database.insertToMizTable(mizTableItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getNotes() {
        try {


            Object WsRes = WebService.getInstance(context).getAllNote();
            if (WsRes instanceof JSONArray) {

                ArrayList<HighlightItem> serverHighlights = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) WsRes).length(); i++) {
                    try {
                        JSONObject object = ((JSONArray) WsRes).getJSONObject(i);


                        HighlightItem hItem = new HighlightItem();

                        hItem.bookID = object.getString("doc_id");
                        hItem.PageNumber = object.getInt("page");
                        hItem.Text = object.getString("text");
                        hItem.HighliteColor = object.getJSONObject("color").getString("id");

                        hItem.StartIndex = object.getInt("start");
                        hItem.EndIndex = object.getInt("end");
                        hItem.Note = object.getString("note");
                        hItem.ServerID = object.getString("id");
                        // The length comes from the character range, e.g. start 10 and end 25 give
                        // 15.
                        hItem.Lengh = hItem.EndIndex - hItem.StartIndex;
                        serverHighlights.add(hItem);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Local highlights are dropped and replaced by the server list, so an empty array
                // clears them; a non-array response leaves them untouched.
                BookDatabase.getInstance(context).DropHighlites();
                BookDatabase.getInstance(context).InserHighlites(serverHighlights);
            }
        } catch (Exception ex) {
        }


    }

    private void getPages() {
        try {


            Object WsRes = WebService.getInstance(context).getAllPage();
            if (WsRes instanceof JSONArray) {

                ArrayList<PageFavItem> serverPages = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) WsRes).length(); i++) {
                    try {
                        JSONObject object = ((JSONArray) WsRes).getJSONObject(i);


                        PageFavItem hItem = new PageFavItem();

                        // Favourite pages are marked as uploaded with action "add", taking the
                        // book id from the nested document object.
                        hItem.bookID = object.getJSONObject("document").getString("id");
                        hItem.PageNumber = object.getInt("page");
                        hItem.ServerID = object.getString("id");
                        hItem.Uploaded = 1;
                        hItem.Action = "add";

                        serverPages.add(hItem);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // As with notes, the local favourites are replaced only when the response is a
                // JSONArray.
                BookDatabase.getInstance(context).DropFavPages(true);
                BookDatabase.getInstance(context).InsertPageFev(serverPages);
            }
        } catch (Exception ex) {
        }


    }
}
