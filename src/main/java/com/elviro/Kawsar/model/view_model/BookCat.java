package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * One category of a book, filled by Gson from the categories "data" array ({"id","title"}).
 */
public class BookCat {
    @SerializedName("id")
    private String ID;
    @SerializedName("title")
    private String title;

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }
}
