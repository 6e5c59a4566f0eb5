/*
 * Sends HTTP requests with OkHttp and hands each result back to callbacks on the Android main
 * thread. JSON POST, GET and form POST requests parse their reply into a given class or pass back
 * the raw string. Multipart uploads can send a whole file or a byte range of it. Downloads save
 * the body to disk. Every request runs asynchronously on a client derived from one shared base
 * client, with its own timeouts. Results, errors and progress are posted through the shared
 * main-thread Handler.
 */
package com.zennevio.jsfountain.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.LogUtil;
import com.zennevio.jsfountain.utils.StringUtil;
import com.zennevio.jsfountain.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * HTTP请求工具类
 */
public class HttpHelper {

    /**
     * Base client built once in init; every request derives a per-call client from it with
     * newBuilder, so the derived clients share its connection pool, dispatcher and any
     * interceptor.
     */
    private OkHttpClient okHttpClient;

    private final String TAG = HttpHelper.class.getSimpleName();

    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread and not on
     * OkHttp's worker threads.
     */
    private Handler handler;

    public HttpHelper() {
        init();
    }

    /**
     * The interceptor is added as a network interceptor, so it runs once per network exchange, for
     * example once per redirect hop, and never for a cached response.
     */
    public HttpHelper(Interceptor interceptor) {
        init(interceptor);
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper());
        okHttpClient = new OkHttpClient.Builder().build();
    }

    private void init(Interceptor interceptor) {
        handler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(interceptor);
        okHttpClient = builder.build();
    }


    /**
     * Builds a POST when requestBody is non-null and otherwise leaves OkHttp's default GET;
     * download relies on the null case to fetch. Headers whose key or value is blank are dropped,
     * not sent empty.
     */
    private Request.Builder createRequestBuilder(String url, RequestBody requestBody, Map<String, String> header) {
        Request.Builder builder = new Request.Builder().url(url);
        if (requestBody != null) {
            builder = builder.post(requestBody);
        }
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (!StringUtil.isBlank(entry.getKey()) && !StringUtil.isBlank(entry.getValue())) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    /**
     * 发送GET请求
     *
     * @param url           请求url
     * @param params        请求参数
     * @param header        请求头
     * @param clazz         要解析为实体的类
     * @param connTimeout   连接超时时间(单位:秒)
     * @param readTimeout   读取超时时间(单位:秒)
     * @param writeTimeout  写入超时时间(单位:秒)
     */
    public <T> void get(String url, Map<String, String> params, Class clazz,
                        final HttpCallback<T> callback, long connTimeout, long readTimeout,
                        long writeTimeout, Map<String, String>header) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The url must be an absolute http or https URL, since only those are accepted by
        // HttpUrl.parse; parameters are appended to any query it already has.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // 添加查询参数
        if (params != null) {
            // Entries with a blank key or value are skipped; addQueryParameter percent-encodes the
            // rest, so a value of "a b" goes out as a%20b.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!StringUtil.isBlank(entry.getKey()) && !StringUtil.isBlank(entry.getValue())) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        // 构建最终的 URL
        HttpUrl urlWithParams = urlBuilder.build();

        LogUtil.d(TAG, "get url:" + url);
        LogUtil.d(TAG, "urlWithParams:" + urlWithParams.toString());

        Request.Builder builder = new Request.Builder().url(urlWithParams).get();
        builder = handleHeaders(header, builder);
        Request request = builder.build();
        // The three timeouts are taken in seconds here, unlike the upload and download paths,
        // which use milliseconds.
        handleRequest(gson, request, clazz, callback, connTimeout, readTimeout, writeTimeout);
    }

    /**
     * 处理 header
     *
     * @param header  header map
     * @param builder 请求构造器
     */
    private Request.Builder handleHeaders(Map<String, String> header, Request.Builder builder) {
        // addHeader appends, so a name already present on the builder is sent twice rather than
        // replaced; blank keys or values are skipped as in createRequestBuilder.
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (!StringUtil.isBlank(entry.getKey()) && !StringUtil.isBlank(entry.getValue())) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    /**
     * 发送post application/json请求
     *
     * @param url          请求url
     * @param params       请求参数
     * @param header       请求头
     * @param clazz        要解析为实体的类
     * @param connTimeout  连接超时时间(单位:秒)
     * @param readTimeout  读取超时时间(单位:秒)
     * @param writeTimeout 写入超时时间(单位:秒)
     */
    public <T> void post(final String url, final Object params, Class clazz,
                         final HttpCallback<T> callback, long connTimeout, long readTimeout,
                         long writeTimeout, Map<String, String> header) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Any object Gson can serialize is accepted; a null params serializes to the JSON literal
        // null, which is then sent as the body.
        String jsonData = gson.toJson(params);

        LogUtil.d(TAG, "post url:" + url);
        LogUtil.d(TAG, "params:" + jsonData);

        // The body string is encoded as UTF-8 because of the charset in the media type.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData));
        builder = handleHeaders(header, builder);
        Request request = builder.build();
        handleRequest(gson, request, clazz, callback, connTimeout, readTimeout, writeTimeout);
    }

    /**
     * 发送post multipart/form-data请求
     *
     * @param url          请求url
     * @param partName     文件对应字段名
     * @param fileUri      文件Uri
     * @param header       请求头
     * @param formData     表单数据
     * @param writeTimeout 上传超时时间(毫秒)
     */
    public void upload(Context context, String url, Uri fileUri, String partName, Map<String, String> header,
                       Map<String, String> formData, long writeTimeout, FileCallback callback) {
        // A range of 0 to 0 means the whole file; createPartBody skips its range checks only in
        // that case.
        upload(context, url, fileUri, partName, header, formData, writeTimeout, callback, 0, 0);
    }

    /**
     * 发送post multipart/form-data请求
     *
     * @param url          请求url
     * @param partName     文件对应字段名
     * @param filePath     文件路径
     * @param header       请求头
     * @param formData     表单数据
     * @param writeTimeout 上传超时时间(毫秒)
     */
    public void upload(Context context, String url, String filePath, String partName, Map<String, String> header,
                       Map<String, String> formData, long writeTimeout, FileCallback callback, long leadSize, long lastSize) {
        // The path string is parsed as a Uri and read later through the content resolver, like the
        // Uri overloads.
        Uri fileUri = Uri.parse(filePath);
        upload(context, url, fileUri, partName, header, formData, writeTimeout, callback, leadSize, lastSize);
    }

    /**
     * 发送post multipart/form-data请求
     *
     * @param url          请求url
     * @param partName     文件对应字段名
     * @param filePath     文件路径
     * @param header       请求头
     * @param formData     表单数据
     * @param writeTimeout 上传超时时间(毫秒)
     */
    public void upload(Context context, String url, String filePath, String partName, Map<String, String> header,
                       Map<String, String> formData, long writeTimeout, FileCallback callback) {
        Uri fileUri = Uri.parse(filePath);
        // Delegates to the Uri overload without a range, which in turn fills in 0, 0 for the whole
        // file.
        upload(context, url, fileUri, partName, header, formData, writeTimeout, callback);
    }

    /**
     * 发送post multipart/form-data请求
     *
     * @param url          请求url
     * @param partName     文件对应字段名
     * @param fileUri      文件Uri
     * @param header       请求头
     * @param formData     表单数据
     * @param writeTimeout 上传超时时间(毫秒)
     * @param leadSize     文件分片上传起始位置
     * @param lastSize     文件分片上传终止位置
     */
    public void upload(Context context, String url, Uri fileUri, String partName, Map<String, String> header,
                       Map<String, String> formData, long writeTimeout, FileCallback callback, long leadSize, long lastSize) {

        LogUtil.d(TAG, "upload url:" + url);
        LogUtil.d(TAG, "uri:" + fileUri.toString());
        LogUtil.d(TAG, "name:" + partName);
        LogUtil.d(TAG, "header:" + header);
        LogUtil.d(TAG, "formData:" + formData);
        LogUtil.d(TAG, "timeout:" + writeTimeout);
        LogUtil.d(TAG, "start:" + leadSize);
        LogUtil.d(TAG, "end:" + lastSize);

        // A null body means the byte range was rejected and onError has already been called, so no
        // request is made.
        RequestBody requestBody = createRequestBody(context, fileUri, partName, formData, callback, leadSize, lastSize);
        if (requestBody == null) {
            return;
        }
        // The upload client takes writeTimeout in milliseconds for both the read and the write
        // timeout; the connect timeout keeps the base client's setting.
        Request request = createRequestBuilder(url, requestBody, header).build();

        // Create OkHttpClient with the upload timeouts
        OkHttpClient httpClient = okHttpClient.newBuilder()
                .readTimeout(writeTimeout, TimeUnit.MILLISECONDS)  // 设置读取和写入超时时间
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();

        // Execute the request
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The IOException message is delivered on the main thread; it may itself
                        // be null.
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // Any status code, including 4xx and 5xx, ends in onFinish with the raw body text;
                // "{}" stands in only when there is no body.
                String finishBody = body != null ? body.string() : "{}";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(finishBody);
                    }
                });
            }
        });
    }

    private RequestBody createRequestBody(Context context, Uri fileUri, String partName, Map<String, String> formData, FileCallback callback,
                                          long leadSize, long lastSize) {
        // The FORM type makes the request multipart/form-data with a generated boundary.
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);

        // 添加表单数据
        if (formData != null) {
            for (String key : formData.keySet()) {
                String value = formData.get(key);
                // Only null values are skipped here; an empty string is still sent as a part,
                // unlike the blank checks used for headers and query parameters.
                if (value != null) {
                    requestBodyBuilder.addFormDataPart(key, value);
                }
            }
        }

        // A null part body means createPartBody already reported the range error to the callback.
        RequestBody fileBody = createPartBody(context, fileUri, callback, leadSize, lastSize);
        if (fileBody == null) {
            return null;
        }
        requestBodyBuilder.addFormDataPart(partName, FileUtil.getUriName(context, fileUri), fileBody);
        // Build the request body
        return requestBodyBuilder.build();
    }

    private RequestBody createPartBody(Context context, Uri fileUri, FileCallback callback,
                                       long leadSize, long lastSize) {
        // The total size comes from FileUtil.getUriSize and is the bound the range checks below
        // compare against.
        long contentLength = FileUtil.getUriSize(context, fileUri);
        // 分片上传时校验起始位置、终止位置
        if ((leadSize != 0 || lastSize != 0) && (leadSize >= contentLength || lastSize > contentLength || leadSize >= lastSize)) {
            // The checks run only when a range is given and report the first failing rule, in the
            // order shown. With a 1000-byte file: 1000 to 1200 fails the start check; 200 to 1200
            // fails the end check; 700 to 700 fails the order check. A range such as 800 to 0
            // fails on order because lastSize is 0.
            String error = "文件分片起始位置超出文件总长度";
            if (leadSize >= contentLength) {
                error = "文件分片起始位置超出文件总长度";
            } else if (lastSize > contentLength) {
                error = "文件分片终止位置超出文件总长度";
            } else if (leadSize >= lastSize) {
                error = "文件分片起始位置超出文件分片终止位置";
            }
            // Called directly on the calling thread, not posted through the handler like the other
            // callbacks.
            callback.onError(error);
            return null;
        }
        // 分片上传
        if (leadSize != 0 || lastSize != 0) {
            // lastSize is exclusive. For example, 200 to 700 sends bytes 200 through 699, so
            // contentLength becomes 500.
            contentLength = lastSize - leadSize;
        }
        // Captured in a final local so the anonymous body can return it as its declared length.
        long finalContentLength = contentLength;
        return new RequestBody() {

            @Override
            public long contentLength() {
                return finalContentLength; // Return the length of the uploaded part
            }

            @Override
            public MediaType contentType() {
                // With a null type, MultipartBody writes no Content-Type line for this part.
                return null; // No specific MediaType for binary files
            }

            // A fresh stream is opened on every call, so OkHttp can write the body again, for
            // example on a retry, from the same start offset.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The file's streams are closed once the part is written, whether or not that
                // succeeded.
                try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
                     Source source = Okio.source(inputStream);
                     BufferedSource bufferedSource = Okio.buffer(source)) {
                    // Advances to the range start; skip throws EOFException if the stream ends
                    // before leadSize bytes.
                    bufferedSource.skip(leadSize);
                    long totalSize = contentLength();
                    long sum = 0;
                    Buffer buffer = new Buffer();
                    long readCount;

                    // Each read takes at most 2048 bytes and never more than what remains, so
                    // exactly totalSize bytes go out unless the stream ends first. If totalSize is
                    // 0 the loop never runs, so there is no division by zero below.
                    while (sum < totalSize && (readCount = bufferedSource.read(buffer, Math.min(2048, totalSize - sum))) != -1) {
                        sink.write(buffer, readCount); // Write the data to the sink
                        // Update the total transmitted bytes
                        sum += readCount;
                        long finalSum = sum;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Percent of this part, truncated. For example, a 5000-byte part
                                // read in full 2048-byte chunks reports 40, 81, then 100.
                                callback.onProgress((int) (finalSum * 1.0f / totalSize * 100));
                            }
                        });
                    }
                } catch (Exception e) {
                    // Rethrown, so OkHttp fails the call and the cause reaches the callback's onError.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
            }
        };
    }

    /**
     * 发送post multipart/form-data请求
     *
     * @param url          请求url
     * @param form         form表单
     * @param clazz        要解析为实体的类
     * @param connTimeout  连接超时时间(单位:秒)
     * @param readTimeout  读取超时时间(单位:秒)
     * @param writeTimeout 写入超时时间(单位:秒)
     */
    public <T> void postForm(String url, Map<String, String> form, Class clazz, final HttpCallback<T> callback,
                             long connTimeout, long readTimeout, long writeTimeout, Map<String, String> header) {
        // Uses second-based timeouts and parses the reply into clazz like the JSON and GET
        // variants.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        LogUtil.d(TAG, "post url:" + url);
        // OkHttp's MultipartBody.Builder.build throws IllegalStateException when no part was
        // added, so a null, empty or all-null form throws here on the calling thread.
        RequestBody requestBody = createRequestBody(form);
        if (requestBody == null) {
            return;
        }
        Request request = createRequestBuilder(url, requestBody, header).build();
        handleRequest(gson, request, clazz, callback, connTimeout, readTimeout, writeTimeout);
    }

    /**
     * 根据form表单创建RequestBody
     *
     * @param form form表单
     * @return multipart/form-data请求体
     */
    private RequestBody createRequestBody(Map<String, String> form) {
        // 使用MultipartBody.Builder创建表单请求体
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        if (form != null) {
            for (String key : form.keySet()) {
                String value = form.get(key);
                if (value != null) {
                    formBuilder.addFormDataPart(key, value);
                }
            }
        }
        return formBuilder.build();
    }

    private <T> void handleRequest(Gson gson, Request request, Class clazz, final HttpCallback<T> callback,
                                   long connTimeout, long readTimeout, long writeTimeout) {
        // Each timeout argument is in seconds and overrides the base client's value for this call
        // only.
        OkHttpClient httpClient = okHttpClient.newBuilder()
                .connectTimeout(connTimeout, TimeUnit.SECONDS)  // 设置连接超时时间
                .readTimeout(readTimeout, TimeUnit.SECONDS)  // 设置读取和写入超时时间
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> {
                    // Network failures, timeouts and cancellation all arrive here as an
                    // IOException and are reported through onFailed.
                    callback.onFailed(e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // body.string() reads the whole body and closes it, so the response is consumed
                // before the callbacks run.
                String responseString = body == null ? "" : body.string();
                LogUtil.d(TAG, "responseCode:" + response.code());
                LogUtil.d(TAG, "response:" + responseString);
                // Only a non-empty body beginning with { is parsed, so a JSON array or a body with
                // leading whitespace is reported as a format error. Any status code can succeed if
                // its body is a JSON object.
                if (!StringUtil.isEmpty(responseString) && responseString.startsWith("{")) {
                    // The result is typed only by the raw Class passed in.
                    @SuppressWarnings("unchecked")
                    T obj = (T) gson.fromJson(responseString, clazz);
                    handler.post(() -> {
                        // Parsing happens on the OkHttp thread; only delivery of the parsed object
                        // and the status code moves to the main thread.
                        callback.onSuccess(response.code(), obj);
                    });
                } else {
                    handler.post(() -> {
                        callback.onFailed("response格式错误");
                    });
                }
            }
        });
    }

    /**
     * Raw-string variant: every received response, whatever its status or body, goes to onSuccess
     * unparsed; only transport failures reach onFailed.
     */
    private void handleRequest(Request request, HttpCallback<String> callback,
                               long connTimeout, long readTimeout, long writeTimeout) {
        OkHttpClient httpClient = okHttpClient.newBuilder()
                .connectTimeout(connTimeout, TimeUnit.SECONDS)  // 设置连接超时时间
                .readTimeout(readTimeout, TimeUnit.SECONDS)  // 设置读取和写入超时时间
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> {
                    callback.onFailed(e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String responseString = body == null ? "" : body.string();
                LogUtil.d(TAG, "responseCode:" + response.code());
                LogUtil.d(TAG, "response:" + responseString);
                handler.post(() -> {
                    // An absent body arrives as an empty string, not null.
                    callback.onSuccess(response.code(), responseString);
                });
            }
        });
    }

    /**
     * 发送post application/json请求
     *
     * @param url          请求url
     * @param params       请求参数
     * @param header       请求headers
     * @param connTimeout  连接超时时间(单位:秒)
     * @param readTimeout  读取超时时间(单位:秒)
     * @param writeTimeout 写入超时时间(单位:秒)
     */
    public void post(final String url, final Object params, final HttpCallback<String> callback,
                     long connTimeout, long readTimeout, long writeTimeout, Map<String, String> header) {
        // Same body building as the parsing post variant, but the reply is handed back as raw
        // text.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonData = gson.toJson(params);

        LogUtil.d(TAG, "post url:" + url);
        LogUtil.d(TAG, "params:" + jsonData);


        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData));
        builder = handleHeaders(header, builder);
        Request request = builder.build();
        handleRequest(request, callback, connTimeout, readTimeout, writeTimeout);
    }

    /**
     * 发送GET请求
     *
     * @param url           请求url
     * @param params        请求参数
     * @param header        请求头
     * @param connTimeout   连接超时时间(单位:秒)
     * @param readTimeout   读取超时时间(单位:秒)
     * @param writeTimeout  写入超时时间(单位:秒)
     */
    public void get(String url, Map<String, String> params,
                    final HttpCallback<String> callback, long connTimeout, long readTimeout,
                    long writeTimeout, Map<String, String> header) {
        // Builds the query string exactly as the parsing GET does, then hands the raw reply back
        // through the string handleRequest.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // 添加查询参数
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!StringUtil.isBlank(entry.getKey()) && !StringUtil.isBlank(entry.getValue())) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        // 构建最终的 URL
        HttpUrl urlWithParams = urlBuilder.build();

        LogUtil.d(TAG, "get url:" + url);
        LogUtil.d(TAG, "urlWithParams:" + urlWithParams.toString());

        Request.Builder builder = new Request.Builder().url(urlWithParams).get();
        builder = handleHeaders(header, builder);
        Request request = builder.build();
        handleRequest(request, callback, connTimeout, readTimeout, writeTimeout);
    }

    /**
     * 下载文件
     *
     * @param url      下载目标
     * @param path     保存文件路径
     * @param name     保存文件名
     * @param header   请求头
     * @param timeout  超时时间(毫秒)
     * @param callback 回调对象
     */
    public void download(String url, String path, String name, Map<String, String> header, long timeout, FileCallback callback) {
        // The request is a GET because createRequestBuilder gets a null body; timeout is applied
        // in milliseconds to reading and writing, and the connect timeout stays at the base
        // client's value.
        LogUtil.d(TAG, "download url:" + url);
        LogUtil.d(TAG, "path:" + path);
        LogUtil.d(TAG, "name:" + name);
        LogUtil.d(TAG, "header:" + header);
        LogUtil.d(TAG, "timeout:" + timeout);
        // 创建 Request 对象
        Request request = createRequestBuilder(url, null, header).build();
        // Create OkHttpClient with the download timeouts
        OkHttpClient httpClient = okHttpClient.newBuilder()
                .readTimeout(timeout, TimeUnit.MILLISECONDS)  // 设置读取和写入超时时间
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        // 异步执行请求
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Called directly on the OkHttp worker thread, not posted to the main thread like
                // the other outcomes.
                if (response.body() == null) {
                    callback.onError("body为空");
                    return;
                }
                // An error status such as 404 or 500 saves nothing and fails the download.
                if (!response.isSuccessful()) {
                    String error = "下载失败：" + response.code();
                    // The unread body is closed before returning so the connection is released.
                    response.close();
                    handler.post(() -> callback.onError(error));
                    return;
                }
                String fileName = name;
                if (StringUtil.isEmpty(fileName)) {
                    // An empty name is resolved from the response headers, then the URL, then the
                    // current time; see autoFileName.
                    fileName = autoFileName(response, url);
                }
                // Runs on the OkHttp thread; contentLength is -1 when the server declares no
                // length, which turns off progress reports.
                File file = saveFile(response.body().byteStream(), response.body().contentLength(), path, fileName, callback);
                if (file == null) {
                    // A null file means saveFile already posted onError, so nothing more is
                    // reported.
                    return;
                }
                final String finalFileName = fileName;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the file name, not the full path; the caller already knows the
                        // directory.
                        callback.onFinish(finalFileName);
                    }
                });
            }
        });
    }

    /**
     * 将输入流保存到文件
     *
     * @param inputStream 读取流
     * @param dir         保存文件夹路径
     * @param name        保存文件名
     */
    protected File saveFile(InputStream inputStream, long contentLength, String dir, String name, FileCallback fileCallback) {
        // Missing parent directories are created, and an existing file of the same name is
        // truncated and overwritten.
        FileOutputStream fos = null;
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(dirFile, name);
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[2048];
            int length;
            long total = 0;
            // Copies in 2048-byte chunks until the stream reports end of data.
            while ((length = inputStream.read(buffer)) != -1) {
                total += length;
                fos.write(buffer, 0, length);
                long finalTotal = total;
                // Without a declared length (-1) no percentage can be given, so none is sent.
                if (contentLength > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, with a 10000-byte body the first chunk reports 20 and
                            // the last reports 100.
                            fileCallback.onProgress((int) (finalTotal * 1.0f / contentLength * 100));
                        }
                    });
                }
            }
            fos.flush();
            return file;
        } catch (Exception e) {
            String error = e.getMessage();
            // Any failure while creating the directory, opening the file or copying leads to
            // onError on the main thread and a null return.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fileCallback.onError(error);
                }
            });
        } finally {
            try {
                // Closing the input stream also closes the response body it came from; the streams
                // are closed whether or not the copy succeeded.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 自动判断文件名
     */
    private String autoFileName(Response response, String url) {
        // 优先从 Content-Disposition 头获取文件名
        String fileName = lastPathSegment(getContentDispositionFileName(response));
        // 如果没有，则从 URL 获取文件名
        if (StringUtil.isBlank(fileName)) {
            fileName = lastPathSegment(getUrlFileName(url));
        }

        // 如果还是没有文件名，则使用当前时间命名
        if (StringUtil.isBlank(fileName)) {
            // Used only when neither the header nor the URL yields a name; this value is not
            // passed through lastPathSegment.
            fileName = TimeUtil.getCurrent(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()));
        }
        return fileName;
    }

    // 只保留文件名中的最后一段路径
    private String lastPathSegment(String fileName) {
        // A null name becomes empty so the caller's blank check moves on to the next source.
        if (fileName == null) {
            return "";
        }
        // Keeps what follows the last / or \, whichever comes later; with neither present both
        // indexes are -1 and the whole string is kept. For example, "a/b\c.txt" becomes "c.txt"
        // and "dir/" becomes "".
        String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        // "." and ".." are rejected as names so the caller falls back to the next source.
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    // 从 Content-Disposition 头获取文件名
    private String getContentDispositionFileName(Response response) {
        // Only the plain filename= parameter is matched; a filename*= parameter does not contain
        // that exact text.
        String contentDisposition = response.header("Content-Disposition");
        if (!StringUtil.isBlank(contentDisposition)) {
            // Takes everything after the last filename=. For example, attachment;
            // filename="report.pdf" yields "report.pdf" with its quotes.
            String[] split = contentDisposition.split("filename=");
            if (split.length > 1) {
                String fileName = split[split.length - 1];
                if ((fileName.startsWith("\"") && fileName.endsWith("\"")) ||
                        (fileName.startsWith("'") && fileName.endsWith("'"))) {
                    // Strips a matching pair of double or single quotes, so "report.pdf" becomes
                    // report.pdf.
                    fileName = fileName.substring(1, fileName.length() - 1);
                }
                return fileName;
            }
        }
        return "";
    }

    // 从 URL 获取文件名
    private String getUrlFileName(String url) {
        // The query and fragment are not part of the name.
        String[] split = url.split("[?#]")[0].split("/");
        if (split.length > 1) {
            return split[split.length - 1];
        }
        return "";
    }
}
