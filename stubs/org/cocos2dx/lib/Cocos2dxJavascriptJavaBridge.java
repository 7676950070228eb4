// Stand-in for the Cocos2d-x engine's Java-to-JS bridge: there is no JS VM here, so the script
// it is handed is logged instead of run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString (String script) {
        Log.i(TAG, script);
    }
}
