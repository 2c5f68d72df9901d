// Device stand-in for the photo library's camera preview (no camera or GPU here): shows a generated gradient frame.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zero.magicshow.core.camera.CameraEngine2;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class MagicCameraView2 extends View {
    private final CameraEngine2 engine = new CameraEngine2(this);
    private float ratio = 16f / 9;
    private boolean back = true;
    private MagicFilterType filter;
    private TakePhotoListener takePhotoListener;
    private Bitmap preview;

    public interface InitFilterListener {
        void onInitFilter();
    }

    public interface TakePhotoListener {
        void onTakePhoto(Bitmap bitmap);
    }

    public MagicCameraView2(Context context) {
        super(context);
    }

    public void setZOrderOnTop(boolean onTop) {
    }

    /** height / width of the preview */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setIsBackCamera(boolean isBack) {
        back = isBack;
        refresh();
    }

    /** runs once the view is attached */
    public void setInitFilterListener(InitFilterListener listener) {
        post(listener::onInitFilter);
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        takePhotoListener = listener;
    }

    public void setFilter(MagicFilterType type) {
        filter = type;
        refresh();
    }

    /** returns true when the front camera is now in use */
    public boolean switchCamera() {
        back = !back;
        refresh();
        return !back;
    }

    public CameraEngine2 getCameraEngine2() {
        return engine;
    }

    /** hands the current frame to the take-photo listener, on the calling thread */
    public void capture() {
        takePhotoListener.onTakePhoto(frame());
    }

    // a gradient of the view's size, mirrored on the front camera, with the filter applied
    private Bitmap frame() {
        int w = getWidth(), h = getHeight();
        int[] p = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                p[y * w + x] = Color.rgb(255 * (back ? x : w - 1 - x) / w, 255 * y / h, 160);
            }
        }
        Bitmap b = Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
        return filter == null ? b : MagicImageView.applyFilter(b, filter);
    }

    private void refresh() {
        if (getWidth() > 0 && getHeight() > 0) {
            preview = frame();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, (int) (w * ratio));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (preview != null) canvas.drawBitmap(preview, 0, 0, null);
    }
}
