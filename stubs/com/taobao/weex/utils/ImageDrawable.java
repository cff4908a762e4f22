// Stand-in for the Weex SDK's ImageDrawable: a bitmap drawable that knows its bitmap's natural size
// and is drawn clipped to rounded corners (eight radii: x and y per corner, as Path takes them).
package com.taobao.weex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.util.Arrays;

public class ImageDrawable extends BitmapDrawable {
    private float[] cornerRadii;

    public ImageDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public int getBitmapWidth() {
        return getBitmap() == null ? 0 : getBitmap().getWidth();
    }

    public int getBitmapHeight() {
        return getBitmap() == null ? 0 : getBitmap().getHeight();
    }

    public float[] getCornerRadii() {
        return cornerRadii == null ? null : Arrays.copyOf(cornerRadii, cornerRadii.length);
    }

    public void setCornerRadii(float[] radii) {
        cornerRadii = radii == null ? null : Arrays.copyOf(radii, radii.length);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerRadii == null || cornerRadii.length != 8) {
            super.draw(canvas);
            return;
        }
        Path clip = new Path();
        clip.addRoundRect(new RectF(getBounds()), cornerRadii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
