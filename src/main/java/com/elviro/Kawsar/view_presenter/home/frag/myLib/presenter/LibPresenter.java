/*
 * Connects the library screen to its model. getMyLib observes the model's book source with the
 * fragment as owner, so each list it emits is handed to the fragment's updateBooks.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.presenter;

import com.elviro.Kawsar.view_presenter.home.frag.myLib.LibFragment;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.model.LibModel;

import org.jetbrains.annotations.NotNull;

public class LibPresenter {

    private LibFragment libFragment;
    private LibModel libModel;

    public LibPresenter(@NotNull LibFragment libFragment, @NotNull LibModel libModel) {
        this.libFragment = libFragment;
        this.libModel = libModel;
    }

    public void getMizBooks(){

    }

    public void getMyLib() {
        libModel.getMyLib().observe(libFragment, libFragment::updateBooks);
    }
}
