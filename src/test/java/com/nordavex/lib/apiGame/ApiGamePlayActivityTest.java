/*
 * Robolectric tests for the game play activity, each launched through start with url and
 * fixPosition extras. They cover the web view setup and full-screen flags, the floating button's
 * place inside a centered 16:9 or 9:16 box, and the confirmation dialog behind back and the
 * button. They also cover the page-facing apiGame interface closing the activity and how links
 * with other schemes leave the app. SizedWebView is applied to every test through @Config, since
 * the button placement depends on real layout sizes.
 */
package com.nordavex.lib.apiGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.nordavex.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApiGamePlayActivityTest.SizedWebView.class)
public class ApiGamePlayActivityTest {
    /**
     * Robolectric's WebView has no engine behind it to measure and place it; this one takes the
     * size and frame its parent gives, as on a device.
     */
    @Implements(WebView.class)
    public static class SizedWebView extends ShadowWebView {
        /**
         * The WebView instance this shadow stands behind, used to set its measured size and frame.
         */
        @RealObject WebView _webview;

        @Implementation
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the size part of each spec whatever its mode, so the view fills what its
            // parent offers. setMeasuredDimension is protected, hence the reflective call.
            ReflectionHelpers.callInstanceMethod(View.class, _webview, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Writes View's position fields directly so later reads of left, top, right and bottom
            // see the laid-out frame. It returns true, reporting a changed frame each time.
            ReflectionHelpers.setField(View.class, _webview, "mLeft", left);
            ReflectionHelpers.setField(View.class, _webview, "mTop", top);
            ReflectionHelpers.setField(View.class, _webview, "mRight", right);
            ReflectionHelpers.setField(View.class, _webview, "mBottom", bottom);
            return true;
        }
    }

    /**
     * A null url leaves the extra out entirely, so the activity sees no url at all rather than an
     * empty one. setup() drives the activity through creation to a resumed, visible state.
     */
    static ActivityController<ApiGamePlayActivity> start(String url, boolean fixPosition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApiGamePlayActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        intent.putExtra("fixPosition", fixPosition);
        return Robolectric.buildActivity(ApiGamePlayActivity.class, intent).setup();
    }

    static View button(ApiGamePlayActivity activity) {
        return activity.findViewById(R.id.floating_button);
    }

    /**
     * Idles the main looper first so posted layout work finishes before the margins are read.
     * Margins are in pixels, and under mdpi 16 dp is 16 px.
     */
    static void assertButtonAt(ApiGamePlayActivity activity, int left, int top) {
        ShadowLooper.idleMainLooper();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button(activity).getLayoutParams();
        assertEquals(View.VISIBLE, button(activity).getVisibility());
        assertEquals(left, lp.leftMargin);
        assertEquals(top, lp.topMargin);
    }

    @Test
    public void loadsTheUrlFullScreen() {
        ApiGamePlayActivity activity = start("https://example.com/game", false).get();
        WebView webview = activity.findViewById(R.id.webview);
        // The layout's web view must be the PlayWebView subclass, not a plain WebView.
        assertTrue(webview instanceof PlayWebView);
        assertEquals("https://example.com/game", shadowOf(webview).getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertTrue(webview.getSettings().getDomStorageEnabled());
        // The window keeps the screen on and the decor view hides the navigation bar while the
        // game runs.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Without a url nothing is loaded, yet the button is still placed and shown at 16,16.
        ApiGamePlayActivity noUrl = start(null, true).get();
        assertNull(shadowOf((WebView) noUrl.findViewById(R.id.webview)).getLastLoadedUrl());
        assertButtonAt(noUrl, 16, 16);
    }

    // 800x400 is wider than 16:9: the box is 711x400, left (800 - 711) / 2 = 44.
    @Test
    @Config(qualifiers = "w800dp-h400dp-land-mdpi")
    public void placesTheButtonInLandscapeAndAfterAConfigurationChange() {
        ActivityController<ApiGamePlayActivity> controller = start("https://example.com/game", true);
        ApiGamePlayActivity activity = controller.get();
        // The button sits 16 px inside the top-left corner of the centered box: 44 + 16 = 60
        // across, 16 down.
        assertButtonAt(activity, 44 + 16, 16);

        // 400x800 is taller than 16:9: the box is 400x711, top (800 - 711) / 2 = 44.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-port");
        // The same activity object is checked afterwards, so the change is expected to reach it
        // without a new instance.
        controller.configurationChange();
        // Right after the change, before the looper runs, the button is hidden. It only becomes
        // visible again once the new position is applied.
        assertEquals(View.GONE, button(activity).getVisibility());
        assertButtonAt(activity, 16, 44 + 16);
    }

    // 400x600 is wider than 9:16: the box is 337x600, left (400 - 337) / 2 = 31.
    @Test
    @Config(qualifiers = "w400dp-h600dp-port-mdpi")
    public void placesTheButtonInPortrait() {
        // Left is 31 + 16 = 47, top stays 16 because the box fills the height.
        assertButtonAt(start("https://example.com/game", true).get(), 31 + 16, 16);
    }

    @Test
    public void leavesOnlyAfterConfirming() {
        ApiGamePlayActivity activity = start("https://example.com/game", false).get();
        // Back does not finish the activity; it opens the confirmation dialog.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View decor = activity.getWindow().getDecorView();
        // Clearing the system UI flags first lets the later check prove that declining re-applies
        // full screen.
        decor.setSystemUiVisibility(0);
        dialog.findViewById(R.id.button_no).performClick();
        // Lets any work posted by the click run before the dialog and flags are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // The floating button opens the same confirmation as back.
        button(activity).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageClosesTheGame() throws Exception {
        ApiGamePlayActivity activity = start("https://example.com/game", false).get();
        // The object the page reaches as apiGame is invoked by reflection, since only its public
        // closeGame method is known here.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("apiGame");
        bridge.getClass().getMethod("closeGame").invoke(bridge);
        // The finish is checked only after idling the main looper, allowing for work posted to the
        // UI thread.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsOtherSchemesToOtherApps() {
        ApiGamePlayActivity activity = start("https://example.com/game", false).get();
        WebView webview = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // false lets the web view load http and https links itself.
        assertFalse(client.shouldOverrideUrlLoading(webview, "http://example.com/a"));
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://example.com/b"));

        // Any other scheme is taken over by the client and sent out as a browsable ACTION_VIEW
        // intent carrying the original URL.
        assertTrue(client.shouldOverrideUrlLoading(webview, "market://details?id=x"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("market://details?id=x", sent.getDataString());

        // Makes startActivity fail when no app resolves the intent, which the client is expected
        // to answer with a toast instead of a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webview, "othergame://open"));
        assertEquals("The application is not installed.", ShadowToast.getTextOfLatestToast());
    }
}
