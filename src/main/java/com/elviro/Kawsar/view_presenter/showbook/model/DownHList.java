/*
 * Plain data holder with color, pageNumber and type strings plus a startIndex.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

public class DownHList {

    public String color = "";
    public String pageNumber = "";
    public String type = "";

    public int startIndex = 0;
}
