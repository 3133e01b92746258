package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * An intro or bar notification, filled by Gson. type (link, publisher, doc, docs, producer,
 * author) says how data becomes a link; box1 and box2 are the two button texts, and an empty one
 * hides its button.
 */
public class IntroNotifItem {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    @SerializedName("type")
    private String type = "";
    @SerializedName("data")
    private String data;
    @SerializedName("box1")
    private String box1 = "";
    @SerializedName("box2")
    private String box2 = "";

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getBox1() {
        return box1;
    }

    public String getBox2() {
        return box2;
    }
}
