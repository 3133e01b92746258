/* Stand-in for the MuPDF viewer's PageAdapter (com.artifex.mupdf.viewer; not served by any
 * registry): makes one view per page of a MuPDFCore for ReaderView. Child index i shows page i, or
 * page count-1-i when core.GetRTL() is true. Each page is rendered to fit its view on a background
 * thread, and the boxes of the current SearchTaskResult on it are marked. */
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the MuPDF viewer, whose PageAdapter is a list adapter, this is a ViewPager adapter. Each
 * page view renders its whole page once, on one shared background thread, at its first nonzero
 * size, and later size changes keep that bitmap. The bitmap and its points-to-pixels scale reach
 * the main thread, where onDraw maps the hit boxes through the image matrix.
 */
public class PageAdapter extends PagerAdapter {

    private final Context context;
    private final MuPDFCore core;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageView view = new PageView(context, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    private class PageView extends ImageView {
        private final int index;
        private final Paint searchPaint = new Paint();
        private float pointsToPixels;
        private boolean rendering;

        PageView(Context context, int index) {
            super(context);
            this.index = index;
            setScaleType(ScaleType.FIT_CENTER);
            setBackgroundColor(Color.GRAY);
            searchPaint.setColor(0x80ffcb05);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w == 0 || h == 0 || rendering)
                return;
            rendering = true;
            executor.execute(() -> {
                int count = core.countPages();
                if (index >= count)
                    return;
                int page = core.GetRTL() ? count - 1 - index : index;
                PointF size = core.getPageSize(page);
                float scale = Math.min(w / size.x, h / size.y);
                int width = Math.max(1, Math.round(size.x * scale));
                int height = Math.max(1, Math.round(size.y * scale));
                Bitmap bitmap = core.drawPage(page, width, height, 0, 0, width, height);
                handler.post(() -> {
                    pointsToPixels = scale;
                    setImageBitmap(bitmap);
                });
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            SearchTaskResult result = SearchTaskResult.get();
            if (result == null || result.pageNumber != index || getDrawable() == null)
                return;
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.preScale(pointsToPixels, pointsToPixels);
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.concat(matrix);
            for (RectF box : result.searchBoxes)
                canvas.drawRect(box, searchPaint);
            canvas.restore();
        }
    }
}
