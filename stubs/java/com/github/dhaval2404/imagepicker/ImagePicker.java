/* Stand-in for the ImagePicker library (com.github.dhaval2404.imagepicker, 1.x API; not served by
 * any registry): start() opens the system picker (ACTION_GET_CONTENT, image/*) for a result to the
 * fragment. getFile/getFilePath turn the picked image into a JPEG file in the app's cache, cropped
 * to the asked aspect ratio, scaled down to the asked maximum size and compressed to at most the
 * asked size in KB. The Kotlin-style Companion object is kept because the callers go through it. */
package com.github.dhaval2404.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {

    /** The result code of a failed pick; getError tells why. */
    public static final int RESULT_ERROR = 64;
    static final int REQUEST_CODE = 2404;
    private static final String EXTRA_FILE_PATH = "extra.file_path";
    private static final String EXTRA_ERROR = "extra.error";

    public static final Companion Companion = new Companion();

    // The options of the last start(), used when its result is turned into a file.
    private static Context appContext;
    private static float cropX, cropY;
    private static int maxWidth, maxHeight;
    private static long maxSizeKb;

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }

        /** The picked image as a processed file, or null if it could not be read. */
        public File getFile(Intent data) {
            String path = getFilePath(data);
            return path == null ? null : new File(path);
        }

        public String getFilePath(Intent data) {
            if (data == null)
                return null;
            if (!data.hasExtra(EXTRA_FILE_PATH) && data.getData() != null) {
                try {
                    data.putExtra(EXTRA_FILE_PATH, process(data.getData()));
                } catch (IOException e) {
                    data.putExtra(EXTRA_ERROR, e.getMessage());
                }
            }
            return data.getStringExtra(EXTRA_FILE_PATH);
        }

        public String getError(Intent data) {
            return data == null ? null : data.getStringExtra(EXTRA_ERROR);
        }
    }

    public static class Builder {
        private final Fragment fragment;
        private float cropX, cropY;
        private int maxWidth, maxHeight;
        private long maxSizeKb;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /** Aspect ratio x:y the image is centre-cropped to. */
        public Builder crop(float x, float y) {
            cropX = x;
            cropY = y;
            return this;
        }

        /** Pick from the gallery (the system picker); there is no camera choice here anyway. */
        public Builder galleryOnly() {
            return this;
        }

        /** Largest file size in KB. */
        public Builder compress(int maxSize) {
            maxSizeKb = maxSize;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            appContext = fragment.requireContext().getApplicationContext();
            ImagePicker.cropX = cropX;
            ImagePicker.cropY = cropY;
            ImagePicker.maxWidth = maxWidth;
            ImagePicker.maxHeight = maxHeight;
            ImagePicker.maxSizeKb = maxSizeKb;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private static String process(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
            throw new IOException("not an image: " + uri);
        if (cropX > 0 && cropY > 0) {
            int width = bitmap.getWidth();
            int height = Math.round(width * cropY / cropX);
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = Math.round(height * cropX / cropY);
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (maxSizeKb > 0 && bytes.size() > maxSizeKb * 1024 && quality > 0);
        File dir = new File(appContext.getCacheDir(), "ImagePicker");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return file.getAbsolutePath();
    }
}
