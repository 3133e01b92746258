/*
 * Room entity keyed by a caller-supplied ID that stores a book as JSON text, together with a
 * server ID and synced and status ints. The JSON always passes through BookInLib: setBookDetail
 * parses and re-serializes it, and toServerBookData converts the parsed entry into a
 * ServerBookData.
 */
package com.elviro.Kawsar.model.view_model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@Entity
public class FavBook {
    @NonNull
    @SerializedName("id")
    @PrimaryKey(autoGenerate = false)
    String ID;
    @SerializedName("document")
    String bookDetail;
    String serverId;
    int synced;
    int status;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public BookInLib convertBookDetail(){
        try {
            // Parsing with JSONObject first rejects text that is not a JSON object; any failure
            // returns an empty BookInLib, never null.
            JSONObject object = new JSONObject(bookDetail);
            BookInLib bookInLib = new Gson().fromJson(object.toString(), BookInLib.class);
            return bookInLib;
        }catch (Exception e){
            e.printStackTrace();
        }
        return new BookInLib();
    }
    public ServerBookData toServerBookData(){
        try {
            BookInLib bookInLib = convertBookDetail();
            ServerBookData serverBookData = new ServerBookData();
            serverBookData.setId(bookInLib.getID());
            serverBookData.setName(bookInLib.getName());
            // A missing publisher or producer throws here, and the method then returns null, so
            // callers must check the result.
            serverBookData.setPublisher(bookInLib.getPublisher().getTitle());
            serverBookData.setProducer(bookInLib.getProducer().getTitle());
            serverBookData.setAddToLibraryDate(bookInLib.getAddToLibraryDate());
            serverBookData.setAuthor("");
            serverBookData.setData(new Gson().toJson(bookInLib));
            return serverBookData;
        }catch (Exception e){
            return null;
        }
    }
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public String getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(String bookDetail) {
        this.bookDetail = bookDetail;
        // The given text is replaced by Gson's output for the parsed BookInLib, so keys that class
        // does not map are dropped, and unparsable input becomes the JSON of an empty entry.
        BookInLib bookData = convertBookDetail();
        String json = new Gson().toJson(bookData);
        this.bookDetail = json;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
