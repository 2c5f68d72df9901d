/*
 * Builds a photo collage screen: it reads a layout type, piece count, theme id and a media list
 * from the launching intent, then fills a puzzle view with bitmaps loaded through Glide. Seven
 * toolbar buttons go through onClick. They replace, rotate or flip the selected piece, show one
 * shared seek bar for line width or corner radian, or open a background colour panel. The seek bar
 * listener checks whether button 5 or button 6 is selected to decide what it changes, so onClick
 * keeps those two selections mutually exclusive. Saving starts from the top bar's apply button
 * after a permission check, but the view is only rendered to a bitmap and handed to the save
 * screen in adCloseCallBack.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.xiaopo.flying.puzzle.DegreeSeekBar
import com.xiaopo.flying.puzzle.PuzzleLayout
import com.xiaopo.flying.puzzle.PuzzleUtils
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter
import com.sydavex.iaaixzai.nagnpui.util.MyPermissionsUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import com.sydavex.iaaixzai.nagnpui.view.ColorPickerView
import com.sydavex.iaaixzai.nagnpui.view.PickerMediaContract

import kotlinx.android.synthetic.main.activity_jigsaw.*

import org.jetbrains.anko.internals.AnkoInternals

class JigsawActivity : AdActivity(), View.OnClickListener {

    companion object {
        private const val paramsType = "Type"
        private const val paramsPieceSize = "PieceSize"
        private const val paramsThemeId = "ThemeId"
        private const val paramsMediaModel = "MediaModel"

        /**
         * Starts this activity only when the context is non-null. Each argument goes into an extra
         * keyed by the constants above, and init treats a missing int as -1.
         */
        fun show(
            context: Context?,
            type: Int,
            pieceSize: Int,
            themeId: Int,
            model: ArrayList<MediaModel>
        ) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                    context, JigsawActivity::class.java, arrayOf(
                        paramsType to type,
                        paramsPieceSize to pieceSize,
                        paramsThemeId to themeId,
                        paramsMediaModel to model
                    )
                )
            }
        }
    }

    /**
     * Background used before any colour is picked, and the middle entry of color_list's first
     * colour set.
     */
    private val mDefaultColor = Color.CYAN
    private lateinit var mPickerPicture: ActivityResultLauncher<PickerMediaParameter>
    private lateinit var mPuzzleLayout: PuzzleLayout
    private lateinit var mSaveTurn: ActivityResultLauncher<Intent>

    /**
     * If any int extra is missing or the media list is null or empty, the activity finishes before
     * registering launchers or touching the views. Launchers are registered here and in
     * initListener, before the activity is started, as the Activity Result API requires.
     */
    override fun init() {
        topBar.setTitle("快速拼图")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightTextButton("应用", R.id.top_bar_right_image).setOnClickListener {
            // The apply button only checks permission and calls showVideoAd; the actual save waits
            // for adCloseCallBack.
            MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    showVideoAd()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }

        val type: Int = intent.getIntExtra(paramsType, -1)
        val pieceSize: Int = intent.getIntExtra(paramsPieceSize, -1)
        val themeId: Int = intent.getIntExtra(paramsThemeId, -1)
        val model: ArrayList<MediaModel>? = intent.getParcelableArrayListExtra(paramsMediaModel)
        if (model.isNullOrEmpty() || type == -1 || pieceSize == -1 || themeId == -1) {
            finish()
            return
        }
        // Only the first picked item is used. Button 1 launches this picker only while a piece is
        // being handled, and the loaded bitmap is passed to puzzle_view.replace.
        mPickerPicture = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker) {
                val resultData: MediaModel = result.resultData[0]
                Glide.with(this).asBitmap().load(resultData.path).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        puzzle_view.replace(resource, "")
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }
        }

        // The layout's areaCount is the number of finished loads loadPicture waits for before
        // adding pieces.
        mPuzzleLayout = PuzzleUtils.getPuzzleLayout(type, pieceSize, themeId)
        puzzle_view.puzzleLayout = mPuzzleLayout
        // Posted so loading starts after init returns and the view has been queued for layout.
        puzzle_view.post {
            loadPicture(model)
        }
        // The bar starts on line width with the same 0..30 range that button 5 sets in onClick.
        degree_seek_bar.currentDegrees = puzzle_view.lineSize
        degree_seek_bar.setDegreeRange(0, 30)
        degree_seek_bar.scrollingListener = object : DegreeSeekBar.ScrollingListener {
            override fun onScrollEnd() {
            }

            override fun onScrollStart() {
            }

            override fun onScroll(degrees: Int) {
                // Negative values are clamped to 0. With button 5 selected, -4 becomes 0 and turns
                // off both inner and outer lines; 12 keeps them on and sets lineSize to 12.
                var clampedDegrees = degrees
                if (clampedDegrees < 0) {
                    clampedDegrees = 0
                }
                if (qtv_puzzle5.isSelected) {
                    val needDraw = clampedDegrees > 0
                    puzzle_view.setNeedDrawLine(needDraw)
                    puzzle_view.setNeedDrawOuterLine(needDraw)
                    puzzle_view.lineSize = clampedDegrees
                }
                // With button 6 selected, the same value becomes the piece radian, which onClick
                // limits to 0..100.
                if (qtv_puzzle6.isSelected) {
                    puzzle_view.pieceRadian = clampedDegrees.toFloat()
                }
            }

        }
        initListener()
    }

    // Pieces are handed to the view once every image has either loaded or failed
    private fun loadPicture(model: java.util.ArrayList<MediaModel>) {
        // Bitmaps are appended as each request completes, so their order follows completion rather
        // than list order. A failed load adds an error placeholder, so the count can still reach
        // areaCount.
        showLoading("正在加载图片...")
        val pieces = ArrayList<Bitmap>()
        model.forEach { m ->
            Glide.with(this).asBitmap().load(m.path).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    pieces.add(resource)
                    if (pieces.size == mPuzzleLayout.areaCount) {
                        hideLoading()
                        puzzle_view.addPieces(pieces)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    pieces.add(BitmapFactory.decodeResource(this@JigsawActivity.resources, R.mipmap.ic_picture_error))
                    if (pieces.size == mPuzzleLayout.areaCount) {
                        hideLoading()
                        puzzle_view.addPieces(pieces)
                    }
                }
            })
        }
    }

    private fun initListener() {
        // A RESULT_OK from PsSaveActivity also closes this screen; any other result leaves it open
        // for more editing.
        mSaveTurn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                finish()
            }
        }
        qtv_puzzle1.setOnClickListener(this)
        qtv_puzzle2.setOnClickListener(this)
        qtv_puzzle3.setOnClickListener(this)
        qtv_puzzle4.setOnClickListener(this)
        qtv_puzzle5.setOnClickListener(this)
        qtv_puzzle6.setOnClickListener(this)
        qtv_puzzle7.setOnClickListener(this)

        color_picker.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            // The main picker rebuilds color_list as black, picked colour, white, then applies
            // whatever colour color_list reports, so both controls stay in step.
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                color_list.setColors(Color.BLACK, color, Color.WHITE)
                puzzle_view.setBackgroundColor(color_list.getColor())
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {

            }

        })
        puzzle_view.setBackgroundColor(mDefaultColor)
        color_list.setColors(Color.BLACK, mDefaultColor, Color.WHITE)
        color_list.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            // Picking from color_list changes only the background and does not rebuild its colour
            // set.
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                puzzle_view.setBackgroundColor(color)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {

            }

        })
    }

    /**
     * Buttons 1 to 4 act on the handled piece; with none handled they only show a tip above the
     * top bar and return.
     */
    override fun onClick(v: View?) {
        if (v == qtv_puzzle1) {
            if (puzzle_view.handlingPiece == null) {
                showNormalTip(topBar, "请先选中要替换的图片")
                return
            }
            mPickerPicture.launch(PickerMediaParameter().picture())
        } else if (v == qtv_puzzle2) {
            if (puzzle_view.handlingPiece == null) {
                showNormalTip(topBar, "请先选中要旋转的图片")
                return
            }
            puzzle_view.rotate(90f)
        } else if (v == qtv_puzzle3) {
            if (puzzle_view.handlingPiece == null) {
                showNormalTip(topBar, "请先选中要镜像的图片")
                return
            }
            puzzle_view.flipHorizontally()
        } else if (v == qtv_puzzle4) {
            if (puzzle_view.handlingPiece == null) {
                showNormalTip(topBar, "请先选中要翻转的图片")
                return
            }
            puzzle_view.flipVertically()
        } else if (v == qtv_puzzle5) {
            // Buttons 5 and 6 share one seek bar. Choosing one deselects the other and closes the
            // colour panel. Pressing the active one again while the bar is visible hides the bar
            // as INVISIBLE, which keeps its layout space.
            qtv_puzzle6.isSelected = false
            if (qtv_puzzle7.isSelected) {
                cl_jigsaw.visibility = View.GONE
                qtv_puzzle7.isSelected = false
            }
            if (qtv_puzzle5.isSelected && degree_seek_bar.visibility == View.VISIBLE) {
                degree_seek_bar.visibility = View.INVISIBLE
                qtv_puzzle5.isSelected = false
                return
            }
            degree_seek_bar.visibility = View.VISIBLE
            degree_seek_bar.currentDegrees = puzzle_view.lineSize
            degree_seek_bar.setDegreeRange(0, 30)
            qtv_puzzle5.isSelected = true
        } else if (v == qtv_puzzle6) {
            qtv_puzzle5.isSelected = false
            if (qtv_puzzle7.isSelected) {
                cl_jigsaw.visibility = View.GONE
                qtv_puzzle7.isSelected = false
            }
            if (qtv_puzzle6.isSelected && degree_seek_bar.visibility == View.VISIBLE) {
                degree_seek_bar.visibility = View.INVISIBLE
                qtv_puzzle6.isSelected = false
                return
            }
            // The current radian is loaded before the range changes to 0..100, so the bar opens on
            // the piece's present value.
            degree_seek_bar.currentDegrees = puzzle_view.pieceRadian.toInt()
            degree_seek_bar.visibility = View.VISIBLE
            degree_seek_bar.setDegreeRange(0, 100)
            qtv_puzzle6.isSelected = true
        } else if (v == qtv_puzzle7) {
            // Button 7 removes the seek bar as GONE and clears both 5 and 6, so later scrolls
            // change nothing. It then toggles the colour panel.
            if (degree_seek_bar.visibility == View.VISIBLE) {
                degree_seek_bar.visibility = View.GONE
                qtv_puzzle5.isSelected = false
                qtv_puzzle6.isSelected = false
            }
            qtv_puzzle7.isSelected = !qtv_puzzle7.isSelected
            cl_jigsaw.visibility = if (qtv_puzzle7.isSelected) View.VISIBLE else View.GONE
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted so save runs on a later pass of the main loop rather than inside the callback.
        topBar.post {
            save()
        }
    }

    private fun save() {
        // The handling state is cleared and the view invalidated before drawing, so the snapshot
        // is taken with no piece being handled.
        puzzle_view.clearHandling()
        puzzle_view.invalidate()
        // The bitmap matches the view size at 4 bytes per pixel in ARGB_8888; for example, 1080 by
        // 1080 takes about 4.7 MB.
        val bitmap = Bitmap.createBitmap(puzzle_view.width, puzzle_view.height, Bitmap.Config.ARGB_8888)
        puzzle_view.draw(Canvas(bitmap))
        // The bitmap goes through the static ThisUtils.saveBitmap field instead of the intent.
        ThisUtils.saveBitmap = bitmap
        mSaveTurn.launch(Intent(this, PsSaveActivity::class.java))
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_jigsaw
    }
}
