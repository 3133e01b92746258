/*
 * Connects NoteFragment to NoteModel. Each method asks the model for a new LiveData and observes
 * it with the fragment as lifecycle owner. Results then reach initBooks or initHighlights on the
 * main thread while the fragment is active. Repeated calls register one more observer each time.
 */
package com.elviro.Kawsar.view_presenter.home.frag.note.presenter;

import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.view_presenter.home.frag.note.NoteFragment;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteModel;

import org.jetbrains.annotations.NotNull;

public class NotePresenter{

    private NoteFragment noteFragment;
    private NoteModel noteModel;

    public NotePresenter(@NotNull NoteFragment noteFragment, @NotNull NoteModel noteModel) {
        this.noteFragment = noteFragment;
        this.noteModel = noteModel;
    }

    public void getAllBooks(){
        // Binding to the fragment's lifecycle drops the observer when the fragment is destroyed,
        // so late results are not delivered to a dead view.
        noteModel.getAllBooks().observe(noteFragment,result -> noteFragment.initBooks(result));
    }

    public void getAllMizBooks(){
        // Sends its result to the same initBooks callback, so the book list shows whichever load
        // posts last.
        noteModel.getAllMizBooks().observe(noteFragment,result -> noteFragment.initBooks(result));
    }

    public void getHighlightOfBook(BookInLib bookId){
        noteModel.getHighlightsOfBook(bookId).observe(noteFragment,result -> noteFragment.initHighlights(result));

    }

}
