/*
 * Declares one method through which an implementing type hands out a Bitmap.
 */
package com.elviro.Kawsar.custom_view.imageZoom;

import android.graphics.Bitmap;

public interface IBitmapDrawable
{
    Bitmap getBitmap();
}
