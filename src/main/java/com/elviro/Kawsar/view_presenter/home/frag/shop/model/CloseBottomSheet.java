package com.elviro.Kawsar.view_presenter.home.frag.shop.model;

/**
 * EventBus event sent when a basket or purchase call ends; done true closes the book sheet.
 */
public class CloseBottomSheet {
    private boolean done;

    public CloseBottomSheet(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}
