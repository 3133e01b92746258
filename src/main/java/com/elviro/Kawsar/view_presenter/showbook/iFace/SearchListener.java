/*
 * Declares one callback that hands a text string to its implementer.
 */
package com.elviro.Kawsar.view_presenter.showbook.iFace;

public interface SearchListener {
    void TextChange(String text);
}
