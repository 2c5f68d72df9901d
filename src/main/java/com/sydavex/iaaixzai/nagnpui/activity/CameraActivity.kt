/*
 * Runs a camera screen with a live preview, filters, aspect-ratio and timer choices, flash,
 * front/back switching and an album shortcut. init first restores the saved size and timer in
 * cameraConfig, builds the filter strip, then wires the buttons. If the permissions are held,
 * permissionSuc creates the MagicCameraView2; otherwise an empty view offers a way to request
 * them. Size type, timer seconds, filter position and the back-camera flag are saved through
 * SharedPreferencesUtils and reapplied on the next launch. A captured bitmap is saved as a JPG,
 * opened in PsActivity, and a RefreshWorkEvent is posted.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.Manifest
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.zero.magicshow.core.camera.CameraEngine2
import com.zero.magicshow.core.widget.CameraFocusView
import com.zero.magicshow.core.widget.MagicCameraView2
import com.zero.magicshow.widget.CountdownView
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.CameraFilterAdapter
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter
import com.sydavex.iaaixzai.nagnpui.entity.RefreshWorkEvent
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.MyPermissionsUtils
import com.sydavex.iaaixzai.nagnpui.util.SharedPreferencesUtils
import com.sydavex.iaaixzai.nagnpui.view.PickerMediaContract
import org.greenrobot.eventbus.EventBus

/**
 * 自定义相机界面
 * */
class CameraActivity : AdActivity() {

    /**
     * Assigned in initFilter, which init calls before any path that reaches permissionSuc, so the
     * filter listener there can read it.
     */
    lateinit var mFilterAdapter: CameraFilterAdapter
    /**
     * Stays null until the runnable posted by permissionSuc runs. Every use goes through ?., so
     * size, flash and focus actions before then do nothing. The take-photo button checks for null
     * explicitly and shows an error tip instead.
     */
    var mCameraView2: MagicCameraView2? = null

    /**尺寸类型：0=9:16（默认） 2=3:4 3=1:1*/
    private var mSizeType = 0

    /**
     * Timer length in seconds; 0 shoots at once. updateCountDown only ever sets 0 or 3.
     */
    var mCountDown = 0

    /**
     * Created in cameraConfig, which must run before initFilter and any listener that reads or
     * writes settings.
     */
    lateinit var mSpUtils: SharedPreferencesUtils
    private val cameraSp = "sp_camear"
    private val cameraSize = "camera_size"
    /**
     * Holds the back-camera flag; permissionSuc treats a missing value as true.
     */
    val cameraIsBack = "camera_is_back"
    val cameraFilter = "camera_filter"
    private val cameraCountDown = "camera_count_down"

    override fun getContentViewId(): Int {
        return R.layout.activity_camera
    }

    private var isCheck = true

