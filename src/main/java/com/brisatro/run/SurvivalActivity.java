package com.brisatro.run;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;

public class SurvivalActivity extends Activity {
    private static final String JS_INTERFACE_NAME = "h5am";
    private static final String INTENT_EXTRA_DATA = "data";
    static String TAG = SurvivalActivity.class.getSimpleName();
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate, Activity is start");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initAdjust();
        setActivityView();

        Intent intent = getIntent();
        String link = intent.getStringExtra(INTENT_EXTRA_DATA);
        setWebView(link);
        Log.i(TAG, "onCreate, url: " + link);
    }

    private void initAdjust() {
        SurvivalHelper.initAdjust(this);
        SurvivalHelper.setActivity(this);
    }

    private void setActivityView() {
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);

        setFullScreen();

        mWebView = new WebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layout.addView(mWebView, params);
    }

    private void setWebView(String link) {
        mWebView.setWebChromeClient(new WebChromeClient());
        configureWebSettings(mWebView.getSettings());
        mWebView.addJavascriptInterface(this,JS_INTERFACE_NAME);
        mWebView.loadUrl(link);
    }

    private void configureWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    private void setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mWebView) {
            mWebView.onResume();
        }
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        if (null != mWebView) {
            mWebView.onPause();
        }
        Adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            mWebView.destroy();
            mWebView = null;
        }
        SurvivalHelper.setActivity(null);
    }

    @JavascriptInterface
    public void postMessage(String msg) {
        SurvivalHelper.receiveMessage(msg);
    }
}
