package com.elviro.Kawsar.model.view_model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;

/**
 * A book of the user's library as kept in Room: the server's JSON of the book in data, plus the
 * columns the library sorts and filters on. lastTimeRead 0 means never opened.
 */
@Entity
public class ServerBookData {
    @NonNull
    @PrimaryKey
    private String id;
    private String data;
    private String name;
    private String publisher;
    private String producer;
    private String author;
    private int addToLibraryDate;
    private int page;
    private int lastPageRead;
    private int lastTimeRead;

    /**
     * The stored JSON read as a BookInLib.
     */
    public BookInLib convertToLibBook() {
        return new Gson().fromJson(data, BookInLib.class);
    }

    /**
     * The real id, the part of the book's web_id before the first "-".
     */
    public String getRealID() {
        return convertToLibBook().getRealID();
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getAddToLibraryDate() {
        return addToLibraryDate;
    }

    public void setAddToLibraryDate(int addToLibraryDate) {
        this.addToLibraryDate = addToLibraryDate;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLastPageRead() {
        return lastPageRead;
    }

    public void setLastPageRead(int lastPageRead) {
        this.lastPageRead = lastPageRead;
    }

    public int getLastTimeRead() {
        return lastTimeRead;
    }

    public void setLastTimeRead(int lastTimeRead) {
        this.lastTimeRead = lastTimeRead;
    }
}
