/*
 * View contract with two result callbacks: one takes books paired with their highlight counts, the
 * other takes the highlights of one book.
 */
package com.elviro.Kawsar.view_presenter.home.frag.note.iFace;

import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import java.util.ArrayList;

public interface NoteIFace {

    void initBooks(ArrayList<NoteBookItemWithCount> books);
    void initHighlights(ArrayList<HighlightItem> highlightItems);

}
