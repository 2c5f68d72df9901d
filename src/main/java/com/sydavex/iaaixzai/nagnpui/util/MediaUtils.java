/*
 * Wraps a MediaStore query for device images in a one-shot worker thread and turns each returned
 * file path into a MediaModel for LoadMediaCallback.
 */
package com.sydavex.iaaixzai.nagnpui.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sydavex.iaaixzai.nagnpui.entity.MediaModel;

import java.util.ArrayList;

public class MediaUtils {

    public interface LoadMediaCallback {
        void callback(ArrayList<MediaModel> mediaModels);
    }

    // 子线程查询设备图片（新的在前），主线程回调
    public static void loadPictures(Activity activity, LoadMediaCallback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // Only the DATA column is requested, so getString(0) is the file path. A null cursor
            // leaves the list empty, and the callback still receives that empty list.
            try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(new MediaModel(cursor.getString(0)));
                }
            }
            // The try-with-resources has closed the cursor before the list crosses over to the UI
            // thread.
            activity.runOnUiThread(() -> callback.callback(list));
        }).start();
    }
}
