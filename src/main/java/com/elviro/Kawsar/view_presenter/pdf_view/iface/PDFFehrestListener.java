/*
 * Declares a single callback, Click, which takes no arguments and returns nothing.
 */
package com.elviro.Kawsar.view_presenter.pdf_view.iface;

public interface PDFFehrestListener {
    void Click();
}
