/* Stand-in for the Skeleton library's RecyclerViewSkeletonScreen (com.ethanhua.skeleton; not
 * served by any registry): show() swaps the RecyclerView's adapter for one that repeats a
 * placeholder item layout `count` times, each item optionally covered by a moving shimmer band;
 * hide() puts the RecyclerView's own adapter back. */
package com.ethanhua.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * show() keeps whatever adapter the RecyclerView holds at that moment, and hide() puts that
 * adapter back. The Skeleton library instead restores the adapter given to its Builder's adapter
 * method, which this Builder lacks. With no colour set, the shimmer band here is white, not the
 * library's own shimmer colour resource.
 */
public class RecyclerViewSkeletonScreen implements SkeletonScreen {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> actualAdapter;

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = recyclerView.getAdapter();
        recyclerView.setAdapter(new PlaceholderAdapter(builder));
    }

    @Override
    public void hide() {
        recyclerView.setAdapter(actualAdapter);
    }

    public static class Builder {
        final RecyclerView recyclerView;
        int count = 10;
        boolean shimmer = true;
        int angle = 20;
        int colorRes;
        int duration = 1000;
        int layoutRes;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        /** Tilt of the shimmer band in degrees. */
        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        /** Colour resource of the shimmer band. */
        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /** Milliseconds for one sweep of the shimmer band. */
        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /** The placeholder item layout. */
        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            return new RecyclerViewSkeletonScreen(this);
        }
    }

    private static class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Builder builder;

        PlaceholderAdapter(Builder builder) {
            this.builder = builder;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(builder.layoutRes, parent, false);
            if (builder.shimmer) {
                ShimmerLayout shimmer = new ShimmerLayout(parent.getContext(), builder);
                shimmer.setLayoutParams(item.getLayoutParams());
                shimmer.addView(item, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                item = shimmer;
            }
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return builder.count;
        }
    }

    /** Draws a tilted band of the shimmer colour over its child, sweeping left to right. */
    private static class ShimmerLayout extends FrameLayout {
        private final Paint paint = new Paint();
        private final Matrix matrix = new Matrix();
        private final ValueAnimator animator;
        private final int color;
        private final int angle;

        ShimmerLayout(Context context, Builder builder) {
            super(context);
            setWillNotDraw(false);
            color = builder.colorRes != 0 ? ContextCompat.getColor(context, builder.colorRes) : Color.WHITE;
            angle = builder.angle;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(builder.duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> invalidate());
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            animator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            int clear = color & 0x00ffffff;
            paint.setShader(new LinearGradient(0, 0, w / 3f, 0,
                    new int[]{clear, color, clear}, null, Shader.TileMode.CLAMP));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (paint.getShader() == null)
                return;
            float band = getWidth() / 3f;
            Object fraction = animator.getAnimatedValue();
            float x = -band + (getWidth() + band) * (fraction instanceof Float ? (Float) fraction : 0f);
            matrix.setRotate(angle, band / 2f, getHeight() / 2f);
            matrix.postTranslate(x, 0);
            paint.getShader().setLocalMatrix(matrix);
            canvas.drawRect(x - band, 0, x + 2 * band, getHeight(), paint);
        }
    }
}
