/*
 * Callback with one no-argument method, click, for search clicks.
 */
package com.elviro.Kawsar.utils;

public interface SearchClickIFace {
    void click();
}
