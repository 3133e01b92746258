package com.elviro.Kawsar.model.view_model;

/**
 * One comment on a publisher or producer page.
 */
public class Comment {
    private String ID;
    private String title;

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
