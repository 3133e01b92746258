/*
 * Holds one int that is set only in the constructor and read back through getNumber.
 */
package com.elviro.Kawsar.model.view_model;

public class BookAdded {

    int number;

    public BookAdded(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
