// Stand-in for the SpinKit library's FadingCircle style (no registry serves it here): a Drawable
// that draws twelve dots on a circle, each fading out behind a bright dot that steps round.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class FadingCircle extends Drawable implements Animatable, Runnable {

    private static final int DOTS = 12;
    private static final long STEP_MS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;
    private int alpha = 255;
    private int step;
    private boolean running;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        float dot = radius / 8f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            // the dot at the current step is brightest; the ones behind it fade out
            int age = (step - i + DOTS) % DOTS;
            int dotAlpha = alpha * (DOTS - age) / DOTS;
            paint.setColor(color);
            paint.setAlpha(dotAlpha * Math.max(0, Math.min(255, color >>> 24)) / 255);
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(cx + (float) ((radius - dot) * Math.sin(angle)),
                    cy - (float) ((radius - dot) * Math.cos(angle)), dot, paint);
        }
    }

    /**
     * Each run moves the bright dot one whole position, and start schedules the next run STEP_MS
     * later, so a full turn of 12 dots takes 12 × 100 = 1200 ms in visible jumps; the SpinKit
     * library instead fades each dot's alpha continuously with property animators.
     */
    @Override
    public void run() {
        step = (step + 1) % DOTS;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + STEP_MS);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + STEP_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
