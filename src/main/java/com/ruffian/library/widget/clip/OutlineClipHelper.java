/*
 * Clips a ViewGroup's drawn content to a shape from a PathProvider by painting over that content
 * with a Porter-Duff mode. attach turns clipping on and picks the mode by API level: up to 27 the
 * shape itself is drawn with DST_IN, keeping content inside it, and above 27 the view rectangle
 * minus the shape is drawn with DST_OUT, erasing content outside it. The shape is rebuilt lazily:
 * invalidateClip and changed layouts mark it dirty, and the next drawClip rebuilds it. drawClip
 * has to run after the content is drawn for the blend to act on it.
 */
package com.ruffian.library.widget.clip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public class OutlineClipHelper { // delegate for clip (above API 27 and up to API 27)
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected PorterDuffXfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    protected PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private final Path fallbackPath = new Path();
    private final Path outlinePath = new Path();
    private ClipPathHolder clipPathHolder = new ClipPathHolder();
    /**
     * Starts true so that the first drawClip builds the paths.
     */
    private boolean pathDirty = true;
    private View view;

    private boolean clipEnabled;

    public OutlineClipHelper() {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
    }

    private void updateClipPath(int width, int height) {
        this.outlinePath.reset();
        // Covers the full view bounds; above API 27 the shape is subtracted from it, leaving only
        // the area to erase.
        this.outlinePath.addRect(0, 0, 1.0f * getView().getWidth(), 1.0f * getView().getHeight(), Path.Direction.CW);


        // With a zero-sized canvas the provider is not called and the previous fallbackPath is
        // kept.
        if (width > 0 && height > 0) {
            clipPathHolder.refreshPath(width, height);
            fallbackPath.reset();
            fallbackPath.set(clipPathHolder.getPath());

            if (Build.VERSION.SDK_INT > 27) {
                this.outlinePath.op(fallbackPath, Path.Op.DIFFERENCE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Setting the current outline provider again makes the view rebuild its outline,
                // which its elevation shadow is drawn from.
                if (ViewCompat.getElevation(getView()) > 0) {
                    try {
                        getView().setOutlineProvider(getView().getOutlineProvider());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        getView().postInvalidate();
    }


    public boolean isClippable() {
        // Only a ViewGroup with clipping turned on is clipped.
        return getView() != null && getView() instanceof ViewGroup && clipEnabled;
    }

    public void drawClip(Canvas canvas) {
        if (!isClippable()) return;

        if (pathDirty) {
            // The canvas size is passed to the provider, while the outline rectangle uses the
            // view's own size.
            updateClipPath(canvas.getWidth(), canvas.getHeight());
            pathDirty = false;
        }

        if (Build.VERSION.SDK_INT <= 27) {
            canvas.drawPath(fallbackPath, paint);
        } else {
            canvas.drawPath(outlinePath, paint);
        }
        if (Build.VERSION.SDK_INT <= 27) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public View getView() {
        return view;
    }

    public void attach(View view, boolean drawInBoundsOnly, ClipPathHolder.PathProvider pathProvider) {
        this.view = view;
        this.clipEnabled = drawInBoundsOnly;
        if (!isClippable()) return;
        getView().setDrawingCacheEnabled(true);
        getView().setWillNotDraw(false);
        if (Build.VERSION.SDK_INT <= 27) {
            paint.setXfermode(dstInXfermode);
            // A software layer gives the DST_IN blend an offscreen buffer to act on.
            getView().setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        } else {
            paint.setXfermode(dstOutXfermode);
            getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        clipPathHolder.setPathProvider(pathProvider);
        invalidateClip();
    }


    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isClippable()) return;


        if (changed) {
            // When the layout is unchanged, the cached shape is kept.
            invalidateClip();
        }
    }

    public void invalidateClip() {
        this.pathDirty = true;
        getView().postInvalidate();
    }

}
