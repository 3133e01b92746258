/*
 * Connects a producer screen to its model. Each request method asks the model for a publisher or
 * its documents by link and observes the result with the activity as owner. Publisher data goes to
 * initPage and document data goes to initBooks.
 */
package com.elviro.Kawsar.view_presenter.producer.presenter;

import com.elviro.Kawsar.view_presenter.producer.ProducerActivity;
import com.elviro.Kawsar.view_presenter.producer.model.ProducerModel;

import org.jetbrains.annotations.NotNull;

public class ProducerPresenter {

    private ProducerActivity producerActivity;
    private ProducerModel producerModel;

    public ProducerPresenter(@NotNull ProducerActivity producerActivity, @NotNull ProducerModel producerModel) {
        this.producerActivity = producerActivity;
        this.producerModel = producerModel;
    }

    public void getPublisher(String pubLink) {
        producerModel.getPublisher(pubLink).observe(producerActivity, producerActivity::initPage);
    }

    public void getPublisherDocument(String docLink) {
        producerModel.getPublisherDocument(docLink).observe(producerActivity, producerActivity::initBooks);
    }


}