    /**
     * The order matters: cameraConfig creates mSpUtils, and initFilter reads the saved filter from
     * it.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("相机")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { doOnBackPressed() }

        cameraConfig()
        initFilter()
        initClickListener()



        // The preview starts if camera access is granted together with all-files access or
        // write-storage access.
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA) && (XXPermissions.isGranted(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            ) || XXPermissions.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        ) {
            permissionSuc()
        } else {
            // The empty view's button opens an explanatory dialog. Its authorize action requests
            // CAMERA and MANAGE_EXTERNAL_STORAGE through MyPermissionsUtils and calls
            // permissionSuc when that succeeds.
            findViewById<QMUIEmptyView>(R.id.empty_view).show(
                false,
                "",
                "未授予相机权限及储存权限，无法使用",
                "去授权"
            ) {
                QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("授权提醒：使用该功能需要以下权限：")
                    .setMessage("1.相机权限：用于调取相机拍摄照片" +
                            "2.存储权限:用于保存拍摄照片")
                    .addAction("取消") { dialog, _ -> dialog.dismiss() }
                    .addAction(0, "授权", 2) { dialog, _ ->
                        MyPermissionsUtils.requestPermissionsTurn(this, {
                            permissionSuc()
                        }, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    private fun cameraConfig() {
        mSpUtils = SharedPreferencesUtils(this, cameraSp)

        //尺寸
        mSizeType = mSpUtils.getValue(cameraSize, mSizeType)
        // Type 0 takes no branch, so the layout's own constraints stand. mCameraView2 is still
        // null here, so size only changes the container and icon. The preview's own ratio is set
        // later from fl_camera's measured size.
        when (mSizeType) {
            2 -> size(3, 4, R.mipmap.ic_camera_size2)
            3 -> size(1, 1, R.mipmap.ic_camera_size3)
        }

        //计时器
        mCountDown = mSpUtils.getValue(cameraCountDown, mCountDown)
        // Only a saved value of 3 changes the timer UI; any other value leaves the default icon
        // and an empty countdown.
        if (mCountDown == 3) {
            findViewById<CountdownView>(R.id.count_down).setSecond("$mCountDown")
            findViewById<QMUIAlphaImageButton>(R.id.qib_count_down).setImageResource(R.mipmap.ic_camera_count_down2)
        }


        // On ACTION_DOWN this hides the filter panel, draws a focus rectangle at the touch point
        // and asks the engine to focus there. The rectangle is cleared when focus completes.
        // Returning false leaves the event unconsumed, so this listener gets no further events of
        // that gesture.
        findViewById<FrameLayout>(R.id.fl_camera).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                switchFilter(false)

                mCameraView2?.apply {
                    this@CameraActivity.findViewById<CameraFocusView>(R.id.camera_focus_view).setTouchFoucusRect(
                        event.x,
                        event.y
                    )
                    cameraEngine2?.clickFocus(event.x, event.y, object : CameraEngine2.OnFocusCompleteListener {
                        override fun OnFocusComplete() {
                            this@CameraActivity.findViewById<CameraFocusView>(R.id.camera_focus_view).disDrawTouchFocusRect()
                        }
                    })
                }
            }
            false
        }
    }

    private fun initFilter() {
        // -1 means no filter was saved; the adapter receives it as its initial checked position.
        val mCameraFilter = mSpUtils.getValue(cameraFilter, -1)
        mFilterAdapter = CameraFilterAdapter(mCameraFilter)
        mFilterAdapter.setOnItemClickListener { _, _, position ->
            if (mFilterAdapter.updateCheckPosition(position)) {
                mCameraView2?.setFilter(mFilterAdapter.getItem(position))
                mSpUtils.putValue(cameraFilter, position)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_camera_filter).apply {
            layoutManager = LinearLayoutManager(this@CameraActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mFilterAdapter
        }
    }

    /**9:16*/
    private fun size916() {
        // setRatio takes height over width, here 16/9 ≈ 1.78, matching the container's 9:16
        // dimension ratio.
        mCameraView2?.setRatio(16f / 9)
        (findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = ConstraintSet.PARENT_ID
            // Only the top is constrained for 9:16, so the container hangs from the top. height =
            // 0 (match constraint) lets the width and dimensionRatio decide the height.
            bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            dimensionRatio = "9:16"
            height = 0

            // Reassigning the params is what makes the new constraints take effect in layout.
            findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams = this
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_size).setImageResource(R.mipmap.ic_camera_size1)
    }

    /**
     * 设置尺寸
     * @param width 宽度
     * @param height 高度
     * @param icon 尺寸图标
     * */
    private fun size(width: Int, height: Int, icon: Int) {
        // Ratio is height over width: 3:4 gives 4/3 ≈ 1.33 and 1:1 gives 1.0.
        mCameraView2?.setRatio(height.toFloat()/width)

        (findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = ConstraintSet.PARENT_ID
            // Constraining both top and bottom centres the shorter container vertically, unlike
            // the top-anchored 9:16 case.
            bottomToBottom = ConstraintSet.PARENT_ID
            dimensionRatio = "${width}:$height"
            this.height = 0

            findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams = this
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_size).setImageResource(icon)
    }

