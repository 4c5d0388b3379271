/*
 * The Builder fills one RequestLogic with a task id, request and listener. All three must be set
 * before execute, which hands perform to the cached worker pool. perform reads the response class
 * from the listener's subclass and attaches the saved session token. It calls the API host
 * synchronously on that worker and returns a filled object on each path, which dispatch then
 * delivers.
 */
package com.calmevel.haidongnbaspace.network.handler;

import com.calmevel.haidongnbaspace.network.NetworkConstants;
import com.calmevel.haidongnbaspace.network.koalahttp.ExecuteHelper;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.koalahttp.OkHttpUtils;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;
import com.calmevel.haidongnbaspace.network.response.BaseResponse;
import com.calmevel.haidongnbaspace.network.response.model.Token;
import com.calmevel.haidongnbaspace.utils.Logger;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

/**
 * Runs one request on a background thread and hands the listener a response of the class its
 * type argument names, on every outcome: respCode 0 on success, the HTTP status on an error
 * answer (respError.code from its body), -1 when no answer came and -2 when the body did not
 * parse. The task id only tags the log.
 */
public class RequestLogic<T extends BaseResponse> {

    private String taskId;
    private BaseRequest request;
    private KoalaTaskListener<T> listener;

    public void execute() {
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                listener.dispatch(perform());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T perform() {
        // Needs a listener whose direct superclass names a concrete T, e.g. new
        // KoalaTaskListener<WBAccessInfoResponse>() {...}; otherwise one of these casts throws.
        Class<T> cls = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        T result;
        try {
            Token token = PreferencesStore.getInstance().getSession();
            Response response = OkHttpUtils.getInstance().getClient().newCall(request.build(
                    NetworkConstants.getInstance().getApiHost(), token == null ? null : token.token)).execute();
            // Read once as a string, because both the success parse and the error parse below use
            // it.
            String body = response.body().string();
            // A successful status whose body Gson can't parse yields null, which becomes -2 below;
            // an error status is not parsed as T.
            result = response.isSuccessful() ? KoalaGson.fromJson(cls, body) : null;
            if (result != null) {
                result.respCode = 0;
            } else {
                result = newInstance(cls);
                // Example: a 404 gives respCode 404; a 200 with a malformed body gives -2.
                result.respCode = response.isSuccessful() ? -2 : response.code();
                Error error = KoalaGson.fromJson(Error.class, body);
                if (error != null) {
                    result.respError = error;
                }
            }
            result.headers = response.headers();
        } catch (IOException e) {
            Logger.i(taskId, e.toString());
            result = newInstance(cls);
            result.respCode = -1;
        }
        // Set on every path; permissionFilter runs last, once respCode and headers are in place.
        result.baseRequest = request;
        result.permissionFilter();
        return result;
    }

    private T newInstance(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (ReflectiveOperationException e) {
            // A response class without an accessible no-arg constructor fails here, on the worker
            // thread.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder<T extends BaseResponse> {
        /**
         * Each Builder owns one RequestLogic, and build returns that same object.
         */
        private final RequestLogic<T> logic = new RequestLogic<>();

        public Builder<T> setTaskId(String taskId) {
            logic.taskId = taskId;
            return this;
        }

        public Builder<T> setRequest(BaseRequest request) {
            logic.request = request;
            return this;
        }

        public Builder<T> setListener(KoalaTaskListener<T> listener) {
            logic.listener = listener;
            return this;
        }

        public RequestLogic<T> build() {
            return logic;
        }
    }
}
