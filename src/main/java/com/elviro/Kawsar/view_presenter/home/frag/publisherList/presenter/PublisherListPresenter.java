/*
 * Links the publisher fragment to its model: each request observes the model's LiveData and
 * forwards the reply to initPublishers.
 */
package com.elviro.Kawsar.view_presenter.home.frag.publisherList.presenter;

import com.elviro.Kawsar.view_presenter.home.frag.publisherList.PublisherListFragment;
import com.elviro.Kawsar.view_presenter.home.frag.publisherList.model.PublisherListModel;

import org.jetbrains.annotations.NotNull;

public class PublisherListPresenter {

    private PublisherListFragment publisherListFragment;
    private PublisherListModel publisherListModel;

    public PublisherListPresenter(@NotNull PublisherListFragment publisherListFragment,
                                  @NotNull PublisherListModel publisherListModel) {
        this.publisherListFragment = publisherListFragment;
        this.publisherListModel = publisherListModel;
    }


    /**
     * The fragment is the lifecycle owner, so replies arrive only while it is at least started;
     * each call adds an observer on a new LiveData.
     */
    public void getPublishers(String link) {
        publisherListModel.getPublishers(link).observe(publisherListFragment,
                result -> publisherListFragment.initPublishers(result));
    }
}