    private fun initClickListener() {
        //尺寸
        findViewById<QMUIAlphaImageButton>(R.id.qib_size).setOnClickListener { updateSize() }

        //计时器
        findViewById<QMUIAlphaImageButton>(R.id.qib_count_down).setOnClickListener { updateCountDown() }
        // When a countdown started by takePhoto reaches its end, the picture is taken here.
        findViewById<CountdownView>(R.id.count_down).setListener(object : CountdownView.Listener {
            override fun onFinish() {
                mCameraView2?.cameraEngine2?.takePicture()
            }
        })

        //闪光灯
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setOnClickListener { switchFlash() }
        //切换相机
        findViewById<QMUIAlphaImageButton>(R.id.qib_switch).setOnClickListener { switchCamera() }

        //相册
        val pickerPicture = registerForActivityResult(PickerMediaContract()) {
            // Nothing was chosen, so the camera screen stays open.
            if (!it.isPicker) {
                return@registerForActivityResult
            }
            // Uses the first selected item's path, opens it in PsActivity and closes the camera
            // screen.
            val path = it.resultData[0].path
            PsActivity.show(this, path)

            finish()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_album).setOnClickListener {
            switchFilter(false)
            pickerPicture.launch(PickerMediaParameter().picture())
        }

        //拍照
        findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).setOnClickListener {
            // The view is null until permissionSuc has run, so shooting is refused.
            if (mCameraView2 == null) {
                showErrorTip(findViewById(R.id.topBar), "未授权")
                return@setOnClickListener
            }

            takePhoto()
        }

