/*
 * Callbacks through which a view receives fetched contact details and the outcome of sending
 * feedback.
 */
package com.elviro.Kawsar.view_presenter.about.frag.contactUs.iFace;

import com.elviro.Kawsar.view_presenter.about.frag.contactUs.model.ContactItem;

public interface ContactUsIFace {
    void contactReceive(ContactItem object);
    void feedBack(boolean r);
}
