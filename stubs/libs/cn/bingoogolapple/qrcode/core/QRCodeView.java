// Stand-in for BGAQRCode-Android 1.3.x core (cn.bingoogolapple:bga-qrcode-core). There is no camera
// here: the frames come from whoever plays the camera, through onPreviewFrame(Bitmap). While the
// view is spotting, each frame is decoded and a code found goes to
// Delegate.onScanQRCodeSuccess (spotting then stops); startCamera reports
// onScanQRCodeOpenCameraError while no frame has come.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    protected Delegate mDelegate;
    protected boolean mSpotAble;
    private boolean mShowRect;
    private Bitmap mFrame;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRCodeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public QRCodeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setWillNotDraw(false);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        mRectPaint.setColor(0xFF33B5E5);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        // Opens no camera, unlike the library, which opens the device camera here and reports this
        // error only when opening fails.
        if (mFrame == null && mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
    }

    public void stopCamera() {
        mSpotAble = false;
        mShowRect = false;
        invalidate();
    }

    /** Decodes the frames from now on until a code is found. */
    public void startSpot() {
        mSpotAble = true;
        decodeFrame();
    }

    public void startSpotAndShowRect() {
        startSpot();
        mShowRect = true;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** A camera frame: shown by the view and, while spotting, decoded. */
    public void onPreviewFrame(Bitmap frame) {
        mFrame = frame;
        invalidate();
        decodeFrame();
    }

    private void decodeFrame() {
        final Bitmap frame = mFrame;
        if (!mSpotAble || frame == null) return;
        // Decoding runs on the main thread, where the library decodes each frame on a background
        // task.
        mHandler.post(() -> {
            if (!mSpotAble || frame != mFrame) return;
            String result = processBitmapData(frame);
            if (TextUtils.isEmpty(result)) return;
            mSpotAble = false;
            if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
        });
    }

    /** The text of the code in the bitmap, null when there is none. */
    protected abstract String processBitmapData(Bitmap bitmap);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame != null) canvas.drawBitmap(mFrame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        if (mShowRect) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        /**
         * Never called here, while the library calls it from the brightness of the camera frames.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
