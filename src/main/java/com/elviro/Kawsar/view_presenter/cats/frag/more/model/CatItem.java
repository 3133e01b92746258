package com.elviro.Kawsar.view_presenter.cats.frag.more.model;

import com.google.gson.annotations.SerializedName;

/**
 * One book category, filled by Gson from {"id","title"}.
 */
public class CatItem {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
