/*
 * Sends GET requests through one OkHttp client, parses the JSON body with Gson into the callback's
 * type, and posts either the result or the failure to the main thread. init must run before get,
 * because the client and handler stay null until then. A non-2xx status and a body that parses to
 * null are turned into IOExceptions, so they take the same failure path as network errors.
 */
package com.evralix.lmsq.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The shared OkHttp client; answers are parsed with Gson and handed to the callback on the UI thread.
 */
public class ApiHttpClient {

    private static OkHttpClient client;
    private static Handler handler;
    private static final Gson gson = new Gson();

    /**
     * Creates the client with 15 s connect and read timeouts, and the Handler bound to the main
     * looper.
     */
    public static void init() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        handler = new Handler(Looper.getMainLooper());
    }

    static <T> void get(HttpUrl url, final ResultCallback<T> callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(call, e, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body and closes it; callback.type is the T captured
                    // by the ResultCallback subclass.
                    final T result = gson.fromJson(response.body().string(), callback.type);
                    // Gson gives null for an empty body, so an empty answer is reported as a
                    // failure.
                    if (result == null) {
                        throw new IOException("empty body");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response, result);
                        }
                    });
                } catch (Exception e) {
                    // Releases the response when the body was not consumed, as on a non-success
                    // status.
                    response.close();
                    deliverFailure(call, e, callback);
                }
            }
        });
    }

    /**
     * Failures are posted to the main thread too, so both callback methods run on the UI thread.
     */
    private static <T> void deliverFailure(final Call call, final Exception e, final ResultCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(call, e);
            }
        });
    }
}
