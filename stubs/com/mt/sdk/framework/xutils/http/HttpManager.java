/* Stand-in for the maker's framework (outside code): form POST over HttpURLConnection. */
package com.mt.sdk.framework.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.framework.xutils.http.annotation.HttpResponse;
import com.mt.sdk.framework.xutils.http.app.ParamsBuilder;
import com.mt.sdk.framework.xutils.http.app.ResponseParser;
import com.mt.sdk.framework.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request as an application/x-www-form-urlencoded POST on one background thread and
 * reports the outcome to the callback on the main thread.
 */
public class HttpManager {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Requests run one at a time on this single daemon thread, unlike xUtils, whose HTTP tasks run
     * on a pool of several threads, so here a slow request holds back every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "framework-http");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The URL comes from the params class's {@code @HttpRequest}; the result type is the
     * callback's CommonCallback type argument. If that type carries {@code @HttpResponse}, its
     * parser makes the result; otherwise the body text is the result.
     */
    public <T> void post(final RequestParams params, final Callback.CommonCallback<T> callback) {
        final String url;
        final Map<String, String> form;
        try {
            url = buildUrl(params);
            form = collectFields(params);
        } catch (Throwable e) {
            deliver(callback, null, e);
            return;
        }
        executor.execute(() -> {
            Object result = null;
            Throwable error = null;
            try {
                result = execute(url, form, callback);
            } catch (Throwable e) {
                error = e;
            }
            deliver(callback, result, error);
        });
    }

    private static String buildUrl(RequestParams params) throws Exception {
        if (params == null) {
            throw new IllegalArgumentException("params is null");
        }
        HttpRequest httpRequest = null;
        for (Class<?> c = params.getClass(); c != null && httpRequest == null; c = c.getSuperclass()) {
            httpRequest = c.getAnnotation(HttpRequest.class);
        }
        if (httpRequest == null) {
            throw new IllegalArgumentException("No @HttpRequest on " + params.getClass().getName());
        }
        ParamsBuilder builder = httpRequest.builder().getDeclaredConstructor().newInstance();
        return builder.buildUri(params, httpRequest);
    }

    /**
     * Non-null, non-static fields of the params class and its superclasses below RequestParams,
     * superclass fields first.
     */
    private static Map<String, String> collectFields(RequestParams params) throws IllegalAccessException {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = params.getClass(); c != null && c != RequestParams.class && c != Object.class;
                c = c.getSuperclass()) {
            classes.add(0, c);
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(params);
                if (value != null) {
                    form.put(field.getName(), String.valueOf(value));
                }
            }
        }
        return form;
    }

    private static Object execute(String url, Map<String, String> form, Callback.CommonCallback<?> callback)
            throws Throwable {
        byte[] body = encodeForm(form).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code;
        String text;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP response code " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                text = readText(in);
            }
        } finally {
            connection.disconnect();
        }

        Type resultType = findResultType(callback.getClass());
        Class<?> resultClass = rawClass(resultType);
        HttpResponse httpResponse = resultClass == null ? null : resultClass.getAnnotation(HttpResponse.class);
        if (httpResponse == null) {
            return text;
        }
        ResponseParser parser = httpResponse.parser().getDeclaredConstructor().newInstance();
        parser.checkResponse(new UriRequest(url, code));
        return parser.parse(resultType, resultClass, text);
    }

    private static String encodeForm(Map<String, String> form) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The type argument given to CommonCallback by the callback's class or a superclass, or null
     * when the callback is raw or leaves it as a type variable.
     */
    private static Type findResultType(Class<?> callbackClass) {
        for (Class<?> c = callbackClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == Callback.CommonCallback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            return raw instanceof Class ? (Class<?>) raw : null;
        }
        return null;
    }

    /**
     * On the main thread: onSuccess or onError(ex, false), then always onFinished.
     */
    @SuppressWarnings("unchecked")
    private <T> void deliver(final Callback.CommonCallback<T> callback, final Object result, final Throwable error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (error != null) {
                    callback.onError(error, false);
                } else {
                    // A throw from onSuccess is not turned into onError(ex, true) as xUtils does;
                    // this stub still runs onFinished and then lets the exception leave the
                    // main-thread message.
                    callback.onSuccess((T) result);
                }
            } finally {
                callback.onFinished();
            }
        });
    }
}
