package com.elviro.Kawsar.view_presenter.home.frag.shop.model;

import com.google.gson.annotations.SerializedName;

/**
 * One picture of a slider or banner row, filled by Gson: the image address and dest, the link a
 * tap opens (may be empty).
 */
public class ImageItem {
    @SerializedName("image")
    private String image;
    @SerializedName("dest")
    private String dest;

    public String getImage() {
        return image;
    }

    public String getDest() {
        return dest;
    }
}
