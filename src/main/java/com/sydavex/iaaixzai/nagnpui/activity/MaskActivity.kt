/*
 * Shows a loaded picture in a mask-editing screen, keeps a linear history of edited bitmaps with
 * step-back and step-forward buttons, and hands the current bitmap to other editing screens. The
 * "Picture" extra is loaded by Glide into the first history entry, and each item in the horizontal
 * tool list opens one of six editor activities through turnFun. Editors return through mTurnFun:
 * RESULT_OK appends ThisUtils.pictureBitmap to the history, while result code 1 carries a
 * ParamsModel that updateCanvas applies to the mask colour, the blurred background and the mask
 * shape. Saving snapshots fl_picture into ThisUtils.saveBitmap, and this screen finishes when the
 * save screen returns RESULT_OK.
 */
package com.sydavex.iaaixzai.nagnpui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sydavex.iaaixzai.nagnpui.R
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity
import com.sydavex.iaaixzai.nagnpui.adapter.PsAdapter
import com.sydavex.iaaixzai.nagnpui.entity.ParamsModel
import com.sydavex.iaaixzai.nagnpui.util.ImageUtils
import com.sydavex.iaaixzai.nagnpui.util.ThisUtils
import kotlinx.android.synthetic.main.activity_mask.*
import org.jetbrains.anko.startActivity

class MaskActivity:AdActivity() {

    private lateinit var mAdapter: PsAdapter
    /**
     * Index into mRecordBitmap of the bitmap shown in image_update; the button enabling below
     * keeps it within 0..size-1.
     */
    private var mCurrentPosition = 0
    private lateinit var mTurnFun: ActivityResultLauncher<Intent>
    /**
     * Entry 0 is the loaded picture and later entries are editor results; entries after
     * mCurrentPosition are dropped when a new result arrives.
     */
    val mRecordBitmap = arrayListOf<Bitmap>()
    /**
     * Holds the mask settings last applied; updateCanvas compares incoming values against it so
     * only the parts that changed are redrawn.
     */
    private var mParamsModel = ParamsModel()

    companion object {
        fun show(context: Context?, picture:String) {
            // With a null context the safe call skips the launch.
            context?.startActivity<MaskActivity>("Picture" to picture)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_mask
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun init() {
        topBar.setTitle("\u56fe\u5f62\u906e\u7f69")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        // Only RESULT_OK from the save screen closes this screen; other result codes leave it
        // open.
        val saveTurn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if(result.resultCode == Activity.RESULT_OK){
                finish()
            }
        }
        topBar.addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener {
            // The snapshot comes from the container fl_picture rather than from a single image
            // view.
            ThisUtils.saveBitmap = ImageUtils.getViewBitmap(fl_picture)
            saveTurn.launch(Intent(this, PsSaveActivity::class.java))
        }

        mAdapter = PsAdapter(getMaskData())
        mAdapter.addChildClickViewIds(R.id.qib_item)
        // The tapped position goes straight to turnFun, so the order in getMaskData must match
        // turnFun's branches 0 to 5.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            turnFun(position)
        }
        recycler_mask.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL,false)
        recycler_mask.adapter = mAdapter
        mAdapter.initInterval(20)

        val picture = intent.getStringExtra("Picture")
        // A missing or empty picture ends the screen before any image loading or listener setup.
        if(picture.isNullOrEmpty()){
            finish()
            return
        }

        Glide.with(this).asBitmap().load(picture)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // This becomes history entry 0 while mCurrentPosition is still 0.
                    mRecordBitmap.add(resource)
                    image_original.setImageBitmap(resource)

