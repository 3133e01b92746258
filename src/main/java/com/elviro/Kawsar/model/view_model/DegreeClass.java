package com.elviro.Kawsar.model.view_model;

/**
 * An education degree choice of the profile; ids are compared with ==.
 */
public class DegreeClass {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