        //滤镜选择
        findViewById<QMUIAlphaImageButton>(R.id.qib_filter).setOnClickListener { switchFilter(!(findViewById<ConstraintLayout>(R.id.cl_filter).visibility == View.VISIBLE)) }

    }

    /**选择尺寸*/
    private fun updateSize() {
        switchFilter(false)

        QMUIPopups
            .quickAction(
                mContext, QMUIDisplayHelper.dp2px(mContext, 60),
                QMUIDisplayHelper.dp2px(mContext, 70)
            )
            .borderColor(Color.WHITE)
            .bgColor(Color.WHITE)
            .radius(QMUIDisplayHelper.dp2px(mContext, 5))
            .skinManager(QMUISkinManager.defaultInstance(mContext))
            .shadow(false)
            .addAction(QMUIQuickAction.Action()
                .icon(R.mipmap.ic_camera_size1)
                .text("9:16")
                .onClick { action, _, _ ->
                    action.dismiss()

                    // Each option dismisses the popup and returns early if that size is already
                    // active. Otherwise it saves the new type before re-laying out the container.
                    if (mSizeType == 0) {
                        return@onClick
                    }

                    mSizeType = 0
                    mSpUtils.putValue(cameraSize, mSizeType)
                    size916()
                }
            )
            .addAction(QMUIQuickAction.Action()
                .icon(R.mipmap.ic_camera_size2)
                .text("3:4")
                .onClick { action, _, _ ->
                    action.dismiss()

                    if (mSizeType == 2) {
                        return@onClick
                    }

                    mSizeType = 2
                    mSpUtils.putValue(cameraSize, mSizeType)
                    size(3, 4, R.mipmap.ic_camera_size2)
                }
            )
            .addAction(QMUIQuickAction.Action()
                .icon(R.mipmap.ic_camera_size3)
                .text("1:1")
                .onClick { action, _, _ ->
                    action.dismiss()

                    if (mSizeType == 3) {
                        return@onClick
                    }

                    mSizeType = 3
                    mSpUtils.putValue(cameraSize, mSizeType)
                    size(1, 1, R.mipmap.ic_camera_size3)
                }
            )
            .show(findViewById<QMUIAlphaImageButton>(R.id.qib_size))
    }

    /**修改计时器*/
    private fun updateCountDown() {
        switchFilter(false)

        // A toggle: any nonzero value returns to 0, and 0 becomes 3. The icon, countdown text and
        // saved value change together.
        if (mCountDown == 0) {
            mCountDown = 3
            findViewById<QMUIAlphaImageButton>(R.id.qib_count_down).setImageResource(R.mipmap.ic_camera_count_down2)
            findViewById<CountdownView>(R.id.count_down).setSecond("3")
            mSpUtils.putValue(cameraCountDown, mCountDown)
        } else {
            mCountDown = 0
            // An empty string clears the timer number from the countdown view.
            findViewById<CountdownView>(R.id.count_down).setSecond("")
            findViewById<QMUIAlphaImageButton>(R.id.qib_count_down).setImageResource(R.mipmap.ic_camera_count_down)

            mSpUtils.putValue(cameraCountDown, mCountDown)
        }
    }

    /**切换闪光灯*/
    private fun switchFlash() {
        switchFilter(false)

        // Requests the opposite of the current selected state and adopts what the engine returns.
        // If the view or engine is null, the result is false, so the button stays off.
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected = mCameraView2?.cameraEngine2?.switchFlash(!findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) ?: false

        if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_camera_flash_on)
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_camera_flash_off)
        }
    }

    /**切换相机*/
    private fun switchCamera() {
        // With the flash on, performClick runs switchFlash, which turns it off and also hides the
        // filter panel before the camera switches.
        if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).performClick()
        } else {
            switchFilter(false)
        }
        // Saves the negation of switchCamera's result. For example, true is saved as false; a null
        // view saves true.
        mSpUtils.putValue(cameraIsBack, !(mCameraView2?.switchCamera() ?: false))
    }

    /**点击拍照*/
    private fun takePhoto() {
        switchFilter(false)

        // With a timer set, only the countdown starts; its onFinish listener takes the picture.
        if (mCountDown > 0) {
            findViewById<CountdownView>(R.id.count_down).downSecond(mCountDown)
        } else {
            mCameraView2?.cameraEngine2?.takePicture()
        }
    }

    /**显示滤镜*/
    fun switchFilter(show: Boolean) {
        // The panel's visibility and the filter button's icon always change together.
        if (show) {
            findViewById<ConstraintLayout>(R.id.cl_filter).visibility = View.VISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_filter).setImageResource(R.mipmap.icon_filter_sel)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_filter).visibility = View.GONE
            findViewById<QMUIAlphaImageButton>(R.id.qib_filter).setImageResource(R.mipmap.icon_filter_nor)
        }
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // Here CAMERA and MANAGE_EXTERNAL_STORAGE must both be granted; WRITE_EXTERNAL_STORAGE
        // alone, accepted in init, does not pass.
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            permissionSuc()
        }
    }

    override fun permissionSuc() {
        super.permissionSuc()
        findViewById<QMUIEmptyView>(R.id.empty_view).hide()
        // Posting waits for layout, so fl_camera has a real size for the ratio. For example,
        // 1080×1920 gives 1920/1080 ≈ 1.78. removeAllViews keeps repeated calls from stacking
        // previews.
        findViewById<FrameLayout>(R.id.fl_camera_container).post {
            findViewById<FrameLayout>(R.id.fl_camera).removeAllViews()

            mCameraView2 = MagicCameraView2(this)
            mCameraView2?.setZOrderOnTop(false)
            mCameraView2?.setRatio(findViewById<FrameLayout>(R.id.fl_camera).height.toFloat() / findViewById<FrameLayout>(
                R.id.fl_camera).width.toFloat())
            mCameraView2?.setIsBackCamera(mSpUtils.getValue(cameraIsBack, true))
            // The saved filter is applied only once the view reports its filters are ready; -1
            // means none is restored.
            mCameraView2?.setInitFilterListener {
                //设置滤镜
                val mCameraFilter = mSpUtils.getValue(cameraFilter, -1)
                if (mCameraFilter != -1) {
                    mCameraView2?.setFilter(mFilterAdapter.getItem(mCameraFilter))
                }
            }
            // The JPG save runs on whichever thread delivers the bitmap, while UI changes go
            // through runOnUiThread. The flash is reset to off after every shot.
            mCameraView2?.setTakePhotoListener { bitmap ->
                //返回拍摄的图片
                runOnUiThread {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected = false
                    findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_camera_flash_off)
                }
                val photoPath = ImageUtils.saveBitmapJPG(this, bitmap)
                runOnUiThread {
                    // The countdown ran down to reach this shot, so its number is shown again for
                    // the next one.
                    if (mCountDown > 0) {
                        findViewById<CountdownView>(R.id.count_down).setSecond("$mCountDown")
                    }
                    // Unlike the album path, the camera screen stays open after opening the photo.
                    PsActivity.show(this, photoPath)
                    //通知列表刷新
                    EventBus.getDefault().post(RefreshWorkEvent())
                }
            }

            findViewById<FrameLayout>(R.id.fl_camera).addView(mCameraView2)
        }
    }

    override fun doOnBackPressed() {
        // Back closes the filter panel first; only a second press leaves the screen.
        if (findViewById<ConstraintLayout>(R.id.cl_filter).visibility == View.VISIBLE) {
            switchFilter(false)
        } else {
            super.doOnBackPressed()
        }
    }

}
