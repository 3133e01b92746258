package com.elviro.Kawsar.utils;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers for the draggable lists.
 */
public class DrawableUtils {
    private static final int[] EMPTY_STATE = new int[]{};

    /**
     * Resets the drawable to the empty state set, so a dragged row does not keep its pressed or
     * focused look. A null drawable (a view without foreground) is left alone.
     */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
