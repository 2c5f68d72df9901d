/*
 * Graffiti brush: keeps the base effect(), which returns null, so no shader is set. Strokes are
 * painted in the colour chosen on the colour picker.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap
import android.view.View
import com.sydavex.iaaixzai.nagnpui.view.ColorPickerView
import kotlinx.android.synthetic.main.activity_ps_brush.*

class PsGraffitiActivity : PsBrushActivity("涂鸦") {

    override fun initTool(picture: Bitmap) {
        super.initTool(picture)
        color_picker.visibility = View.VISIBLE
        // Seeds the paint with the picker's current colour, so strokes made before any change
        // still have a colour.
        brush_view.paint.color = color_picker.color
        color_picker.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                brush_view.paint.color = color
            }

            override fun onStartTrackingTouch(picker: ColorPickerView) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView) {
            }
        })
    }
}