                    // Fit image_update inside fl_picture while keeping the bitmap's aspect ratio
                    fl_picture.post{
                        val params = image_update.layoutParams
                        // Wider-than-frame case, for example a 2000x1000 bitmap (ratio 2.0) in a
                        // 1080x1620 frame (ratio 0.67) gets 1080x540. Otherwise a 1000x2000 bitmap
                        // (0.5) in a 1080x1000 frame gets 500x1000.
                        if (resource.width.toFloat() / resource.height > fl_picture.width.toFloat() / fl_picture.height) {
                            params.width = fl_picture.width
                            params.height = (fl_picture.width / (resource.width.toFloat() / resource.height)).toInt()
                        } else {
                            params.width = (resource.width.toFloat() / resource.height * fl_picture.height).toInt()
                            params.height = fl_picture.height
                        }
                        image_update.layoutParams = params
                        image_update.setImageBitmap(resource)
                    }
                }
            })
        initListener()
    }

    private fun getMaskData(): ArrayList<Int> {
        return arrayListOf(R.mipmap.ic_mask_btn01, R.mipmap.ic_space_btn02, R.mipmap.ic_space_btn03, R.mipmap.ic_space_btn04, R.mipmap.ic_space_btn05, R.mipmap.ic_space_btn06)
    }

    private fun initListener() {
        // Both buttons start disabled because the history holds at most one entry at this point.
        qib_redo.isEnabled = false
        qib_undo.isEnabled = false
        // Steps one entry back and disables itself at index 0, so the index never drops below 0.
        qib_redo.setOnClickListener {
            mCurrentPosition--
            if (mCurrentPosition == 0) {
                qib_redo.isEnabled = false
            }
            qib_undo.isEnabled = true
            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        }

        // Steps one entry forward and disables itself at the last index, so the list is never read
        // past its end.
        qib_undo.setOnClickListener {
            mCurrentPosition++
            if (mCurrentPosition == mRecordBitmap.size -1) {
                qib_undo.isEnabled = false
            }
            qib_redo.isEnabled = true
            image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        }

        // While pressed, the original image replaces the edited one; release or cancel restores
        // it. Returning false lets the button's own handling still see the event.
        qib_contrast.setOnTouchListener { _, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    image_original.visibility = View.VISIBLE
                    image_update.visibility = View.GONE
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    image_original.visibility = View.GONE
                    image_update.visibility = View.VISIBLE
                }
            }
            false
        }

        // The two result codes take separate paths: RESULT_OK extends the history, and code 1 with
        // data updates the canvas settings.
        mTurnFun = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                if(ThisUtils.pictureBitmap != null)
                    updateRecord()
            }
            if (result.resultCode == 1) {
                if(result.data != null){
                    val model: ParamsModel? = result.data?.getParcelableExtra("Model")
                    updateCanvas(model)
                }
            }
        }
    }

    private fun updateRecord() {
        // Drop the history entries after the current position before appending
        if (mCurrentPosition < mRecordBitmap.size -1) {
            val subList = mRecordBitmap.subList(mCurrentPosition + 1, mRecordBitmap.size)
            mRecordBitmap.removeAll(subList)
        }
        mRecordBitmap.add(ThisUtils.pictureBitmap)
        mCurrentPosition = mRecordBitmap.size - 1
        image_update.setImageBitmap(mRecordBitmap[mCurrentPosition])
        // The new entry is now last, so stepping back is possible and stepping forward is not.
        qib_redo.isEnabled = true
        qib_undo.isEnabled = false
    }

    private fun updateCanvas(model: ParamsModel?){
        if(model == null) return
        // Each of the three settings is compared and applied independently, so a model may change
        // any subset of them.
        if(mParamsModel.maskColor != model.maskColor){
            mParamsModel.maskColor = model.maskColor
            v_mask.setBackgroundColor(mParamsModel.maskColor)
        }

        if(mParamsModel.bg != model.bg){
            mParamsModel.bg = model.bg

            // With no background, the blurred layer is hidden and the mask is fully opaque.
            // Otherwise the mask drops to 0.3 alpha so the blurred image shows through it.
            if(mParamsModel.bg.isNullOrEmpty()){
                iv_bg.visibility = View.GONE
                v_mask.alpha = 1f
            } else {
                Glide.with(this).asBitmap().load(mParamsModel.bg)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            iv_bg.visibility = View.VISIBLE
                            iv_bg.setImageBitmap(ImageUtils.blur(mContext, resource))
                            v_mask.alpha = 0.3f
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    }
                )
            }
        }

        // The shape is redrawn only when maskPosition changes, and the mask resource id is copied
        // with it; -1 clears the shape by passing null.
        if(mParamsModel.maskPosition != model.maskPosition){
            mParamsModel.maskPosition = model.maskPosition
            mParamsModel.mask = model.mask
            if (mParamsModel.maskPosition != -1) {
                image_update.setMaskShape(BitmapFactory.decodeResource(resources, mParamsModel.mask))
            } else {
                image_update.setMaskShape(null)
            }
        }
    }

    private fun turnFun(openFun: Int) {
        // Does nothing until Glide has delivered the first bitmap.
        if (mRecordBitmap.isEmpty()) return
        // The current history entry goes into the shared ThisUtils.pictureBitmap field; a
        // RESULT_OK later appends whatever that field then holds.
        ThisUtils.pictureBitmap = Bitmap.createBitmap(mRecordBitmap[mCurrentPosition])
        val intent: Intent
        // Only branches 0 and 2 also send mParamsModel. Positions outside 0..5 launch nothing,
        // though pictureBitmap has already been set.
        when (openFun) {
            0 -> {
                intent = Intent(this, MaskShapeActivity::class.java)
                intent.putExtra("Model", mParamsModel)
                mTurnFun.launch(intent)
            }
            1 -> {
                intent = Intent(this, PsFilterActivity::class.java)
                mTurnFun.launch(intent)
            }
            2 -> {
                intent = Intent(this, SpaceCanvasActivity::class.java)
                intent.putExtra("Model", mParamsModel)
                mTurnFun.launch(intent)
            }
            3 -> {
                intent = Intent(this, PsBlurActivity::class.java)
                mTurnFun.launch(intent)
            }
            4 -> {
                intent = Intent(this, PsTxtActivity::class.java)
                mTurnFun.launch(intent)
            }
            5 -> {
                intent = Intent(this, PsStickerActivity::class.java)
                mTurnFun.launch(intent)
            }
            else -> {
            }
        }
    }
}
