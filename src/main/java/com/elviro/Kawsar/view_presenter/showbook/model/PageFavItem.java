/*
 * Pairs a book ID with a page number; Gson maps doc_id, page and id, and ServerID defaults to -1.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

import com.google.gson.annotations.SerializedName;

public class PageFavItem {

    @SerializedName("doc_id")
    public String bookID;
    @SerializedName("page")
    public int PageNumber;

    public int RowID;
    public int Uploaded = -1;

    @SerializedName("id")
    public String ServerID = "-1";
    public String Action = "add";

}
