package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * Language a book was translated from, as Gson reads it from "translate_language".
 */
public class TranslateLang {
    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
