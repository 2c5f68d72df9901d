/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the "type" extra
 * that showRule puts on the launching intent. Each choice posts a form to api/getPolicyInfo with
 * its own umengid and the channel id. A reply with code 200 loads the page base URL string plus
 * the returned page path; any other code, or a failed request, loads a bundled asset page instead.
 * After each page finishes loading, the client calls two page functions to fill in the company and
 * app names.
 */
package com.sydavex.iaaixzai.nagnpui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.sydavex.iaaixzai.nagnpui.base.BaseActivity;
import com.sydavex.iaaixzai.nagnpui.entity.ChannelIdConfig;
import com.sydavex.iaaixzai.nagnpui.entity.PolicyInfoModel;

import io.reactivex.rxjava3.observers.ResourceObserver;

import rxhttp.wrapper.param.RxHttp;

import tomato.beauty.camera.R;

public class PrivacyActivity extends BaseActivity {

    /**
     * Value of the "type" extra. Any value other than ShowPolicy, not just ShowUserAgreement,
     * leads to the user agreement branch.
     */
    public static final int ShowPolicy = 0;
    public static final int ShowUserAgreement = 1;

    @BindView(com.sydavex.iaaixzai.nagnpui.R.id.webView)
    WebView webView;

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;


    @Override
    protected int getContentViewId() {
        return com.sydavex.iaaixzai.nagnpui.R.layout.privacy_ui;
    }

    /**
     * Entry point for other screens. It only packs the type into the intent; the request and page
     * choice happen in init.
     */
    public static void showRule(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        // With no "type" extra the privacy policy is shown.
        int type = getIntent().getIntExtra("type", ShowPolicy);
        // JavaScript must be enabled for the evaluateJavascript calls below to run the page's
        // functions.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // onPageFinished fires for every load, the remote page or the asset fallback alike, so
        // both must define setCompany and textModify.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成后填入公司名和应用名
                webView.evaluateJavascript("setCompany('"+getString(com.sydavex.iaaixzai.nagnpui.R.string.companyname)+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

                // Same pattern with the app name; the call result is not used.
                webView.evaluateJavascript("textModify('"+getString(com.sydavex.iaaixzai.nagnpui.R.string.app_name)+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        });
        if (type == ShowPolicy) {
            topBar.setTitle("隐私政策");
            getPolicyInfo();
        } else {
            topBar.setTitle("用户协议");
            getUserRule();
        }
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    /**
     * Same request as getPolicyInfo except for the umengid value and the user agreement asset used
     * as fallback.
     */
    private void getUserRule() {
        showLoading("加载中...");
        // RxLife.toMain delivers results on the main thread, where the WebView must be touched,
        // and ties the subscription to this activity's lifecycle.
        RxHttp.postForm("api/getPolicyInfo")
                .add("umengid", "tomato.beauty.camera.UserRule")
                .add("channelId", ChannelIdConfig.getValue())
                .asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<PolicyInfoModel>() {
                    @Override
                    public void onNext(PolicyInfoModel policyInfoModel) {
                        System.out.println("onNext: " + policyInfoModel);
                        hideLoading();
                        // Only code 200 counts as success; for example, code 500 falls back to the
                        // bundled agreement.
                        if (policyInfoModel.getCode() == 200) {
                            webView.loadUrl(getString(com.sydavex.iaaixzai.nagnpui.R.string.page_base_url)+policyInfoModel.getObj().getPageUrl());
                        } else {
                            webView.loadUrl("file:///android_asset/user_agreement.html");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        System.out.println("onError: " + e.getMessage());
                        webView.loadUrl("file:///android_asset/user_agreement.html");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        hideLoading();
                    }
                });
    }

    /**
     * Fetches the privacy policy page; on failure or any non-200 code it shows the bundled policy
     * asset.
     */
    private void getPolicyInfo() {
        showLoading("加载中...");
        RxHttp.postForm("api/getPolicyInfo")
                .add("umengid", "tomato.beauty.camera")
                .add("channelId", ChannelIdConfig.getValue())
                .asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<PolicyInfoModel>() {
                    @Override
                    public void onNext(PolicyInfoModel policyInfoModel) {
                        System.out.println("onNext: " + policyInfoModel);
                        hideLoading();
                        // The page URL is the base URL string followed by the returned path, so
                        // the path must fit after that base.
                        if (policyInfoModel.getCode() == 200) {
                            webView.loadUrl(getString(com.sydavex.iaaixzai.nagnpui.R.string.page_base_url)+policyInfoModel.getObj().getPageUrl());
                        } else {
                            webView.loadUrl("file:///android_asset/privacy_policy.html");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        System.out.println("onError: " + e.getMessage());
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        hideLoading();
                    }
                });
    }
}
