// Stand-in for the photo library's seek bar: a line from start to end with a thumb, snapping to the step.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 10 * getResources().getDisplayMetrics().density;
    private int start, end = 100, circle;
    private float step = 1, value;
    private OnSeekChangeListener listener;

    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(radius / 3);
    }

    public void reset() {
        setValue(circle);
    }

    public void setSeekLength(int start, int end, int circle, float step) {
        this.start = start;
        this.end = end;
        this.circle = circle;
        this.step = step;
        setValue(circle);
    }

    public void setValue(float value) {
        this.value = Math.max(start, Math.min(end, value));
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float toX(float v) {
        return radius + (getWidth() - 2 * radius) * (v - start) / (end - start);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float v = start + (end - start) * (event.getX() - radius) / (getWidth() - 2 * radius);
        setValue(start + Math.round((v - start) / step) * step);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onSeekStopped(value, step);
        } else {
            listener.onSeekChanged(value, step);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(0xFFBBBBBB);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFF3D7EFF);
        canvas.drawLine(toX(circle), y, toX(value), y, paint);
        canvas.drawCircle(toX(value), y, radius, paint);
    }
}
