// Stand-in for the photo library's focus overlay: draws a square where the preview was touched.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraFocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float half = 36 * getResources().getDisplayMetrics().density;
    private float x, y;
    private boolean shown;

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(half / 18);
        paint.setColor(0xFFFFD600);
    }

    public void setTouchFoucusRect(float x, float y) {
        this.x = x;
        this.y = y;
        shown = true;
        invalidate();
    }

    public void disDrawTouchFocusRect() {
        shown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown) canvas.drawRect(x - half, y - half, x + half, y + half, paint);
    }
}
