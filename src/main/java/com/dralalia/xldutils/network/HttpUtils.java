/*
 * Builds form or multipart POST requests, queues them on a shared OkHttp client, and turns each
 * outcome into one main-thread callback pair through deliver. enqueue maps a transport failure, an
 * unreadable body, a non-2xx status or a body that is not a JSON object to a user-facing error
 * text. A parsed object goes to onResponse.
 */
package com.dralalia.xldutils.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous POSTs whose JSON answers are delivered on the main thread.
 */
public class HttpUtils {
    /**
     * One client is shared by all calls, so they share its connection pool and default timeouts;
     * per-call timeouts use a clone.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    /**
     * Files are sent with a generic binary type, whatever their content.
     */
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /** Callbacks, all on the main thread: onError or onResponse, then always onResult. */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, String errorMessage);

        public abstract void onResponse(T response);

        public abstract void onResult();
    }

    /** A form POST; a null value is sent as "". */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // params must not be null; an empty map sends an empty form body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), value(entry.getValue()));
        }
        enqueue(sClient, new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    public static void postAsyn(String url, Map<String, String> params, ResultCallback<JSONObject> callback,
                                File[] files, String[] fileKeys) throws IOException {
        // A timeout of 0 keeps the shared client's timeouts.
        postAsyn(url, params, callback, files, fileKeys, 0);
    }

    /**
     * A multipart POST: the params as text fields, then files[i] under the field name fileKeys[i];
     * files may be null. A timeout above 0 (seconds) applies to this call only.
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<JSONObject> callback,
                                File[] files, String[] fileKeys, int timeout) throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        int parts = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), value(entry.getValue()));
            parts++;
        }
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Checked before anything is sent: a missing or non-regular file throws
                // FileNotFoundException naming it, and no request is made. fileKeys must be at
                // least as long as files.
                if (files[i] == null || !files[i].isFile()) {
                    throw new FileNotFoundException(String.valueOf(files[i]));
                }
                builder.addFormDataPart(fileKeys[i], files[i].getName(), RequestBody.create(STREAM, files[i]));
                parts++;
            }
        }
        // A multipart body needs at least one part, so with no params and no files the call falls
        // back to an empty form POST.
        if (parts == 0) {
            postAsyn(url, params, callback);
            return;
        }
        OkHttpClient client = sClient;
        if (timeout > 0) {
            // The clone copies the shared client's settings, so only this request gets the new
            // limits. Example: timeout 60 sets the connect, read and write limits to 60 seconds
            // each.
            client = sClient.clone();
            client.setConnectTimeout(timeout, TimeUnit.SECONDS);
            client.setReadTimeout(timeout, TimeUnit.SECONDS);
            client.setWriteTimeout(timeout, TimeUnit.SECONDS);
        }
        enqueue(client, new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }

    private static void enqueue(OkHttpClient client, Request request, final ResultCallback<JSONObject> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A SocketTimeoutException gets the timeout text; any other IOException gets the
                // connection-failure text.
                deliver(callback, request, e instanceof SocketTimeoutException
                        ? "网络连接超时，请稍后重试" : "网络连接失败，请检查网络设置", null);
            }

            @Override
            public void onResponse(Response response) {
                Request request = response.request();
                String body;
                try {
                    // The body is read before the status check, so it is consumed and closed in
                    // both cases.
                    body = response.body().string();
                } catch (IOException e) {
                    deliver(callback, request, "网络连接失败，请检查网络设置", null);
                    return;
                }
                // Example: a 500 answer yields the server-error text with 500 in it.
                if (!response.isSuccessful()) {
                    deliver(callback, request, "服务器异常（" + response.code() + "），请稍后重试", null);
                    return;
                }
                try {
                    // A body that is valid JSON but not an object, such as an array, also ends in
                    // the data-error text.
                    deliver(callback, request, null, new JSONObject(body));
                } catch (JSONException e) {
                    deliver(callback, request, "服务器返回数据异常", null);
                }
            }
        });
    }

    private static void deliver(final ResultCallback<JSONObject> callback, final Request request,
                                final String error, final JSONObject json) {
        // OkHttp runs its callbacks on its own threads; posting to the main looper lets
        // ResultCallback code touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (json != null) {
                        callback.onResponse(json);
                    } else {
                        callback.onError(request, error);
                    }
                } finally {
                    // Runs even if onResponse or onError throws, so work placed in onResult always
                    // happens.
                    callback.onResult();
                }
            }
        });
    }
}
