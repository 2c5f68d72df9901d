/*
 * Blur brush: the stroke reveals a copy of the picture blurred by ImageUtils.blur.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils

class PsBlurActivity : PsBrushActivity("局部模糊") {

    override fun effect(picture: Bitmap): Bitmap = ImageUtils.blur(mContext, picture)
}
