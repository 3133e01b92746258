/*
 * Plain holder whose public fields default to empty strings and 0; each constructor sets only the
 * fields it takes, and none sets textID.
 */
package com.elviro.Kawsar.model.view_model;

public class CountryNameClass {
    public String name = "";
    public String ID = "";
    public String text = "";
    public int textID = 0;

    public CountryNameClass() {
        super();
    }

    public CountryNameClass(String name, String id, String text) {
        super();
        this.name = name;
        this.ID = id;
        this.text = text;
    }

    public CountryNameClass(String name, String id) {
        super();
        this.name = name;
        this.ID = id;
    }
}
