/*
 * Plain data holder with Code, Title, Domain and Content strings, all empty by default.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

public class EstelahItem {
    public String Code = "";
    public String Title = "";
    public String Domain = "";
    public String Content = "";
}
