/*
 * Home screen that wires each button to a feature. Buttons that need pictures launch the picker
 * contract and wait for its answer. The contract callback looks the returned request code up in
 * the picks map and passes the chosen MediaModel list to that feature's screen. The remaining
 * buttons open their screens directly through a second map of click actions.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.graphics.BitmapFactory
import android.view.View
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.sydavex.iaaixzai.nagnpui.view.PickerMediaContract
import org.jetbrains.anko.startActivity

/**
 * 首页：每个按钮打开一个功能
 */
class LauncherActivity : AdActivity() {

    override fun getContentViewId() = R.layout.activity_launcher

    override fun init() {
        // 先选图片的功能，按钮 id 即选图的 requestCode
        val picks = mapOf<Int, (ArrayList<MediaModel>) -> Unit>(
            R.id.btn_ps to { PsActivity.show(this, it[0].path) },
            R.id.btn_frame to { FrameActivity.show(this, it[0].path) },
            R.id.btn_mask to { MaskActivity.show(this, it[0].path) },
            R.id.btn_space to { SpaceActivity.show(this, it[0].path) },
            // 拼图需要 2~9 张，type 1 为直线布局
            R.id.btn_jigsaw to { if (it.size > 1) JigsawActivity.show(this, 1, it.size, 0, it) },
            R.id.btn_matting to {
                // The matting screen gets no path, so the decoded bitmap must be in
                // ThisUtils.mattingBitmap before show is called.
                ThisUtils.mattingBitmap = BitmapFactory.decodeFile(it[0].path)
                MattingActivity.show(this, 0)
            },
            R.id.btn_adjust to { PsAdjustActivity.show(this, it[0].path) },
            R.id.btn_rotate to { PsRotateActivity.show(this, it[0].path) },
            R.id.btn_sticker to { PsStickerActivity.show(this, it[0].path) },
            R.id.btn_txt to { PsTxtActivity.show(this, it[0].path) }
        )
        // Registered inside init, which BaseActivity calls from onCreate.
        // registerForActivityResult must be called before the activity is started.
        val picker = registerForActivityResult(PickerMediaContract()) {
            // Nothing happens when isPicker is false or no feature is mapped to the request code.
            // The single-picture handlers read only the first item, it[0].
            if (it.isPicker) picks[it.requestCode]?.invoke(it.resultData)
        }
        picks.keys.forEach { id ->
            findViewById<View>(id).setOnClickListener {
                // Jigsaw may take up to 9 pictures and every other feature takes 1. With max 1,
                // PickerMediaActivity returns as soon as one picture is tapped.
                picker.launch(PickerMediaParameter().picture().max(if (id == R.id.btn_jigsaw) 9 else 1).requestCode(id))
            }
        }
        // These buttons need no picture, so each opens its screen with no result to wait for.
        mapOf<Int, () -> Unit>(
            R.id.btn_camera to { startActivity<CameraActivity>() },
            R.id.btn_pic to { startActivity<PicActivity>("title" to "我的相册") },
            R.id.btn_pic_local to { startActivity<PicLocalActivity>() },
            R.id.btn_policy to { PrivacyActivity.showRule(this, PrivacyActivity.ShowPolicy) },
            R.id.btn_agreement to { PrivacyActivity.showRule(this, PrivacyActivity.ShowUserAgreement) }
        ).forEach { (id, open) -> findViewById<View>(id).setOnClickListener { open() } }
    }
}
