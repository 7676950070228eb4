/*
 * Downloads files for the script layer. download takes a session id, a URL and a save path, and
 * starts an asynchronous GET on one shared OkHttp client with 10-second connect, read and write
 * timeouts. Later it calls the script function onAsyncDownload with JSON holding that session and
 * a boolean result, so the script can match each result to its request.
 */
package com.nordavex.lib.asyncDownload;

import android.util.Log;

import com.nordavex.lib.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyDownloadMananger {
    private static final String TAG = MyDownloadMananger.class.getName();
    private static MyDownloadMananger instance = null;
    private long HTTP_TIME_OUT = 10; // 10秒钟
    private OkHttpClient okHttpClient = null;

    private MyDownloadMananger(){

        okHttpClient = new OkHttpClient.Builder()
                //设置读和写时间
                .readTimeout(HTTP_TIME_OUT,TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIME_OUT,TimeUnit.SECONDS)
                .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Creates the instance on first call. download reads the instance field directly, so this must
     * be called before any download.
     */
    public static MyDownloadMananger getInstance () {

        if(instance == null){
            instance = new MyDownloadMananger();
        }

        return instance;
    }

    final static String CALLBACK_NAME = "onAsyncDownload";
    /**
     * Wraps the session and result into JSON, for example session 7 with result true, and passes
     * it to the script bridge under CALLBACK_NAME.
     */
    static <T> void callbackResult (int session, T result) {
        Map<String, Object> param = new HashMap<>();
        param.put("session", session);
        param.put("result", result);
        Utils.onNativeCallScript(CALLBACK_NAME, Utils.map2json(param));
    }

    /**
     *
     * @param session   异步请求识别
     * @param url       地址
     * @param savePath  文件保存路径
     */
    public static void download (int session, String url, String savePath) {
        Log.v(TAG, "download: js调用下载文件session:" + session + " url:" + url );
        // Uses the static instance without creating it, so a call before getInstance throws
        // NullPointerException.
        instance.downloadFile(session, url, savePath);
    }

    public void downloadFile(final int session, String url, String savePath) {

        Request request = new Request.Builder()
                .url(url)
                .get()
                .tag(session) //添加标签方便取消
                .build();


        // Enqueued, so this returns at once. The result is true only when the whole body was
        // written and flushed, and false on an error status or a network or write error.
        okHttpClient.newCall(request).enqueue(new FileDownloadCallback(savePath){
            @Override
            public void onFinish(File file) {
                // 子线程回调
                Log.v(TAG, "onFinish: session:" + session);
                // Sends true to the script once the file has been fully written; the path is not
                // sent, since the script already supplied it.
                MyDownloadMananger.callbackResult(session, true);
            }

            @Override
            public void onError(Exception e) {
                Log.v(TAG, "onError: session:" + session);
                MyDownloadMananger.callbackResult(session, false);
            }
        });
    }
}
