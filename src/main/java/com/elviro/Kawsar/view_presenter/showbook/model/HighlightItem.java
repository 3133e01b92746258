/*
 * Holds one highlighted text range on a book page, with start and end indices, color, note and
 * upload state; Gson maps the annotated fields to the JSON keys doc_id, page, start, end, text,
 * note and id.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

import com.google.gson.annotations.SerializedName;

public class HighlightItem {

    @SerializedName("doc_id")
    public String bookID;
    @SerializedName("page")
    public int PageNumber;

    public int RowID;
    public String HighliteColor;

    @SerializedName("start")
    public int StartIndex;

    @SerializedName("end")
    public int EndIndex;

    public int Lengh;

    @SerializedName("text")
    public String Text;
    @SerializedName("note")
    public String Note = "";
    public int Uploaded = -1;

    /**
     * ServerID is serialized under key id and starts as the string -1 until a value is assigned.
     */
    @SerializedName("id")
    public String ServerID = "-1";
    public String Action="add";

}
