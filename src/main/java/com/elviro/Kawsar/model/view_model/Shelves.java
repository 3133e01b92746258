package com.elviro.Kawsar.model.view_model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A shelf of the library. System shelves (byUser false) hold the name of their string resource;
 * user shelves hold the typed name. A new shelf is enabled, so it shows up at once.
 */
@Entity
public class Shelves {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private boolean byUser;
    private int order;
    private boolean enable = true;

    public Shelves() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isByUser() {
        return byUser;
    }

    public void setByUser(boolean byUser) {
        this.byUser = byUser;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
