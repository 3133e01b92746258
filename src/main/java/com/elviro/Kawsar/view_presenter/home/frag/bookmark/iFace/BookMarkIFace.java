/*
 * Contract through which bookmark data reaches the view: one call delivers books with their
 * highlight counts, the other one book's highlights.
 */
package com.elviro.Kawsar.view_presenter.home.frag.bookmark.iFace;

import com.elviro.Kawsar.view_presenter.home.frag.bookmark.model.FavBookItemWithCount;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;

public interface BookMarkIFace {
    public void initBooks(ArrayList<FavBookItemWithCount> result);
    public void initHighlights(ArrayList<HighlightItem> result);

}
