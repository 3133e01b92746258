package com.elviro.Kawsar.model.view_model;

/**
 * One way of charging the account: an amount (value) with its shown title.
 */
public class IncreaseBalanceItem {
    private int id;
    private String title;
    private int value;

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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
