/*
 * Declares a click callback carrying a string parameter and an integer type.
 */
package com.elviro.Kawsar.view_presenter.showbook.iFace;

public interface PageClick {
    void click(String param,int Type);
}
