/*
 * Holds one flag saying whether the page menu should be shown.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

public class ShowPageMenu {
    public boolean showMenu = true;

    public ShowPageMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }
}
