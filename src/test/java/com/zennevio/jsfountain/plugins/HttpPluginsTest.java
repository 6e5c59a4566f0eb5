/*
 * Runs the upload, download and form-post paths against a local MockWebServer, checking both the
 * request the server recorded and the JSON answer or the file left on disk. Each test enqueues the
 * responses it needs. Shutting the server down in the middle of a test makes the next request
 * fail, and @After shuts it down again at the end.
 */
package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.http.HttpCallback;
import com.zennevio.jsfountain.http.HttpHelper;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(AppTestRunner.class)
public class HttpPluginsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server and response
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadFileSendsMultipartWithHeaderAndFormData() throws Exception {
        Page page = Page.launch();
        File file = new File(FileManager.getRootPath(page.activity) + "/tmp/up.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("{\"id\":7}"));
        // The header object becomes request headers and each formData value a text part; the
        // number 2 is sent as the text "2".
        JSONObject answer = page.call("uploadFile", "{\"url\":\"" + server.url("/up") + "\",\"path\":\"" + file
                + "\",\"name\":\"doc\",\"header\":{\"X-Token\":\"t1\"},\"formData\":{\"kind\":\"report\",\"n\":2}}");
        assertEquals(0, answer.getInt("errCode"));
        // data holds the raw response body as a string, not parsed JSON.
        assertEquals("{\"id\":7}", answer.getString("data"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("t1", request.getHeader("X-Token"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // Each part shows its Content-Length: report is 6 bytes, 2 is 1 and hello upload is 12,
        // with the file part named by name and given the file's own name.
        assertTrue(body, body.contains("name=\"kind\"\r\nContent-Length: 6\r\n\r\nreport\r\n"));
        assertTrue(body, body.contains("name=\"n\"\r\nContent-Length: 1\r\n\r\n2\r\n"));
        assertTrue(body, body.contains("name=\"doc\"; filename=\"up.txt\"\r\nContent-Length: 12\r\n\r\nhello upload\r\n"));
        // Ext.isOpen must report the uploaded file as not open once the call has answered.
        assertFalse(Ext.isOpen(file));
    }

    @Test
    public void postFormSendsEachHeaderOnce() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        Map<String, String> form = Collections.singletonMap("kind", "report");
        new HttpHelper().postForm(server.url("/form").toString(), form, Object.class, new HttpCallback<Object>() {
            @Override
            public void onSuccess(int code, Object data) {
            }

            @Override
            public void onFailed(String error) {
            }
        }, 5, 5, 5, Collections.singletonMap("X-Token", "t3"));
        // A header given once must reach the server exactly once, so values() holds a single t3.
        assertEquals(Collections.singletonList("t3"), server.takeRequest().getHeaders().values("X-Token"));
    }

    @Test
    public void uploadFileSlicesAndReportsErrors() throws Exception {
        Page page = Page.launch();
        File file = new File(FileManager.getRootPath(page.activity) + "/tmp/slice.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        String base = "{\"url\":\"" + server.url("/up") + "\",\"path\":\"" + file + "\",\"name\":\"f\"";
        server.enqueue(new MockResponse().setBody("ok"));
        // start 2 and end 6 over 0123456789 send bytes 2 to 5, that is 2345, so end is exclusive.
        assertEquals(0, page.call("uploadFile", base + ",\"start\":2,\"end\":6}").getInt("errCode"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\r\n\r\n2345\r\n"));
        // end 20 lies past the 10-byte file and is an error; an empty name below is rejected too.
        assertEquals(1, page.call("uploadFile", base + ",\"start\":6,\"end\":20}").getInt("errCode"));
        assertEquals(1, page.call("uploadFile", base.replace("\"name\":\"f\"", "\"name\":\"\"") + "}").getInt("errCode"));
        server.shutdown();
        // With the server shut down the connection fails, and that failure must come back as
        // errCode 1.
        assertEquals(1, page.call("uploadFile", base + "}").getInt("errCode"));
    }

    @Test
    public void downloadFileSavesToTmpWithProgress() throws Exception {
        Page page = Page.launch();
        byte[] content = new byte[10000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // 10000 bytes holding i mod 256 give a body long enough for progress to be reported and
        // for a byte-by-byte content check.
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        JSONObject answer = page.call("downloadFile", "{\"url\":\"" + server.url("/files/report.pdf?v=1")
                + "\",\"header\":{\"X-Token\":\"t2\"},\"timeout\":5000}");
        assertEquals(0, answer.getInt("errCode"));
        assertEquals("t2", server.takeRequest().getHeader("X-Token"));
        File saved = new File(FileManager.getRootPath(page.activity) + "/tmp/report.pdf");
        // The saved name comes from the URL path, so ?v=1 is dropped and the file is
        // tmp/report.pdf under the root path.
        assertEquals(saved.getPath(), answer.getString("path"));
        assertEquals("report.pdf", answer.getJSONObject("tempFile").getString("fileName"));
        assertEquals(10000, answer.getJSONObject("tempFile").getLong("size"));
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(saved.toPath())));
        int last = 0;
        for (JSONObject message : page.messages()) {
            if ("onDownloadProgressUpdate".equals(message.optString("handlerName"))) {
                // Progress values must strictly increase, and the last one must be 100.
                assertTrue(message.getJSONObject("data").getInt("progress") > last);
                last = message.getJSONObject("data").getInt("progress");
            }
        }
        assertEquals(100, last);
        // A URL of one space is rejected.
        assertEquals(1, page.call("downloadFile", "{\"url\":\" \"}").getInt("errCode"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        assertEquals(1, page.call("downloadFile", "{\"url\":\"" + server.url("/files/missing.pdf") + "\"}").getInt("errCode"));
        // A 404 answer fails and must leave no missing.pdf behind.
        assertFalse(new File(saved.getParent(), "missing.pdf").exists());
        server.shutdown();
        assertEquals(1, page.call("downloadFile", "{\"url\":\"" + server.url("/gone.txt") + "\"}").getInt("errCode"));
    }
}
