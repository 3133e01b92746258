/*
 * Plain data holder for one tile. Gson fills the fields by name from the JSON keys, while the
 * setters let list code build the same object by hand; nothing is validated or derived.
 */
package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * A publisher, producer or author tile: filled by Gson in search results and by hand in the
 * publisher list, from {"id","title","logo","color","documents_link"}.
 */
public class SquareInSearch {
    @SerializedName("id")
    private String ID;
    @SerializedName("title")
    private String name;
    /**
     * Gson accepts either "logo" or "image" for this field; if a JSON object has both, the value
     * read last is kept.
     */
    @SerializedName(value = "logo", alternate = {"image"})
    private String image;
    @SerializedName("color")
    private String color;
    @SerializedName("documents_link")
    private String documentsLink;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDocumentsLink() {
        return documentsLink;
    }

    public void setDocumentsLink(String documentsLink) {
        this.documentsLink = documentsLink;
    }
}
