package com.lanrelor.mrdc.tslimage.zoomImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.taobao.weex.utils.ImageDrawable;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

/**
 * Host view of the zoomImage component: a pinch-zoomable image whose corners are rounded by the
 * component's border radius (eight values, x and y per corner clockwise from top left).
 */
public class zoomImageView extends PhotoView {

    private WeakReference<zoomImage> mComponent;
    private float[] mBorderRadius;
    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();

    public zoomImageView(Context context) {
        super(context);
    }

    /**
     * The component this view shows; held weakly so the view does not keep it alive.
     */
    public void holdComponent(zoomImage component) {
        mComponent = new WeakReference<>(component);
    }

    public void setBorderRadius(float[] borderRadius) {
        mBorderRadius = borderRadius == null ? null : Arrays.copyOf(borderRadius, borderRadius.length);
        applyCornerRadii(getDrawable());
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyCornerRadii(drawable);
    }

    private void applyCornerRadii(Drawable drawable) {
        if (drawable instanceof ImageDrawable && mBorderRadius != null
                && !Arrays.equals(((ImageDrawable) drawable).getCornerRadii(), mBorderRadius)) {
            ((ImageDrawable) drawable).setCornerRadii(mBorderRadius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasRadius()) {
            super.onDraw(canvas);
            return;
        }
        // the view's own box is rounded too, so a zoomed image stays inside the corners
        mClipRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, mBorderRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private boolean hasRadius() {
        if (mBorderRadius == null || mBorderRadius.length != 8) {
            return false;
        }
        for (float r : mBorderRadius) {
            if (r > 0) {
                return true;
            }
        }
        return false;
    }
}
