/*
 * WebView subclass that configures itself the same way from every constructor: JavaScript and DOM
 * storage on, wide viewport with overview mode, zoom support off, and focus in touch mode. It
 * removes the searchBoxJavaBridge_ interface by reflection and exposes a JavaScript object named
 * apiGame whose closeGame method finishes the hosting activity on the UI thread. Links with http
 * and https schemes load inside the view, and links with other schemes are handed to external
 * apps.
 */
package com.nordavex.lib.apiGame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.Method;

public class PlayWebView extends WebView {
    final static String TAG = PlayWebView.class.getSimpleName();

    public PlayWebView(Context context) {
        super(context);
        init();
    }

    public PlayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this after super, so views inflated from XML get the same settings
     * as ones built in code.
     */
    void init () {
        //支持触屏操作
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        getSettings().setSupportZoom(false);
        getSettings().setDomStorageEnabled(true);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLoadsImagesAutomatically(true);    //支持自动加载图片
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true);

        // 移除系统内置的 searchBoxJavaBridge_ 接口，避免被网页利用
        try {
            // Calling the method by reflection means any failure, such as the method being absent,
            // is only logged and setup continues.
            Method meth = this.getClass().getMethod("removeJavascriptInterface", String.class);
            meth.invoke(this, "searchBoxJavaBridge_");
        } catch (Exception e) {
            Log.d(TAG, "This API level do not support `removeJavascriptInterface`");
        }

        // 添加JS - 原生 交互接口
        addBridgeInterface();

        setWebViewClient(new MyWebViewClient());
        setWebChromeClient(new MyWebChromeClient());
    }

    void addBridgeInterface () {
        // Pages call this as window.apiGame.closeGame(). The cast requires the view's context to
        // be an Activity.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            // 没有 @JavascriptInterface 注解时JS无法调用该方法
            public void closeGame () {
                Log.i(TAG, "closeGame");
                // JS接口回调不在主线程，finish() 需要切回主线程执行
                final Activity act = (Activity) getContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        act.finish();
                    }
                });
            }
        }, "apiGame");
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity act = (Activity) getContext();

            // Returning false lets the WebView load web URLs itself. For any other scheme it
            // launches an external app and returns true, so the WebView does not try to load that
            // URL.
            if(url.startsWith("http:") || url.startsWith("https:") ) {
                Log.i(TAG, "shouldOverrideUrlLoading: 是http(s)请求");
                return false;
            } else {
                Log.i(TAG, "shouldOverrideUrlLoading: 不是http(s) 尝试Intent处理" + url);
                // With the component and selector cleared, only the action, the data and the
                // browsable category decide which activity handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // If no installed app handles the scheme, startActivity throws. The user sees a
                // toast, and the URL is still treated as handled.
                try {
                    act.startActivity(intent);
                } catch (Exception e) {
                    Log.i(TAG, "shouldOverrideUrlLoading: 手机不存在该应用 " + url);
                    Toast.makeText(act,"The application is not installed.",Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
    }
}
