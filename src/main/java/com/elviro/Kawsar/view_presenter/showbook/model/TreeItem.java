/*
 * Holds one node of a tree of named entries: id, name, page number, depth level, child list and
 * two flags. The constructor sets all but Items, which stays null.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

import java.util.ArrayList;

public class TreeItem {
    public int ID;
    public String Name;
    public ArrayList<TreeItem> Items;
    public String page_number;
    public int level;
    public boolean toggle;
    public boolean HasChild;

    public TreeItem() {
        ID = 0;
        Name = "";
        page_number = "";
        level = 0;
        toggle=false;
        HasChild=false;
    }

}
