/*
 * Holds the header fields of one page as plain strings. Each field starts null, and each setter
 * stores its argument without parsing or checks, so a value keeps exactly the text form the caller
 * passed.
 */
package com.elviro.Kawsar.model.view_model;

/**
 * Header of a publisher, producer or author page, filled by ProducerModel from the server's
 * object (banner comes from "header").
 */
public class BookAdmin {
    private String ID;
    /**
     * Kept as text; turning it into a color value is up to the code that reads it.
     */
    private String color;
    private String banner;
    private String logo;
    private String title;
    private String description;
    private String video;
    /**
     * Like every field here, it stays null when the caller never sets it, so readers must handle
     * null.
     */
    private String documentLink;

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDocumentLink() {
        return documentLink;
    }

    public void setDocumentLink(String documentLink) {
        this.documentLink = documentLink;
    }
}
