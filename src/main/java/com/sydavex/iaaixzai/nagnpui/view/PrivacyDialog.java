/*
 * Shows a non-cancelable agreement dialog whose message has two clickable titles, each opening
 * PrivacyActivity.showRule with its own type. Whether showPrivacy shows anything depends on the
 * "agreed" flag in the private "privacy" preferences. Only the agree button sets that flag, so
 * after a refusal the next call shows the dialog again.
 */
package com.sydavex.iaaixzai.nagnpui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.sydavex.iaaixzai.nagnpui.activity.PrivacyActivity;

/**
 * 隐私政策弹窗：同意后记录，不再弹出
 */
public class PrivacyDialog {

    public interface OnClickBottomListener {
        void onYesClick();

        void onNoClick();
    }

    /**
     * @return 弹出了弹窗返回 true，已同意过返回 false
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences sp = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE);
        if (sp.getBoolean("agreed", false)) {
            return false;
        }
        SpannableString text = new SpannableString("欢迎使用！请您仔细阅读《隐私政策》和《用户协议》，点击“同意”即表示您已阅读并同意全部条款。");
        link(activity, text, "《隐私政策》", PrivacyActivity.ShowPolicy);
        link(activity, text, "《用户协议》", PrivacyActivity.ShowUserAgreement);
        TextView message = new TextView(activity);
        int padding = QMUIDisplayHelper.dp2px(activity, 20);
        message.setPadding(padding, padding, padding, 0);
        message.setText(text);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the titles
        // would not respond.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Because the dialog cannot be cancelled, back or outside taps leave it open until a
        // button is chosen.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // apply stores the flag asynchronously, and the listener is called straight
                    // after.
                    sp.edit().putBoolean("agreed", true).apply();
                    listener.onYesClick();
                })
                .setNegativeButton("不同意", (dialog, which) -> listener.onNoClick())
                .show();
        return true;
    }

    private static void link(Activity activity, SpannableString text, String word, int type) {
        // word must appear in text; otherwise indexOf returns -1 and setSpan throws. Only its
        // first occurrence becomes a link.
        int start = text.toString().indexOf(word);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.showRule(activity, type);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
