package com.elviro.Kawsar.view_presenter.search.model;

import com.google.gson.annotations.SerializedName;

/**
 * One suggestion shown before a search, filled by Gson from {"title","link"}.
 */
public class PreSearchResultItem {
    @SerializedName("title")
    private String title;
    @SerializedName("link")
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
