/*
 * Turns a PickerMediaParameter into an intent for PickerMediaActivity and reads that activity's
 * reply back into a PickerMediaResult.
 */
package com.sydavex.iaaixzai.nagnpui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.sydavex.iaaixzai.nagnpui.activity.PickerMediaActivity
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaResult

/**
 * 打开图片选择页，返回选中的图片（取消或未选时 isPicker 为 false）
 */
class PickerMediaContract : ActivityResultContract<PickerMediaParameter, PickerMediaResult>() {
    /**
     * The parameter travels as a parcelable extra under the key "Parameter".
     */
    override fun createIntent(context: Context, input: PickerMediaParameter): Intent =
        Intent(context, PickerMediaActivity::class.java).putExtra("Parameter", input)

    override fun parseResult(resultCode: Int, intent: Intent?): PickerMediaResult {
        // A null intent or a missing "Result" extra gives an empty list. The request code is read
        // from "RequestCode" and falls back to 0.
        val list = intent?.getParcelableArrayListExtra<MediaModel>("Result") ?: ArrayList<MediaModel>()
        return PickerMediaResult(resultCode == Activity.RESULT_OK && list.isNotEmpty(),
            intent?.getIntExtra("RequestCode", 0) ?: 0, list)
    }
}
