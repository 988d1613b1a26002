/*
 * Shares one lazily created OkHttpClient and sends POST requests on it asynchronously. postAsync
 * builds a request from the url and the body and enqueues it. OkHttp calls the callback on its own
 * worker thread, not on the caller's thread.
 */
package com.ixvetor.dianguanjiaphone.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

/**
 * 网络访问
 */
public class HttpUtils {

    /**
     * Ready-made media type that callers can use when building a RequestBody for postAsync.
     */
    public static final MediaType MARKDOWN_TYPE = MediaType
            .parse("text/x-markdown; charset=utf-8");

    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static void postAsync(String url ,RequestBody body,Callback responseCallback){
        Request request=new Request.Builder().url(url).post(body).build();
        getClient().newCall(request).enqueue(responseCallback);
    }

}
