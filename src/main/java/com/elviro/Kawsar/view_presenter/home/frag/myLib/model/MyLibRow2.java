package com.elviro.Kawsar.view_presenter.home.frag.myLib.model;

import java.util.ArrayList;

/**
 * Holds the shortcut tiles as one row; GetRow2 fills it.
 */
public class MyLibRow2 {
    public ArrayList<MyLibRowClass> items = new ArrayList<>();

    public MyLibRow2() {
    }

    /**
     * One tile. The no-argument constructor leaves every string empty and textID zero; the other
     * constructors set name and ID, and the third also sets text.
     */
    public static class MyLibRowClass {
        public String name = "";
        public String ID = "";
        public String text = "";
        public int textID = 0;

        public MyLibRowClass() {
        }

        public MyLibRowClass(String n, String i) {
            name = n;
            ID = i;
        }

        public MyLibRowClass(String n, String i, String te) {
            name = n;
            ID = i;
            text = te;
        }
    }
}
