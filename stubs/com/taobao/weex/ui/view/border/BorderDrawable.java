// Stand-in for the Weex SDK's BorderDrawable: a view background that keeps a corner radius per corner.
// It paints nothing; getBorderRadius gives the eight radii (x and y per corner, clockwise from top
// left) fitted to a box, scaled down when neighbouring radii would not fit a side.
package com.taobao.weex.ui.view.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BorderDrawable extends Drawable {
    public static final int BORDER_TOP_LEFT_RADIUS = 0;
    public static final int BORDER_TOP_RIGHT_RADIUS = 1;
    public static final int BORDER_BOTTOM_RIGHT_RADIUS = 2;
    public static final int BORDER_BOTTOM_LEFT_RADIUS = 3;

    private final float[] radii = new float[4];

    public void setBorderRadius(int corner, float radius) {
        radii[corner] = Math.max(0, radius);
        invalidateSelf();
    }

    public float[] getBorderRadius(RectF borderBox) {
        float scale = 1f;
        scale = fit(scale, radii[0] + radii[1], borderBox.width());
        scale = fit(scale, radii[3] + radii[2], borderBox.width());
        scale = fit(scale, radii[0] + radii[3], borderBox.height());
        scale = fit(scale, radii[1] + radii[2], borderBox.height());
        float[] result = new float[8];
        for (int i = 0; i < 4; i++) {
            result[2 * i] = radii[i] * scale;
            result[2 * i + 1] = radii[i] * scale;
        }
        return result;
    }

    private static float fit(float scale, float sum, float side) {
        return sum > 0 && sum * scale > side ? Math.max(0, side) / sum : scale;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
