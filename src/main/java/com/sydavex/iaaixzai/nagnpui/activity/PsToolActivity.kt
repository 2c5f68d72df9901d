package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.Bitmap
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils

/**
 * A tool editing ThisUtils.pictureBitmap: cancel closes with no result, 应用 writes back result()
 * and returns RESULT_OK, or closes with no result when result() is null.
 */
abstract class PsToolActivity(private val mTitle: String, private val mLayout: Int) : AdActivity() {

    override fun getContentViewId(): Int = mLayout

    override fun init() {
        val picture = ThisUtils.pictureBitmap ?: let { finish(); return }
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(mTitle)
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        topBar.addRightTextButton("应用", R.id.top_bar_right_image).setOnClickListener {
            result()?.let {
                ThisUtils.pictureBitmap = it
                setResult(RESULT_OK)
            }
            finish()
        }
        initTool(picture)
    }

    abstract fun initTool(picture: Bitmap)

    abstract fun result(): Bitmap?
}
