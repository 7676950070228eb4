/*
 * Helpers that turn a map into JSON text and hand a call such as
 * onAsyncDownload({"session":7,"result":true}) to the engine's JavaScript.
 */
package com.nordavex.lib.utils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import java.util.Map;

public class Utils {
    public static String map2json (Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Runs function(json) in the engine's JS.
     */
    public static void onNativeCallScript (String function, String json) {
        // The JSON is pasted in as the argument text, so it must already be a valid script
        // expression.
        Cocos2dxJavascriptJavaBridge.evalString(function + "(" + json + ")");
    }
}
