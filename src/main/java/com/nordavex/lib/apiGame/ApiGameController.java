/*
 * Lazily created singleton that, once given the Cocos2dx activity through init, opens the web game
 * screen on the UI thread and passes the game URL and the close-button fix flag as intent extras.
 */
package com.nordavex.lib.apiGame;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApiGameController {
    static ApiGameController _instance = null;

    public static ApiGameController getInstance () {
        if (_instance == null) {
            _instance = new ApiGameController();
        }
        return _instance;
    }

    Cocos2dxActivity _ctx;
    /**
     * init must run before playGame, because playGame uses the stored activity without a null
     * check.
     */
    public void init (Cocos2dxActivity ctx) {
        _ctx = ctx;
    }

    public void playGame (final String url, final boolean fixPosition) {
        _ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent= new Intent(_ctx, ApiGamePlayActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("fixPosition", fixPosition);
                _ctx.startActivity(intent);
            }
        });
    }
}
