/*
 * Callback invoked with the URL string of a clicked image.
 */
package com.elviro.Kawsar.view_presenter.showbook.customtextview;

public interface imageClickInterface {
    void onImageClick(String url);
}
