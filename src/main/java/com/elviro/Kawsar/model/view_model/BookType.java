package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * Document type ({"id","title"}): Gson fills it in BookDetail, and DialogClass builds the list of
 * types for the fault report spinner by hand.
 */
public class BookType {
    @SerializedName("id")
    private String ID;
    @SerializedName("title")
    private String title;

    public BookType() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
