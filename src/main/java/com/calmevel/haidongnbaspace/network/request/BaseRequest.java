package com.calmevel.haidongnbaspace.network.request;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * An API request: its method and path under the API host (or a whole URL, for the sign-in
 * providers' servers), string params (a null value is not sent) and file parts. GET and DELETE
 * send the params in the query, the others as a form, or as multipart when there are file parts.
 * Serializable with its parts, so it can travel in an Intent.
 */
public abstract class BaseRequest implements Serializable {

    private final String method;
    private final String path;
    private final HashMap<String, String> params = new HashMap<>();
    private final ArrayList<Request> extras = new ArrayList<>();

    protected BaseRequest(String method, String path) {
        this.method = method;
        this.path = path;
    }

    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A part replaces an earlier one of the same name.
     */
    public void addExtra(Request part) {
        for (Iterator<Request> it = extras.iterator(); it.hasNext(); ) {
            if (it.next().name.equals(part.name)) {
                it.remove();
            }
        }
        extras.add(part);
    }

    public okhttp3.Request build(String apiHost, String token) {
        HttpUrl api = HttpUrl.parse(apiHost);
        HttpUrl target = api.resolve(path);
        HttpUrl.Builder url = target.newBuilder();
        RequestBody body = null;
        if (method.equals("GET") || method.equals("DELETE")) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        } else if (extras.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            for (Request part : extras) {
                multipart.addFormDataPart(part.name, part.fileName,
                        RequestBody.create(MediaType.parse(part.contentType), part.bytes));
            }
            body = multipart.build();
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url.build()).method(method, body);
        // The session goes to the API server alone.
        if (token != null && target.host().equals(api.host())) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder.build();
    }

    /**
     * A file part; the body is kept as bytes so that the request stays serializable.
     */
    public static class Request implements Serializable {
        private final String name;
        private final String fileName;
        private final String contentType;
        private final byte[] bytes;

        public Request(String name, String fileName, RequestBody body) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = String.valueOf(body.contentType());
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            this.bytes = buffer.readByteArray();
        }
    }
}
