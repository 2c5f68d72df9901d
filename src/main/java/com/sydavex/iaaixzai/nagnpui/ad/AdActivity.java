// 广告占位：没有广告 SDK，视频广告立即回调关闭，横幅不显示
package com.sydavex.iaaixzai.nagnpui.ad;

import android.view.View;
import android.widget.Toast;

import com.sydavex.iaaixzai.nagnpui.base.BaseActivity;

public abstract class AdActivity extends BaseActivity {

    public void showVideoAd() {
        // Subclasses put the step that follows an ad in adCloseCallBack, and it runs right away
        // inside this call.
        adCloseCallBack();
    }

    protected void adCloseCallBack() {
    }

    public void showSecondPageAd_TwoBanner(View bannerView, View bannerView2) {
    }

    public void showErrorTip(View view, String msg) {
        showNormalTip(view, msg);
    }

    /**
     * The view argument is ignored. Tips always show as short Toasts.
     */
    public void showNormalTip(View view, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingC(String msg) {
        showLoading(msg);
    }
}
