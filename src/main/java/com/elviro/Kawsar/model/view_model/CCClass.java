package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * A country or a city ({"id","title"}), filled by Gson from the country and city lists or by
 * hand from the profile.
 */
public class CCClass {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
