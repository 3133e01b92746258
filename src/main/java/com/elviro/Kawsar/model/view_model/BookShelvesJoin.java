/*
 * Room table linking books to shelves: each row pairs one book ID with one shelf ID, and the
 * composite primary key over both means a given pair can be stored only once.
 */
package com.elviro.Kawsar.model.view_model;

import androidx.room.Entity;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = "BookShelvesJoin", primaryKeys = {"shelvesID", "bookID"})
public class BookShelvesJoin {
    @NotNull
    private int shelvesID;
    @NotNull
    private String bookID;


    public BookShelvesJoin(String bookID, int shelvesID) {
        this.bookID = bookID;
        this.shelvesID = shelvesID;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public int getShelvesID() {
        return shelvesID;
    }

    public void setShelvesID(int shelvesID) {
        this.shelvesID = shelvesID;
    }
}
