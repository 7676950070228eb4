/*
 * OkHttp callback base that streams a successful response body into the file at the path given at
 * construction, then reports through the abstract onFinish or onError. A network failure, a status
 * outside 200-299, or a read or write error all end in onError. Both hooks run on OkHttp's
 * callback thread, not the main thread.
 */
package com.nordavex.lib.asyncDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

abstract class FileDownloadCallback implements Callback {
    private String savePath = "";

    public FileDownloadCallback(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        saveFile(response);
    }

    /**
     * 保存文件
     * @param response
     */
    private void saveFile(Response response) throws IOException {

        InputStream is = null;
        // Copies the body in 2 KB chunks until read returns -1 at the end of the stream.
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        try {
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code());
            is = response.body().byteStream();
            response.body().contentLength();
            // Overwrites any existing file. If the parent directory is missing, FileOutputStream
            // throws and the error goes to onError.
            File file = new File(savePath);
            fos = new FileOutputStream(file);

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            onFinish(file);
        } catch (Exception e) {
            onError(e);
        } finally {
            // Errors while closing are swallowed, so they cannot trigger a second callback after
            // onFinish has run.
            try {
                response.body().close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }

    }

    public abstract void onFinish(File file);

    public abstract void onError(Exception e);
}
