// Stand-in for the photo library's filter type enum: the colour filters first, then the adjustments.
package com.zero.magicshow.core.filter.utils;

public enum MagicFilterType {
    WARM, COOL, SEPIA, GRAY, VIVID, FADE, IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION, SHARPEN
}
