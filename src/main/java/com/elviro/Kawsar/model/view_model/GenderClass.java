package com.elviro.Kawsar.model.view_model;

/**
 * A gender choice of the profile; unlike job and degree its id is text.
 */
public class GenderClass {
    private String id;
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
