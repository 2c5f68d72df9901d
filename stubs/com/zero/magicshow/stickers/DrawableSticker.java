// Stands in for the sticker library's picture sticker: a Bitmap layer item.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class DrawableSticker extends Sticker {
    private final Bitmap bitmap;

    public DrawableSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
