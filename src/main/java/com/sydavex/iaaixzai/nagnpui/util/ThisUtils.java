/*
 * Holds three static bitmaps that any code can assign and read, and builds the list of eight
 * sticker drawables.
 */
package com.sydavex.iaaixzai.nagnpui.util;

import android.graphics.Bitmap;

import com.sydavex.iaaixzai.nagnpui.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ThisUtils {

    public static Bitmap pictureBitmap;
    public static Bitmap saveBitmap;
    public static Bitmap mattingBitmap;

    public static ArrayList<Integer> getSticker() {
        // Each call returns a fresh mutable list, so one caller's changes never reach another
        // caller.
        return new ArrayList<>(Arrays.asList(R.mipmap.ic_sticker_01, R.mipmap.ic_sticker_02, R.mipmap.ic_sticker_03,
                R.mipmap.ic_sticker_04, R.mipmap.ic_sticker_05, R.mipmap.ic_sticker_06, R.mipmap.ic_sticker_07,
                R.mipmap.ic_sticker_08));
    }
}
