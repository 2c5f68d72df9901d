// Stands in for the sticker library's StickerUtils: adds picture and text stickers to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;

public class StickerUtils {

    /** Adds the picture centred, its longer side a third of the view's shorter side. */
    public static void addSticker(StickerView view, int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), drawableRes);
        float scale = Math.min(view.getWidth(), view.getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        view.addSticker(new DrawableSticker(bitmap), scale);
    }

    /** Adds the text centred at 32sp, shrunk to fit the view's width. */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int alpha) {
        TextSticker sticker = new TextSticker(text,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, view.getResources().getDisplayMetrics()));
        sticker.setTypeface(typeface);
        sticker.setTextColor(color);
        sticker.setAlpha(alpha);
        sticker.resizeText();
        view.addSticker(sticker, Math.min(1f, view.getWidth() * 0.9f / sticker.getWidth()));
    }
}
