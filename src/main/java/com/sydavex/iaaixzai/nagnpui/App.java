/*
 * Sets up the app at start-up: it stores a static reference to itself, initialises LitePal and
 * sets the RxHttp base URL. It also hands out a picture directory. getContext() returns null until
 * onCreate has run.
 */
package com.sydavex.iaaixzai.nagnpui;

import android.app.Application;
import android.os.Environment;

import org.litepal.LitePal;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

public class App extends Application {

    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        RxHttp.setBaseUrl(getString(R.string.api_base_url));
    }

    // 应用自己的图片目录
    public String getImgPath() {
        File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to internal storage when getExternalFilesDir returns null, for example when
        // external storage is unavailable.
        File dir = new File(root != null ? root : getFilesDir(), "img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
