// Stands in for the photo-editor library's MattingView: polygon / lasso cut-out with undo and redo (image matting is a plain stand-in for the segmentation model: the rectangle around the pixels that differ from the top-left one).
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MattingView extends View {

    public interface OnActionListener {
        void onAction();
    }

    private static final int NONE = 0, PATH = 1, FREE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix(), inverse = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Area states, corners as x,y pairs in bitmap coordinates; states.get(index) is shown.
    private final List<float[]> states = new ArrayList<>();
    private int index;
    private int tool = NONE;
    private boolean newPolygon;
    private float[] stroke = new float[0];
    private OnActionListener listener;

    public MattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        states.add(new float[0]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.MAGENTA);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
        invalidate();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** Each tap adds a corner of a polygon; a new polygon starts with the first tap. */
    public void startPathMatting() {
        setTool(PATH);
    }

    /** The finger draws a lasso, closed on release. */
    public void startPathFreeMatting() {
        setTool(FREE);
    }

    /** Plain stand-in for the segmentation model: adds the rectangle around the pixels whose colour differs from the top-left one, then starts the free lasso. */
    public void startImageMatting(int model) {
        startPathFreeMatting();
        int w = bitmap.getWidth(), h = bitmap.getHeight(), left = w, top = h, right = -1, bottom = -1;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != pixels[0]) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                top = Math.min(top, i / w);
                bottom = i / w;
            }
        }
        if (right >= 0) {
            push(new float[]{left, top, right + 1, top, right + 1, bottom + 1, left, bottom + 1});
        }
    }

    public void clearTool() {
        setTool(NONE);
    }

    /** True when no tool is active, so Back may leave. */
    public boolean canBack() {
        return tool == NONE;
    }

    public boolean canUndo() {
        return index > 0;
    }

    public boolean canRedo() {
        return index < states.size() - 1;
    }

    public void undo() {
        if (canUndo()) {
            index--;
            changed();
        }
    }

    public void redo() {
        if (canRedo()) {
            index++;
            changed();
        }
    }

    public boolean canComplete() {
        return states.get(index).length >= 6;
    }

    /** The picture inside the area, transparent outside, in the picture's size. */
    public Bitmap getMattingImage() {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.clipPath(path(states.get(index), true));
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    public void release() {
        bitmap = null;
        listener = null;
    }

    private void setTool(int tool) {
        this.tool = tool;
        newPolygon = true;
        stroke = new float[0];
        invalidate();
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onAction();
        }
    }

    private void push(float[] state) {
        states.subList(index + 1, states.size()).clear();
        states.add(state);
        index++;
        changed();
    }

    private void fit() {
        if (bitmap != null) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || tool == NONE) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        int action = event.getActionMasked();
        if (tool == PATH) {
            if (action == MotionEvent.ACTION_UP) {
                push(concat(newPolygon ? new float[0] : states.get(index), point));
                newPolygon = false;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            stroke = point;
        } else if (action == MotionEvent.ACTION_MOVE) {
            stroke = concat(stroke, point);
        } else if (action == MotionEvent.ACTION_UP) {
            float[] lasso = concat(stroke, point);
            stroke = new float[0];
            if (lasso.length >= 6) {
                push(lasso);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        float[] area = states.get(index);
        drawLine(canvas, area, area.length >= 6);
        drawLine(canvas, stroke, false);
        if (area.length < 6) {
            float[] corners = area.clone();
            matrix.mapPoints(corners);
            canvas.drawPoints(corners, paint);
        }
    }

    private void drawLine(Canvas canvas, float[] points, boolean close) {
        Path path = path(points, close);
        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    private static Path path(float[] points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.length; i += 2) {
            if (i == 0) {
                path.moveTo(points[0], points[1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private static float[] concat(float[] a, float[] b) {
        float[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
