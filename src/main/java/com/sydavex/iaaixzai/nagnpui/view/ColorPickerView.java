/*
 * position, a fraction from 0 to 1 along the track, is the view's only selection state.
 * onTouchEvent writes it, onDraw places the thumb by it, and getColor blends the two nearest stops
 * of colors at it. The track is inset by half the view height at each end, so the round thumb
 * stays inside the view. A listener hears start on the down event, a colour on every event and
 * stop on the up event.
 */
package com.sydavex.iaaixzai.nagnpui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A horizontal colour strip (the hue spectrum, or a gradient through setColors); touch picks the colour under the thumb.
public class ColorPickerView extends View {

    private int[] colors = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    private float position = 0.5f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorPickerChangeListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * At least two colours are needed: getColor reads colors[i + 1], and LinearGradient throws on
     * fewer.
     */
    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public int getColor() {
        // With the seven default stops at position 0.25, p = 1.5, i = 1 and f = 0.5, halfway from
        // yellow to green, which gives 0xFF80FF00. At position 1 the min keeps i = 5 with f = 1,
        // which is the last stop.
        float p = position * (colors.length - 1);
        int i = Math.min((int) p, colors.length - 2);
        float f = p - i;
        return mix(colors[i], colors[i + 1], f, 24) | mix(colors[i], colors[i + 1], f, 16)
                | mix(colors[i], colors[i + 1], f, 8) | mix(colors[i], colors[i + 1], f, 0);
    }

    private static int mix(int a, int b, float f, int shift) {
        // Each channel is blended on its own and shifted back into place. The & 0xFF keeps the
        // sign-extended alpha byte within 0 to 255.
        return Math.round(((a >> shift) & 0xFF) * (1 - f) + ((b >> shift) & 0xFF) * f) << shift;
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height. The track runs from r to width - r, so positions 0 and 1 put the
        // thumb centre r away from each edge.
        float r = getHeight() / 2f, x = r + (getWidth() - 2 * r) * position;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(r, 0, getWidth() - r, 0, colors, null, Shader.TileMode.CLAMP));
        // The bar runs from r/2 to height - r/2, half the thumb's height, with corner radius r/2.
        canvas.drawRoundRect(r, r / 2, getWidth() - r, getHeight() - r / 2, r / 2, r / 2, paint);
        paint.setShader(null);
        paint.setColor(getColor());
        // The thumb is filled with the current colour, and the same circle then gets a 4 px grey
        // outline.
        canvas.drawCircle(x, r, r - 3, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF888888);
        canvas.drawCircle(x, r, r - 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = getHeight() / 2f;
        // With width 300 and height 40, r = 20, so a touch at x = 150 maps to 130 / 260 = 0.5.
        // Touches past either end clamp to 0 or 1.
        position = Math.max(0, Math.min(1, (event.getX() - r) / (getWidth() - 2 * r)));
        invalidate();
        if (listener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) listener.onStartTrackingTouch(this);
            listener.onColorChanged(this, getColor());
            if (event.getAction() == MotionEvent.ACTION_UP) listener.onStopTrackingTouch(this);
        }
        // Returning true keeps the move and up events coming to this view.
        return true;
    }

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }
}
