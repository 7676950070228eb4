/*
 * Tests MyDownloadMananger.download(session, url, path). Each call is expected to end in one
 * onAsyncDownload script call with the session and a true or false result. The bridge's evalString
 * logs every script under its tag, so the tests poll that log in call order. A success must leave
 * the exact body bytes on disk. An unwritable path, a refused connection and a 404 must each
 * report false, and the refused and 404 cases leave no file behind.
 */
package com.nordavex.lib.asyncDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nordavex.game.AppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadManangerTest {
    /** Waits, at most 15 seconds, for the script call number index the engine is handed, and reads its JSON. */
    static JSONObject awaitScriptCall(int index) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        List<ShadowLog.LogItem> logs;
        // Polls every 20 ms until the log has more than index entries. If the deadline passes
        // first, logs.get below throws and fails the test.
        while ((logs = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")).size() <= index
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        String script = logs.get(index).msg;
        // "onAsyncDownload(" is 16 characters. Cutting it and the final ")" leaves only the JSON
        // argument.
        assertEquals("onAsyncDownload(", script.substring(0, 16));
        return new JSONObject(script.substring(16, script.length() - 1));
    }

    @Test
    public void downloadsForTheScript() throws Exception {
        // Builds the launcher activity first so the download manager is set up as the app would
        // set it up.
        Robolectric.buildActivity(AppActivity.class).setup();
        byte[] body = new byte[5000];
        // A seeded generator gives the same 5000 binary bytes on every run, so a byte-for-byte
        // comparison is meaningful.
        new Random(1).nextBytes(body);
        MockWebServer server = new MockWebServer();
        // Writing through a Buffer sends the raw bytes rather than text.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.start();
        File file = File.createTempFile("download", ".bin");

        MyDownloadMananger.download(7, server.url("/file.bin").toString(), file.getPath());

        JSONObject result = awaitScriptCall(0);
        assertEquals(7, result.getInt("session"));
        assertEquals(true, result.getBoolean("result"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // A body that can't be written is a failure too.
        server.enqueue(new MockResponse().setBody("x"));
        // The target path lies under an existing regular file, so its directories can't be created
        // and writing fails.
        MyDownloadMananger.download(9, server.url("/file.bin").toString(), file.getPath() + "/no/dir");
        // Index 1, because the log keeps the first download's call within this test.
        result = awaitScriptCall(1);
        assertEquals(9, result.getInt("session"));
        assertEquals(false, result.getBoolean("result"));
        server.shutdown();
        file.delete();
    }

    @Test
    public void reportsAFailedDownload() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Binding port 0 picks a free port, and closing it right away leaves a port where the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        // A fresh temporary directory means the file can't already exist, so the exists checks
        // show the download created nothing.
        File file = new File(Files.createTempDirectory("download").toFile(), "file.bin");

        MyDownloadMananger.download(8, "http://127.0.0.1:" + port + "/file.bin", file.getPath());

        JSONObject result = awaitScriptCall(0);
        assertEquals(8, result.getInt("session"));
        assertEquals(false, result.getBoolean("result"));
        assertFalse(file.exists());

        // An error status is a failure, and its page is not saved.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        server.start();
        MyDownloadMananger.download(10, server.url("/file.bin").toString(), file.getPath());
        result = awaitScriptCall(1);
        assertEquals(10, result.getInt("session"));
        assertEquals(false, result.getBoolean("result"));
        assertFalse(file.exists());
        server.shutdown();
    }
}
