/*
 * Shows the edited bitmap from ThisUtils.saveBitmap and saves it as a PNG or shares it. The first
 * save or share runs only after a storage permission grant and a video ad. The pressed button is
 * kept in mClickView, so when the ad closes, saveOrShare knows whether to record and finish or to
 * share. Once mSavePath is set, later taps skip the permission and the ad: save just finishes with
 * RESULT_OK, and share reuses the file already written.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.entity.RecordModel
import com.sydavex.iaaixzai.nagnpui.util.FileUtils
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.MyPermissionsUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import kotlin.concurrent.thread

class PsSaveActivity : AdActivity() {

    /**
     * Null until the first save or share has written the file; after that it shows the image is
     * already on disk.
     */
    internal var mSavePath: String? = null
    /**
     * Records which button started the ad; it is cleared once the save or share completes.
     */
    internal var mClickView: View? = null

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("保存")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_save_home, R.id.top_bar_right_image)
            .setOnClickListener {
                // RESULT_OK also makes the calling rotate screen close itself.
                setResult(RESULT_OK)
                finish()
            }

        if (ThisUtils.saveBitmap == null) {
            finish()
            return
        }

        findViewById<ImageView>(R.id.image).setImageBitmap(ThisUtils.saveBitmap)
        findViewById<QMUIAlphaTextView>(R.id.qtv_save).setOnClickListener {
            if (mSavePath.isNullOrEmpty()) {
                MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        mClickView = findViewById<QMUIAlphaTextView>(R.id.qtv_save)
                        showVideoAd()
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                setResult(RESULT_OK)
                finish()
            }
        }
        findViewById<QMUIAlphaTextView>(R.id.qtv_share).setOnClickListener {
            if (mSavePath.isNullOrEmpty()) {
                MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        mClickView = findViewById<QMUIAlphaTextView>(R.id.qtv_share)
                        showVideoAd()
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                FileUtils.shareFile(this, mSavePath)
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting moves the work to a later pass of the UI queue instead of running it inside the
        // ad callback.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            saveOrShare()
        }
    }

    private fun saveOrShare() {
        showLoadingC("")
        // The PNG is written on a background thread, and the UI updates go back to the main thread
        // afterwards.
        thread {
            mSavePath = ImageUtils.saveBitmapPNG(this@PsSaveActivity, ThisUtils.saveBitmap)
            runOnUiThread {
                hideLoading()
                // Only the save button adds a RecordModel entry and closes the screen. A share
                // keeps the screen open with mSavePath set, so a later save just finishes.
                if (mClickView == findViewById<QMUIAlphaTextView>(R.id.qtv_save)) {
                    RecordModel().also {
                        it.img = mSavePath
                    }.save()
                    Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                } else {
                    FileUtils.shareFile(this@PsSaveActivity, mSavePath)
                }
                mClickView = null
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_ps_save
    }
}
