/*
 * Two callbacks: one receives a gift code string, the other takes no arguments.
 */
package com.elviro.Kawsar.utils;

public interface DialogGiftCodeIFace {
    void posClickList(String giftCode);

    void negClickList();
}
