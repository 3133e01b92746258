/*
 * Connects a study-history fragment to its model: getAllBooks subscribes the fragment to the
 * model's book data and passes each result to the fragment's initBooks.
 */
package com.elviro.Kawsar.view_presenter.home.frag.studyHistory.presenter;

import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.StudyHistoryFragment;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.model.StudyHistoryModel;

import org.jetbrains.annotations.NotNull;

public class StudyHistoryPresenter {

    private StudyHistoryFragment studyHistoryFragment;
    private StudyHistoryModel studyHistoryModel;
    public StudyHistoryPresenter(@NotNull StudyHistoryFragment fragment,
                                 @NotNull StudyHistoryModel model){
        this.studyHistoryFragment = fragment;
        this.studyHistoryModel = model;
    }

    public void getAllBooks()
    {
        // The fragment is the lifecycle owner here, and each result it receives goes straight to
        // initBooks.
        studyHistoryModel.getAllBooks().observe(studyHistoryFragment, result -> studyHistoryFragment.initBooks(result));
    }
}
