/*
 * Pairs a shelf with the list of books shown under it on the home shelf page, as built and sorted
 * by HomeModel. An item is made either from a ready ServerBookData list or, for favourites,
 * through the no-arg constructor followed by create, which converts FavBook rows.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.model;

import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.view_model.Shelves;

import java.util.ArrayList;
import java.util.List;

public class ShelveListItem {
    private Shelves shelves;
    private List<ServerBookData> serverBookData;

    /**
     * Starts with an empty shelf and list; create replaces both.
     */
    public ShelveListItem() {
        this.shelves =new Shelves();
        this.serverBookData =new ArrayList<>();
    }
    /**
     * Keeps the given list by reference, so HomeModel's shelf sort reorders that same list.
     */
    public ShelveListItem(Shelves shelves, List<ServerBookData> serverBookData) {
        this.shelves = shelves;
        this.serverBookData = serverBookData;
    }
    /**
     * Replaces the book list with a new list converted from the favourites and returns this, so it
     * can be chained onto the constructor.
     */
    public ShelveListItem create(Shelves shelves, List<FavBook> serverBookData) {
        this.shelves = shelves;
        this.serverBookData= new ArrayList<>();
        for (FavBook favBookZBase : serverBookData) {
            this.serverBookData.add(favBookZBase.toServerBookData());
        }
        return this;
    }
    public Shelves getShelves() {
        return shelves;
    }

    public void setShelves(Shelves shelves) {
        this.shelves = shelves;
    }

    public List<ServerBookData> getServerBookData() {
        return serverBookData;
    }

    public void setServerBookData(ArrayList<ServerBookData> serverBookData) {
        this.serverBookData = serverBookData;
    }
}
