/*
 * Connects the PDF reader screen to ShowPdfModel: getBookInfo asks the model for a book by ID and
 * passes the result, which may be null, to the reader's bookInfoReceive.
 */
package com.elviro.Kawsar.view_presenter.pdf_view.presenter;

import com.elviro.Kawsar.view_presenter.pdf_view.PdfReader;
import com.elviro.Kawsar.view_presenter.pdf_view.model.ShowPdfModel;

import org.jetbrains.annotations.NotNull;

public class ShowPdfPresenter {

    PdfReader activity;
    ShowPdfModel model;

    public ShowPdfPresenter(@NotNull PdfReader act, @NotNull ShowPdfModel mo) {
        activity = act;
        model = mo;
    }

    public void getBookInfo(String ID) {
        model.getBookInfo(ID).observe(activity, book -> activity.bookInfoReceive(book));
    }

}
