/*
 * Builds and runs synchronous OkHttp requests on one client shared by every instance. getResponse
 * turns a URL, a type string, headers and a payload into either a GET with query parameters or a
 * POST with a JSON or form body, gzipped when the headers ask for it. executeHttpRequest calls it
 * and reduces the response to its body bytes. The call most recently started is kept in a volatile
 * field, so disconnect, called from another thread, can cancel the request in flight.
 */
package com.bramezo.sdk.net.http;

import com.alibaba.fastjson.JSON;
import com.bramezo.sdk.constants.InfoType;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * OkHttp 上的请求工具，每个任务一个实例，disconnect 取消它正在进行的请求。
 */
public class HttpHelper {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * All instances share this client and its connection pool; it connects within 15 s and reads
     * or writes within 30 s.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private volatile Call mCall;

    /**
     * @return 2xx 返回的内容，其他状态返回 null
     */
    public byte[] executeHttpRequest(String url, String type, Map<String, Object> header, Object data,
                                     boolean isForm) throws IOException {
        Response response = getResponse(url, type, header, data, isForm);
        try {
            // The body is read fully before close. A non-2xx body is discarded and null returned,
            // while a network failure throws IOException instead.
            return response.isSuccessful() ? response.body().bytes() : null;
        } finally {
            response.close();
        }
    }

    /**
     * GET 把 data（Map）的键值放进 query；POST 以 JSON 发送 data，isForm 时以表单发送。
     * 头里有 Content-Encoding: gzip 时请求体先 gzip 压缩。
     */
    public Response getResponse(String url, String type, Map<String, Object> headers, Object data,
                                boolean isForm) throws IOException {
        Request.Builder builder = new Request.Builder();
        boolean gzip = false;
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                // Header entries with null values are skipped, not sent as text.
                if (entry.getValue() == null) continue;
                String value = entry.getValue().toString();
                builder.header(entry.getKey(), value);
                // The Content-Encoding header is still sent as given; this flag only decides
                // whether the body is compressed to match it.
                gzip |= "Content-Encoding".equalsIgnoreCase(entry.getKey()) && "gzip".equalsIgnoreCase(value);
            }
        }
        // Any type other than the GET_REQUEST name, null included, is sent as a POST.
        if (InfoType.GET_REQUEST.toString().equals(type)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    // String.valueOf turns null keys or values into the text null; for GET, data
                    // that is not a Map adds no parameters.
                    urlBuilder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            builder.url(urlBuilder.build()).get();
        } else {
            RequestBody body;
            if (isForm) {
                FormBody.Builder form = new FormBody.Builder();
                if (data instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                        form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
                body = form.build();
            } else {
                // Null data sends an empty body with the JSON content type; otherwise fastjson
                // serialises data, so a map {a=1} becomes {"a":1}.
                body = RequestBody.create(JSON_TYPE, data == null ? "" : JSON.toJSONString(data));
            }
            if (gzip) {
                Buffer buffer = new Buffer();
                // The body is written through a gzip sink into memory, and close flushes the gzip
                // trailer, so it must come before readByteString.
                BufferedSink sink = Okio.buffer(new GzipSink(buffer));
                body.writeTo(sink);
                sink.close();
                // The compressed bytes keep the original body's content type.
                body = RequestBody.create(body.contentType(), buffer.readByteString());
            }
            builder.url(url).post(body);
        }
        Call call = CLIENT.newCall(builder.build());
        // The call is stored before execute, so disconnect can cancel it while it blocks, and a
        // cancelled call makes execute throw IOException.
        mCall = call;
        return call.execute();
    }

    /**
     * 取消正在进行的请求
     */
    public void disconnect() {
        Call call = mCall;
        if (call != null) call.cancel();
    }
}
