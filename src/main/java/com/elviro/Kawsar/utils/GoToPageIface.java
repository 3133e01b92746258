/*
 * Callback that receives a selected page number.
 */
package com.elviro.Kawsar.utils;

public interface GoToPageIface {
    void pageSelected(int page);
}
