/*
 * Pairs a sort field with a direction flag, true meaning A to Z, as sent to sort listeners. The
 * A-to-Z picker sends a null field when only the direction changes.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.view;

public class HomeSortItemType {

    private HomeSortType homeSortType;
    private boolean AtoZ;


    public HomeSortItemType(HomeSortType homeSortType, boolean atoZ) {
        this.homeSortType = homeSortType;
        AtoZ = atoZ;
    }

    public HomeSortType getHomeSortType() {
        return homeSortType;
    }

    public void setHomeSortType(HomeSortType homeSortType) {
        this.homeSortType = homeSortType;
    }

    public boolean isAtoZ() {
        return AtoZ;
    }

    public void setAtoZ(boolean atoZ) {
        this.AtoZ = atoZ;
    }
}
