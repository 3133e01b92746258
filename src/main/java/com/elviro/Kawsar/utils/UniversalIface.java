/*
 * Declares one no-argument callback, changeUI, for implementers to supply.
 */
package com.elviro.Kawsar.utils;

public interface UniversalIface {
    void changeUI();
}
