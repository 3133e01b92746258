/*
 * Runs one background sync pass between the local databases and the web service. onPerformSync
 * turns the request extras into two flags, and syncOnBackground then pulls the book library.
 * Unless only books were asked for, it also pushes and pulls reading positions, highlights and
 * favourite pages. Each pull that rebuilds a table runs after its matching push, and the push
 * hands its unsent items to the pull. A SYNC_FINISHED broadcast carries the count of new books;
 * its timing depends on the flags.
 */
package com.elviro.Kawsar.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.Gson;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.PageFavItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Set by the constructor and used by every private step for WebService and Database lookups,
     * while syncOnBackground uses the context passed to sync for the database and broadcasts.
     */
    Context context;
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    // define the core method for handling the background data transfer
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient contentProviderClient,
            SyncResult syncResult
    ) {
        // Defaults are a full sync with an early report; absent keys keep them. The containsKey
        // guards mean the getBoolean defaults never decide the result.
        boolean all = true;
        boolean fullReport = false;
        // booksOnly=true skips reading positions, highlights and favourite pages.
        if( extras.containsKey("booksOnly") && extras.getBoolean("booksOnly", false) )
            all = false;

        if( extras.containsKey("fullReport") && extras.getBoolean("fullReport", true) )
            fullReport = true;

        // The returned count is not needed here because the broadcast already carries it.
        sync(context,all,fullReport);
    }

    @SuppressLint("StaticFieldLeak")
    public int sync(Context context,boolean all,boolean fullReport)
    {
          // Runs on the calling thread; when reached from onPerformSync, that is the sync
          // adapter's worker thread.
          return syncOnBackground(context,all,fullReport);
    }

    private int syncOnBackground(Context context, boolean all, boolean fullReport)
    {
            // Bails out before any network or database work, reporting zero new books.
            if( context == null )
                return 0; // context expired

        BookDatabase db = BookDatabase.getInstance(context);
            int newBooks = getBooks();

            // Each send runs before its matching get, because getNotes and getPages drop the local
            // table and refill it from the server and from the items that failed to send.
            // Reversing them would discard local items that were never sent.
            if( all ) {
                sendMiz(db);
                // Without fullReport, only a first page of reading positions is fetched, sized by
                // the local count, so the early broadcast below can fire sooner.
                getMiz(db,!fullReport);
                if( !fullReport ) {
                    // Early report: listeners hear of the finished sync before highlights and
                    // favourite pages are synced.
                    Intent i = new Intent("SYNC_FINISHED");
                    i.putExtra("booksAdded", "" + newBooks);
                    context.sendBroadcast(i);
                }
                getNotes(sendNotes());
                getPages(sendPages());
                if( fullReport ) {
                    Intent i = new Intent("SYNC_FINISHED");
                    i.putExtra("booksAdded", "" + newBooks);
                    context.sendBroadcast(i);
                }
            }
            else{
                // Books-only path: the report follows the library pull alone.
                Intent i = new Intent("SYNC_FINISHED");
                i.putExtra("booksAdded", "" + newBooks);
                context.sendBroadcast(i);
            }

        return newBooks;
    }

    /**
     * Pulls the library and stores one row per server book, returning how many count as new. An
     * existing book counts as new only if it has become bought since the last sync. Example: 5
     * server books, 3 already local, of which 1 just became bought: count is 2, so 3 are returned.
     * Any exception returns 0, and nothing is inserted if it happens before the insert.
     */
    private int getBooks() {
        try {
            Object booksArr = WebService.getInstance(context).updateLibrary();

            // Any other response type (for example a failure result) falls through to return 0.
            if (booksArr instanceof JSONArray) {
                int count = 0;
                ArrayList<ServerBookData> bookArr = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) booksArr).length(); i++) {
                    JSONObject json = ((JSONArray) booksArr).getJSONObject(i);

                    ServerBookData book = new ServerBookData();
                    // A book not yet in the library starts as a fresh object holding only this id;
                    // its other fields come from the server JSON below.
                    book.setId(json.getString("id"));

                    // book already in library: drop local files if it has been bought since, otherwise it is not new
                    if( Database.getInstance(context).DaoAccess().isBookInLibExist(book.getId()) == 1 ) {
                        book = Database.getInstance(context).DaoAccess().getBookInfo(book.getId());
                        JSONObject old = new JSONObject(book.getData());
                        // Deleting both the real id's files and the id's files clears local
                        // content stored under either key, so the bought copy is fetched fresh.
                        if( !old.getBoolean("is_bought") && json.getBoolean("is_bought") ) {
                            UiUtils.deleteBook(context, book.getRealID());
                            UiUtils.deleteBook(context, book.getId());
                        }

                        else
                            count++;
                    }

                    // Fresh server JSON replaces the stored data even for existing entries. Name,
                    // page count, producer, publisher and add date are re-read from it, and author is
                    // always blank.
                    book.setData(json.toString());
                    BookInLib bookInfo = new Gson().fromJson(book.getData(), BookInLib.class);
                    book.setName(bookInfo.getName());
                    book.setPage(bookInfo.getPageNumber());
                    book.setAuthor("");
                    // getProducer() and getPublisher() must be present in the JSON; a missing one
                    // throws and ends the whole pull with 0.
                    book.setProducer(bookInfo.getProducer().getTitle());
                    book.setPublisher(bookInfo.getPublisher().getTitle());
                    book.setAddToLibraryDate(bookInfo.getAddToLibraryDate());

                    bookArr.add(book);
                }

                if( bookArr.size() > 0 )
                    Database.getInstance(context).DaoAccess().insertBookDatas(bookArr);

                // Clamped so the result never goes negative.
                return Math.max(bookArr.size() - count, 0);
            }
        }
        catch (Exception e){

        }

        return 0;
    }

    /**
     * Uploads each unsynced reading position and marks it uploaded only when the server answers
     * with a JSONArray; any other answer leaves it for the next sync.
     */
    private void sendMiz(BookDatabase db ) {

        List<MizTableItem> notSynced = db.getNotSyncMizTable();

        for( MizTableItem m : notSynced ){
            Object json = WebService.getInstance(context).updateMiz(m);
            if (json instanceof JSONArray) {
                try {
                    m.Uploaded = 1;
                    db.updateMizItem(m);
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Stores the server's reading positions as synced rows and updates each book's last page.
     * firstPage asks for a limited page based on the local count; otherwise the full list is
     * requested.
     */
    private void getMiz(BookDatabase db,boolean firstPage) {

        int localBooksCount = db.mizBookCount();

        Object mizObj;

        if( firstPage )
            mizObj = WebService.getInstance(context).getMiz(true, localBooksCount);
        else
            mizObj = WebService.getInstance(context).getMiz();



        if (mizObj instanceof JSONArray) {
            ArrayList<MizTableItem> serverBooks = new ArrayList<>();

            for (int i = 0; i < ((JSONArray) mizObj).length(); i++) {
                try {
                    MizTableItem test = new MizTableItem();
                    test.State = 1;
                    // Each row is built from one server entry and marked both State 1 and Uploaded
                    // 1.
                    test.TimeStamp = ((JSONArray) mizObj).getJSONObject(i).getLong("time");
                    test.Page =((JSONArray) mizObj).getJSONObject(i).getInt("page");
                    test.bookID = ((JSONArray) mizObj).getJSONObject(i).getJSONObject("document").getString("id");
                    test.Uploaded = 1;
                    // The item is added before the image is parsed, so a missing or bad image
                    // still keeps the position but skips the last-page update.
                    serverBooks.add(test);
                    String FileURL = ((JSONArray) mizObj).getJSONObject(i).getJSONObject("document").getString("image");
                    // The last-page key is the image file name without its extension: for
                    // "a/b/cover.png", nameStart is 4 and nameEnd is 9, giving "cover". With no
                    // dot after the last slash, nameEnd is smaller than nameStart and the rest of
                    // the string is used.
                    int nameStart = FileURL.lastIndexOf("/") + 1;
                    int nameEnd = FileURL.lastIndexOf(".");
                    String originName = FileURL.substring(nameStart, nameEnd >= nameStart ? nameEnd : FileURL.length());
                    BookDatabase.getInstance(context).UpdateLastPage("" + test.Page,originName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            db.insertToMizTable(serverBooks);
        }
    }

    /**
     * Returns the added or changed highlights that the server did not take (a send counts only
     * when it answers with a JSONArray, as in sendMiz). The following getNotes replaces the whole
     * highlight table with the server list and these.
     */
    private ArrayList<HighlightItem> sendNotes() {

        ArrayList<HighlightItem> notSynced = BookDatabase.getInstance(context).GetLocalHighlite("-1");
        ArrayList<HighlightItem> unsent = new ArrayList<>();

        for( int i = 0 ; i < notSynced.size() ; i++ ){
            Object o = WebService.getInstance(context).sendNote(notSynced.get(i));
            // Failed deletes are not carried into the rebuilt table, only failed adds and edits.
            if (!(o instanceof JSONArray) && !notSynced.get(i).Action.equals("delete"))
                unsent.add(notSynced.get(i));
        }
        return unsent;
    }

    private void getNotes(ArrayList<HighlightItem> unsent) {

        try {
            Object notesArray = WebService.getInstance(context).getAllNote();

            if (notesArray instanceof JSONArray) {
                // Every server highlight is stored as already uploaded, so only the re-added
                // unsent ones stay pending.
                ArrayList<HighlightItem> itemsArray = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) notesArray).length(); i++) {
                    JSONObject json = ((JSONArray) notesArray).getJSONObject(i);
                    HighlightItem hItem = new HighlightItem();
                    hItem.bookID = json.getString("doc_id");
                    hItem.PageNumber = json.getInt("page");
                    hItem.Text = json.getString("text");
                    hItem.HighliteColor = json.getJSONObject("color").getString("id");
                    hItem.StartIndex = json.getInt("start");
                    hItem.EndIndex = json.getInt("end");
                    hItem.Note = json.getString("note");
                    hItem.ServerID = json.getString("id");
                    hItem.Uploaded = 1;
                    // Derived span length, e.g. start 10 and end 25 give 15.
                    hItem.Lengh = hItem.EndIndex - hItem.StartIndex;
                    itemsArray.add(hItem);
                }
                // The table is dropped only after the whole array has parsed, so a parse error
                // leaves local highlights untouched. Unsent ones are stored again, still unsent.
                itemsArray.addAll(unsent);
                BookDatabase.getInstance(context).DropHighlites();
                BookDatabase.getInstance(context).InserHighlites(itemsArray);
            }
        }
        catch (Exception e){

        }

    }

    /**
     * Same contract as sendNotes, for favourite pages: returns the added pages the server did not
     * accept, for getPages to re-insert.
     */
    private ArrayList<PageFavItem> sendPages() {

        ArrayList<PageFavItem> notSynced = BookDatabase.getInstance(context).GetLocalPagesFav("-1");
        ArrayList<PageFavItem> unsent = new ArrayList<>();

        for( int i = 0 ; i < notSynced.size() ; i++ ){
            Object o = WebService.getInstance(context).sendPage(notSynced.get(i));
            if (!(o instanceof JSONArray) && !notSynced.get(i).Action.equals("delete"))
                unsent.add(notSynced.get(i));
        }
        return unsent;
    }

    /**
     * Rebuilds the favourite-page table from the server list plus the unsent items. A parse error
     * or a non-array answer leaves the local table untouched.
     */
    private void getPages(ArrayList<PageFavItem> unsent) {

        try {
            Object notesArray = WebService.getInstance(context).getAllPage();

            if (notesArray instanceof JSONArray) {
                ArrayList<PageFavItem> itemsArray = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) notesArray).length(); i++) {
                    JSONObject json = ((JSONArray) notesArray).getJSONObject(i);
                    PageFavItem hItem = new PageFavItem();
                    hItem.bookID = json.getJSONObject("document").getString("id");
                    hItem.PageNumber = json.getInt("page");
                    hItem.ServerID = json.getString("id");
                    hItem.Uploaded = 1;
                    // Server pages are stored as synced "add" entries.
                    hItem.Action = "add";
                    itemsArray.add(hItem);
                }

                itemsArray.addAll(unsent);
                BookDatabase.getInstance(context).DropFavPages(true);

                BookDatabase.getInstance(context).InsertPageFev(itemsArray);
            }
        }
        catch (Exception e){

        }

    }
}
