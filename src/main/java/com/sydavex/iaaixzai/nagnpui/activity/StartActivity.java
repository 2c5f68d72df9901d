/*
 * Launch gate that asks PrivacyDialog whether to show the privacy prompt. If it is not shown, the
 * app goes straight to LauncherActivity. If it is shown, agreeing opens LauncherActivity and
 * declining only closes this screen. Each path calls finish, so Back does not return here.
 */
package com.sydavex.iaaixzai.nagnpui.activity;

import android.content.Intent;

import com.sydavex.iaaixzai.nagnpui.R;
import com.sydavex.iaaixzai.nagnpui.base.BaseActivity;
import com.sydavex.iaaixzai.nagnpui.view.PrivacyDialog;

public class StartActivity extends BaseActivity {
    @Override
    protected void init() {
        // 未弹出隐私弹窗时直接进入启动页
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onYesClick() {
                startActivity(new Intent(mActivity, LauncherActivity.class));
                finish();
            }

            @Override
            public void onNoClick() {
                // Declining closes this screen without starting LauncherActivity.
                finish();
            }
        })) {
            startActivity(new Intent(this,LauncherActivity.class));
            finish();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_start;
    }
}
