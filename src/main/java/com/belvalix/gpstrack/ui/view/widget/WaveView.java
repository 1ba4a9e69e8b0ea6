/*
 * Draws circles that expand from the view's centre while fading out. start begins a self-reposting
 * runnable that adds a time-stamped Circle every second for as long as mIsRunning holds. onDraw
 * turns each circle's age into a fraction of mDuration, drops finished circles, and reschedules a
 * redraw every 16 ms while any remain. stopImmediately clears the flag, the pending post and all
 * circles at once. Circles read the duration, paint and interpolator when drawn, so the setters
 * affect circles already on screen from the next frame.
 */
package com.belvalix.gpstrack.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripple view: circles spawned at the centre grow to the max radius while fading out.
 */
public class WaveView extends View {
    private static final long SPAWN_INTERVAL = 1000L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Circle> mCircles = new ArrayList<Circle>();
    /**
     * Half the smaller side, set in onSizeChanged; before the first layout it is 0, so circles
     * draw with no radius.
     */
    private float mMaxRadius;
    /**
     * Lifetime of each circle in ms; with the default 2000 and one spawn per 1000 ms, about two
     * circles are alive at once.
     */
    private long mDuration = 2000L;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mIsRunning;

    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            // Once stopImmediately has cleared the flag, a run already queued adds nothing and
            // does not post again.
            if (mIsRunning) {
                mCircles.add(new Circle());
                invalidate();
                postDelayed(this, SPAWN_INTERVAL);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        // A null interpolator resets to linear, so onDraw never needs a null check.
        mInterpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    public void start() {
        // Without this guard a second start would post a second chain and double the spawn rate;
        // the first spawn runs at once, so a circle appears without delay.
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    public void stopImmediately() {
        mIsRunning = false;
        // Removing the queued spawn and the circles leaves the next frame empty, which also ends
        // the redraw loop.
        removeCallbacks(mCreateCircle);
        mCircles.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMaxRadius = Math.min(w, h) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Iterator<Circle> iterator = mCircles.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();
            float fraction = circle.fraction();
            // With a duration of 2000, a circle aged 2500 ms has fraction 1.25 and is removed
            // here.
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            // Circles start at the centre; the interpolated progress sets both size and fade.
            float progress = mInterpolator.getInterpolation(fraction);
            // Progress 0.25 gives 255 × 0.75 = 191.25, so alpha 191; the clamp keeps interpolators
            // that overshoot within 0–255.
            mPaint.setAlpha(Math.max(0, Math.min(255, (int) (255 * (1f - progress)))));
            canvas.drawCircle(cx, cy, mMaxRadius * progress, mPaint);
        }
        // The redraw loop runs only while circles exist; the next spawn's invalidate restarts it.
        if (!mCircles.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }

    private class Circle {
        private final long mCreateTime = System.currentTimeMillis();

        float fraction() {
            // A duration of zero or less finishes every circle at once and avoids dividing by
            // zero; otherwise an age of 500 ms over 2000 gives 0.25.
            return mDuration <= 0 ? 1f : (System.currentTimeMillis() - mCreateTime) / (float) mDuration;
        }
    }
}
