// Stand-in for the photo library's filter type enum: NONE (no change), the colour filters, then the adjustments.
package com.zero.magicshow.core.filter.utils;

public enum MagicFilterType {
    NONE, WARM, COOL, SEPIA, GRAY, VIVID, FADE, IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION, SHARPEN
}
