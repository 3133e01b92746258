/*
 * Plain holder for a sort choice: the sort type, which the A to Z view leaves null, and the
 * direction flag; both can be changed after construction.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.view;

public class MoreBookSortItemType {
    private boolean AtoZ;
    private MoreBookSortType homeSortType;

    public MoreBookSortItemType(MoreBookSortType moreBookSortType, boolean AtoZ){
        this.homeSortType = moreBookSortType;
        this.AtoZ = AtoZ;
    }

    public MoreBookSortType getSortType() {
        return homeSortType;
    }

    public void setSortType(MoreBookSortType homeSortType) {
        this.homeSortType = homeSortType;
    }

    public boolean isAtoZ() {
        return AtoZ;
    }

    public void setAtoZ(boolean atoZ) {
        AtoZ = atoZ;
    }
}
