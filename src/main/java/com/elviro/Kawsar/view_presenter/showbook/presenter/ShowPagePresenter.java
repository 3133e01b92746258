/*
 * Connects SinglePageFragment to ShowPageModel. Both methods observe what the model returns, with
 * the fragment as lifecycle owner, and pass each value to pageDataReceive. getPageText starts from
 * book and page identifiers, and reloadPageText starts from text that is already styled.
 */
package com.elviro.Kawsar.view_presenter.showbook.presenter;

import android.text.Spannable;

import com.elviro.Kawsar.view_presenter.showbook.frag.SinglePageFragment;
import com.elviro.Kawsar.view_presenter.showbook.model.ShowPageModel;

import org.jetbrains.annotations.NotNull;

public class ShowPagePresenter {
    SinglePageFragment singlePageFragment;
    ShowPageModel model;

    public ShowPagePresenter(@NotNull SinglePageFragment act, @NotNull ShowPageModel mo) {
        singlePageFragment = act;
        model = mo;
    }

    public void getPageText(String id, String BookId, String pageNumber, String word, boolean isRTL) {
        model.getPageText(id, BookId, pageNumber, word, isRTL).observe(singlePageFragment, thePageData -> {
            singlePageFragment.pageDataReceive(thePageData);
        });

    }

    /**
     * The styled text and the word go back through the model rather than being changed here, so
     * the result arrives through the same pageDataReceive callback as a first load.
     */
    public void reloadPageText(Spannable spannable, String word) {
        model.reloadPageText(spannable, word).observe(singlePageFragment, thePageData -> {
            singlePageFragment.pageDataReceive(thePageData);
        });

    }

}
