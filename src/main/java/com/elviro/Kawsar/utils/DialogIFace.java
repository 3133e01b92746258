/*
 * Callback contract for a dialog's positive and negative button presses.
 */
package com.elviro.Kawsar.utils;

public interface DialogIFace {
    void posClickList();
    void negClickList();
}
