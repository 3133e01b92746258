package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * Publisher of a book, filled by Gson from {"id","title"}.
 */
public class BookPublisher {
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
