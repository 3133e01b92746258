/*
 * Single-method callback taking an item id, such as BasketAdapter's remove tap.
 */
package com.elviro.Kawsar.utils;

public interface ClickIFace {
    void click(String id);
}
