// Renderer stand-in for the photo library's OpenGL image view: the same filters and adjustments on the CPU.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class MagicImageView extends ImageView {
    private Bitmap source;
    private MagicFilterType filter = MagicFilterType.IMAGE_ADJUST;
    private float brightness, contrast = 1, exposure, hue, saturation = 1, sharpen;

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This body is empty, so the call has no effect. On the library's SurfaceView-based view,
     * setZOrderOnTop puts the drawing surface above its window.
     */
    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        source = bm;
        super.setImageBitmap(bm);
    }

    public void setFilter(MagicFilterType type) {
        if (type == MagicFilterType.IMAGE_ADJUST) {
            brightness = exposure = hue = sharpen = 0;
            contrast = saturation = 1;
        }
        filter = type;
        render();
    }

    /** brightness -0.5..0.5 (0), contrast 0..4 (1), exposure -2..2 stops (0), hue 0..360 degrees (0), saturation 0..2 (1), sharpen -4..4 (0) */
    public void adjustFilter(float value, MagicFilterType type) {
        switch (type) {
            case BRIGHTNESS: brightness = value; break;
            case CONTRAST: contrast = value; break;
            case EXPOSURE: exposure = value; break;
            case HUE: hue = value; break;
            case SATURATION: saturation = value; break;
            case SHARPEN: sharpen = value; break;
        }
        render();
    }

    public void commit() {
        post(this::render);
    }

    public Bitmap getBitmap() {
        if (source == null) return null;
        float e = (float) Math.pow(2, exposure), c = contrast * e, o = brightness * 255 + 127.5f * (1 - contrast);
        ColorMatrix cm = matrix(filter);
        cm.postConcat(new ColorMatrix(scale(c, c, c, o)));
        ColorMatrix s = new ColorMatrix();
        s.setSaturation(saturation);
        cm.postConcat(s);
        double a = Math.toRadians(hue);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        cm.postConcat(new ColorMatrix(new float[]{
                .213f + cos * .787f - sin * .213f, .715f - cos * .715f - sin * .715f, .072f - cos * .072f + sin * .928f, 0, 0,
                .213f - cos * .213f + sin * .143f, .715f + cos * .285f + sin * .140f, .072f - cos * .072f - sin * .283f, 0, 0,
                .213f - cos * .213f - sin * .787f, .715f - cos * .715f + sin * .715f, .072f + cos * .928f + sin * .072f, 0, 0,
                0, 0, 0, 1, 0}));
        return process(source, cm, sharpen > 0 ? sharpen / 4 : sharpen / 16);
    }

    private void render() {
        super.setImageBitmap(getBitmap());
    }

    public static Bitmap applyFilter(Bitmap src, MagicFilterType type) {
        return process(src, matrix(type), 0);
    }

    private static ColorMatrix matrix(MagicFilterType type) {
        ColorMatrix cm = new ColorMatrix();
        switch (type) {
            case WARM: cm.set(scale(1.2f, 1.05f, 0.8f, 0)); break;
            case COOL: cm.set(scale(0.8f, 1f, 1.2f, 0)); break;
            case SEPIA: cm.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0}); break;
            case GRAY: cm.setSaturation(0); break;
            case VIVID: cm.setSaturation(1.8f); break;
            case FADE: cm.set(scale(0.7f, 0.7f, 0.7f, 60)); break;
        }
        return cm;
    }

    private static float[] scale(float r, float g, float b, float offset) {
        return new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0};
    }

    // colour matrix per pixel, then the 3x3 kernel [0,-k,0; -k,1+4k,-k; 0,-k,0] (k < 0 softens)
    private static Bitmap process(Bitmap src, ColorMatrix cm, float k) {
        int w = src.getWidth(), h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        float[] m = cm.getArray();
        for (int i = 0; i < p.length; i++) {
            int c = p[i], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
            p[i] = c & 0xFF000000 | channel(m, 0, r, g, b) << 16 | channel(m, 5, r, g, b) << 8 | channel(m, 10, r, g, b);
        }
        if (k != 0) {
            int[] q = p.clone();
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    int i = y * w + x, v = q[i] & 0xFF000000;
                    for (int s = 0; s <= 16; s += 8) {
                        int n = (q[i - 1] >> s & 255) + (q[i + 1] >> s & 255) + (q[i - w] >> s & 255) + (q[i + w] >> s & 255);
                        v |= clamp((1 + 4 * k) * (q[i] >> s & 255) - k * n) << s;
                    }
                    p[i] = v;
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        return out;
    }

    private static int channel(float[] m, int o, int r, int g, int b) {
        return clamp(m[o] * r + m[o + 1] * g + m[o + 2] * b + m[o + 4]);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + .5f);
    }
}
