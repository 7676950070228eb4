/*
 * Launcher activity: after the engine activity's own creation it initializes the game API
 * controller with itself and obtains the download manager instance. The download tests build this
 * activity before calling download, so they rely on this setup.
 */
package com.nordavex.game;

import android.os.Bundle;

import com.nordavex.lib.apiGame.ApiGameController;
import com.nordavex.lib.asyncDownload.MyDownloadMananger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiGameController.getInstance().init(this);
        MyDownloadMananger.getInstance();
    }
}
