package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * Language of a book. direction ("rtl" or "ltr") is kept so that the JSON written back from a
 * BookDetail still tells BookInLib.isRtl() the direction.
 */
public class BookLang {
    @SerializedName("title")
    private String title;
    @SerializedName("direction")
    private String direction;

    public String getTitle() {
        return title;
    }
}
