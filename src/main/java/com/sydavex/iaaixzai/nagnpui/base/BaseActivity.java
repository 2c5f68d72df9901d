/*
 * Base for the app's activities. onCreate sets the layout from getContentViewId, binds ButterKnife
 * views, then calls init, so subclasses build their screens in init. It also owns one loading
 * dialog and routes back presses through doOnBackPressed, which subclasses can override.
 * Permission results and returns from system settings are forwarded to MyPermissionsUtils.
 */
package com.sydavex.iaaixzai.nagnpui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.sydavex.iaaixzai.nagnpui.util.MyPermissionsUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    protected Context mContext;
    private QMUITipDialog mLoading;

    protected abstract int getContentViewId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        setContentView(getContentViewId());
        // Binding runs after setContentView, so the views exist, and before init, so bound fields
        // are ready there.
        ButterKnife.bind(this);
        init();
    }

    public void showLoading(String msg) {
        // Posting to the UI thread lets background code call it.
        runOnUiThread(() -> {
            // An existing dialog keeps the message it was built with. msg only takes effect when
            // the dialog is created.
            if (mLoading == null) {
                mLoading = new QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(msg)
                        .create();
            }
            mLoading.show();
        });
    }

    public void hideLoading() {
        runOnUiThread(() -> {
            if (mLoading != null) {
                mLoading.dismiss();
                // Setting it to null makes the next showLoading build a new dialog with the new
                // message.
                mLoading = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back presses go through doOnBackPressed so subclasses can replace the default.
        // PickerMediaActivity does this to return a cancel result.
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    protected void permissionSuc() {
    }

    protected void turnSystemPermissionBack() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyPermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // turnSystemPermissionBack runs only when MyPermissionsUtils reports that this request
        // code is a return from its settings screen.
        if (MyPermissionsUtils.onSettingsBack(this, requestCode)) {
            turnSystemPermissionBack();
        }
    }
}
