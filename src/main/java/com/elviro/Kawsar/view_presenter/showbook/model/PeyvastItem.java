/*
 * Plain data holder with text, pageNumber and pavaragh_number strings, all empty by default.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

public class PeyvastItem {
    public String text = "";
    public String pageNumber = "";
    public String pavaragh_number = "";
}
