/*
 * Full-screen activity that keeps the screen on, loads the URL from its launching intent into a
 * web view, and asks for confirmation before exiting, from either the floating button or the back
 * key. When the intent's fixPosition flag is set, the floating button stays hidden until the web
 * view's next layout pass. It is then placed 16 dp inside the top-left corner of a centred 16:9
 * landscape or 9:16 portrait content area worked out from the web view's size. A configuration
 * change repeats this placement, and closing the exit dialog hides the system UI again.
 */
package com.nordavex.lib.apiGame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.nordavex.game.R;
import com.nordavex.lib.utils.Tools;

public class ApiGamePlayActivity extends Activity {
    final static String TAG = ApiGamePlayActivity.class.getSimpleName();
    /**
     * Copied from the intent in onCreate and read again in onConfigurationChanged to decide
     * whether the button needs placing again.
     */
    boolean _fixPosition = false;

    /* UI init */
    WebView _webview;
    ImageButton _btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Tools.hideSystemUI(getWindow());

        setContentView(R.layout.activity_api_game_play);

        // Must come before the URL is loaded, because _webview stays null until initView assigns
        // it.
        initView();

        String gameUrl = getIntent().getStringExtra("url");
        if (gameUrl != null) {
            Log.i(TAG, "gameUrl " + gameUrl);
            _webview.loadUrl(gameUrl);
            
            // 是否要修复关闭按钮位置
            _fixPosition = getIntent().getBooleanExtra("fixPosition", false);
            if (_fixPosition) {
                listenWebviewLayoutToFixPos();
            }
        } else {
            Log.w(TAG, "no game url");
        }
    }

    void initView () {
        _webview = findViewById(R.id.webview);
        _btnExit = findViewById(R.id.floating_button);
         _btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExitDialog();
            }
         });
    }

    /**
     * Hides the button and registers a one-shot listener that removes itself on the first layout
     * pass. By then the web view has real dimensions for fixCloseButtonPosition to read, and the
     * button is shown again.
     */
    void listenWebviewLayoutToFixPos () {
        _webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                _webview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                _btnExit.setVisibility(View.VISIBLE);
                fixCloseButtonPosition();
            }
        });
        _btnExit.setVisibility(View.GONE);
    }

    /**
     * Assumes the game is letterboxed to 16:9 inside the web view. Example: a 2400x1080 view has a
     * ratio of about 2.22, which is not below 16/9, so the content is 1920x1080 with a left offset
     * of (2400-1920)/2 = 240 and a top offset of 0.
     */
    void fixCloseButtonPosition () {
        Log.v(TAG, "fixCloseButtonPosition");
        int screenWidth = _webview.getWidth();
        int screenHeight = _webview.getHeight();

        int contentWidth = 0;
        int contentHeight = 0;
        if (screenWidth >= screenHeight) {
            // 横向
            float ratio = (float) screenWidth / screenHeight;
            // Below 16:9 the width is the limit. Example: 1600x1200 has a ratio of 1.33, so the
            // content is 1600x900 with a top offset of (1200-900)/2 = 150.
            if (ratio < 16f / 9f) {
                // 该比例已经保证了左右贴边，上下留黑边
                contentWidth = screenWidth;
                contentHeight = (int) (contentWidth * 9.0 / 16);
            } else {
                contentHeight = screenHeight;
                contentWidth = (int) (contentHeight * 16.0 / 9);
            }
        } else {
            // 纵向
            float ratio = (float) screenHeight / screenWidth;
            // In portrait the content is 9:16. Example: 1080x1600 has a ratio of about 1.48, so
            // the content is 900x1600 with a left offset of 90.
            if (ratio < 16f / 9f) {
                // 该比例已经保证了上下贴边，左右留黑边
                contentHeight = screenHeight;
                contentWidth = (int) (contentHeight * 9.0 / 16);
            } else {
                contentWidth = screenWidth;
                contentHeight = (int) (contentWidth * 16.0 / 9);
            }
        }

        // Centring offsets; integer division drops half a pixel when the leftover is odd.
        int contentTop = (screenHeight - contentHeight) / 2;
        int contentLeft = (screenWidth - contentWidth) / 2;

        Log.v(TAG, "-------------");
        Log.v(TAG, String.format("screenWidth: %d, screenHeight: %d", screenWidth, screenHeight));
        Log.v(TAG, String.format("contentWidth: %d, contentHeight: %d", contentWidth, contentHeight));
        Log.v(TAG, String.format("contentTop: %d, contentLeft: %d", contentTop, contentLeft));

        // The cast requires the button's parent to be a FrameLayout, or a ClassCastException
        // follows.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) _btnExit.getLayoutParams();
        int dp = Tools.dp2px(this, 16);
        lp.leftMargin = contentLeft + dp;
        lp.topMargin = contentTop + dp;

        Log.v(TAG, String.format("leftMargin: %d, topMargin: %d", lp.leftMargin, lp.topMargin));
        _btnExit.setLayoutParams(lp);
    }

    @Override
    public void onBackPressed() {
        openExitDialog();
    }

    /**
     * Builds a new dialog on every call. Yes finishes the activity, and No only dismisses the
     * dialog.
     */
    void openExitDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        builder.setView(view);
        final AlertDialog exitDialog = builder.create();
        // A transparent window background makes only the inflated layout visible.
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnYes = view.findViewById(R.id.button_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnNo = view.findViewById(R.id.button_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
       exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
           @Override
           public void onDismiss(DialogInterface dialog) {
               // 再次设置全屏
               Tools.hideSystemUI(getWindow());
           }
       });
        exitDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the configuration change itself
        // instead of being recreated. Re-arming the listener places the button for the new
        // dimensions.
        if (_fixPosition) {
            listenWebviewLayoutToFixPos();
        }
    }
}
