/*
 * Each setProgress starts a 200 ms decelerating ValueAnimator from the currently drawn width to
 * the new value, and ProgressUpdateListener feeds each frame into setDrawnProgress, which stores
 * it and redraws. onDraw fills from the left a width of getWidth() times drawnProgress/100, e.g.
 * 540 px of a 1080 px view at 50.
 */
package com.seldedex.mobile.browser.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.seldedex.mobile.browser.multilaser.R;

/**
 * A thin page-load progress bar. It grows smoothly to each new value and fades out once the page
 * has loaded.
 */
public class AnimatedProgressBar extends View {
    private final Paint paint = new Paint();
    /**
     * The value now on screen, 0 to 100; progress is the last target asked for.
     */
    private float drawnProgress;
    private int progress;
    private ValueAnimator animator;

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.progress_bar));
    }

    /**
     * @param progress the load progress, 0 to 100.
     */
    public void setProgress(int progress) {
        // Cancelling leaves only one animator writing drawnProgress; the new one starts wherever
        // the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        // A smaller value is a new page load: the bar starts again from the left.
        if (progress < this.progress) {
            drawnProgress = 0;
        }
        this.progress = progress;
        // A value below 100 stops a fade begun by an earlier 100 and makes the bar opaque again.
        if (progress < 100) {
            animate().cancel();
            setAlpha(1f);
        }
        animator = ValueAnimator.ofFloat(drawnProgress, progress);
        animator.setDuration(200L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ProgressUpdateListener(this));
        animator.start();
        if (progress >= 100) {
            // The fade waits 200 ms, the fill animation's length, so the bar reaches full width
            // before it fades.
            animate().alpha(0f).setStartDelay(200L).setDuration(200L);
        }
    }

    final void setDrawnProgress(float drawnProgress) {
        this.drawnProgress = drawnProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * drawnProgress / 100f, getHeight(), paint);
    }

    static final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final AnimatedProgressBar bar;

        ProgressUpdateListener(AnimatedProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            bar.setDrawnProgress((Float) animation.getAnimatedValue());
        }
    }
}
