/*
 * Public-field record holding a book ID with State, Page, TimeStamp and Uploaded values.
 */
package com.elviro.Kawsar.model.view_model;

public class MizTableItem {
    public int State;
    public String bookID;
    public int Page;
    public long TimeStamp;
    public int Uploaded;

}
