/*
 * Saves, captures, blurs, rotates and layers bitmaps through static methods that return a bitmap
 * or a file path and never draw into their input bitmaps. Both save entry points go through save,
 * which names the file after the current time in milliseconds and returns its absolute path, or
 * null on an I/O failure. blur runs boxLine over every row and then every column, through two int
 * buffers that swap roles, so the finished pixels end up back in the first buffer.
 */
package com.sydavex.iaaixzai.nagnpui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.sydavex.iaaixzai.nagnpui.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static String saveBitmapJPG(Context context, Bitmap bitmap) {
        return save(bitmap, App.getContext().getImgPath(), ".jpg", Bitmap.CompressFormat.JPEG);
    }

    public static String saveBitmapPNG(Context context, Bitmap bitmap) {
        return saveBitmapPNG(context, bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapPNG(Context context, Bitmap bitmap, String dir) {
        return save(bitmap, dir, ".png", Bitmap.CompressFormat.PNG);
    }

    /**
     * If dir does not exist, opening the stream fails and the method returns null. Quality 100 is
     * the highest JPEG setting; the PNG encoder ignores it.
     */
    private static String save(Bitmap bitmap, String dir, String ext, Bitmap.CompressFormat format) {
        File file = new File(dir, System.currentTimeMillis() + ext);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 按显示效果把 View 画成图片
    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // CPU 均值模糊：横竖各两遍，半径随图片大小变化
    public static Bitmap blur(Context context, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The radius is a fiftieth of the shorter side, but at least 2. A 1000x600 picture gives r
        // = 12, a 25-pixel window in each direction.
        int r = Math.max(2, Math.min(w, h) / 50);
        int[] p = new int[w * h], t = new int[w * h];
        bitmap.getPixels(p, 0, w, 0, 0, w, h);
        // Two box passes in each direction act like a triangle-shaped kernel, which weights near
        // pixels more than a single box does.
        for (int pass = 0; pass < 2; pass++) {
            // Rows go from p into t with start y*w and step 1. Columns read t back into p with
            // start x and step w, so p holds the result after each pass.
            for (int y = 0; y < h; y++) boxLine(p, t, y * w, 1, w, r);
            for (int x = 0; x < w; x++) boxLine(t, p, x, w, h, r);
        }
        return Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
    }

    // 一行或一列的滑动窗口均值，逐个通道处理
    private static void boxLine(int[] src, int[] dst, int start, int step, int len, int r) {
        // s walks the four 8-bit channels of each ARGB int: blue, green, red and then alpha.
        for (int s = 0; s < 32; s += 8) {
            int sum = 0;
            // This seeds the window centred on i = 0. Indices past either end are clamped, so edge
            // pixels repeat: with r = 2 the first window is src[0] three times, then src[1] and
            // src[2].
            for (int k = -r; k <= r; k++) sum += src[start + Math.min(Math.max(k, 0), len - 1) * step] >>> s & 0xFF;
            for (int i = 0; i < len; i++) {
                int j = start + i * step;
                // The s == 0 channel overwrites dst[j], which clears what an earlier pass left
                // there; later channels OR into it. The average truncates, so a sum of 1274 over 5
                // gives 254.
                dst[j] = (s == 0 ? 0 : dst[j]) | sum / (2 * r + 1) << s;
                // This slides the window one step: it adds the clamped entry that enters at i + r
                // + 1 and drops the one that leaves at i - r.
                sum += (src[start + Math.min(i + r + 1, len - 1) * step] >>> s & 0xFF)
                        - (src[start + Math.max(i - r, 0) * step] >>> s & 0xFF);
            }
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Passing the matrix makes the output the size of the rotated bounds, so 90 degrees swaps
        // width and height. true turns on filtering of the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // overlay 缩放到 base 大小后画在上面
    public static Bitmap combineBitmap(Bitmap base, Bitmap overlay) {
        // Copying to a mutable ARGB_8888 bitmap leaves base untouched and gives a bitmap a Canvas
        // can draw into.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        // A null source rect takes the whole overlay and stretches it over the full result without
        // keeping its aspect ratio. The filter flag smooths the scaling.
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
