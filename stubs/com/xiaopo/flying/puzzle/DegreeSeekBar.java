// Stand-in for the puzzle demo's DegreeSeekBar: a ruler whose value follows a horizontal drag.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DegreeSeekBar extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int currentDegrees);

        void onScrollEnd();
    }

    private int currentDegrees;
    private int minDegrees = 0, maxDegrees = 100;
    private ScrollingListener scrollingListener;
    private float downX;
    private int downDegrees;
    private final float padding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        padding = 16 * density;
        paint.setStrokeWidth(density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurrentDegrees() {
        return currentDegrees;
    }

    /** Any value is kept, also one outside the current range (the range may be set afterwards). */
    public void setCurrentDegrees(int currentDegrees) {
        this.currentDegrees = currentDegrees;
        invalidate();
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        invalidate();
    }

    public ScrollingListener getScrollingListener() {
        return scrollingListener;
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    // Dragging across the ruler's width sweeps the whole range; right is more.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downDegrees = currentDegrees;
                if (scrollingListener != null) scrollingListener.onScrollStart();
                break;
            case MotionEvent.ACTION_MOVE:
                int degrees = Math.round(downDegrees + (event.getX() - downX) * (maxDegrees - minDegrees) / (getWidth() - 2 * padding));
                degrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
                if (degrees != currentDegrees) {
                    currentDegrees = degrees;
                    invalidate();
                    if (scrollingListener != null) scrollingListener.onScroll(degrees);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) scrollingListener.onScrollEnd();
                break;
        }
        return true;
    }

    private float xOf(int degrees) {
        return padding + (float) (degrees - minDegrees) / Math.max(1, maxDegrees - minDegrees) * (getWidth() - 2 * padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(Color.GRAY);
        for (int d = minDegrees; d <= maxDegrees; d += Math.max(1, (maxDegrees - minDegrees) / 20)) {
            canvas.drawLine(xOf(d), h * 0.55f, xOf(d), h * 0.8f, paint);
        }
        canvas.drawText(String.valueOf(currentDegrees), getWidth() / 2f, h * 0.4f, paint);
        float x = xOf(Math.max(minDegrees, Math.min(maxDegrees, currentDegrees)));
        paint.setColor(Color.rgb(255, 152, 0));
        canvas.drawRect(x - 2, h * 0.45f, x + 2, h * 0.9f, paint);
    }
}
