// Stands in for the sticker library's TextSticker: text with typeface, colour and alpha.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSticker extends Sticker {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor;
    private int alpha = 255;
    private int width, height;

    public TextSticker(String text, float textSize) {
        this.text = text;
        paint.setTextSize(textSize);
        resizeText();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Measures the text again, e.g. after a new typeface. */
    public void resizeText() {
        paint.setTypeface(typeface);
        width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        height = (int) Math.ceil(paint.getFontSpacing());
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        paint.setAlpha(alpha);
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }
}
