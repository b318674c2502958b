package com.evralix.lmsq.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of an ApiHttpClient request, delivered on the UI thread. The body is parsed with Gson into
 * T, read from the subclass's generic superclass, so callers subclass it with a concrete T.
 */
public abstract class ResultCallback<T> {

    final Type type;

    public ResultCallback() {
        // Works for a subclass such as new ResultCallback<AppConfig>() {}; a subclass that leaves
        // T unbound throws ClassCastException here.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(Response response, T result);

    public abstract void onFailure(Call call, Exception e);
}
