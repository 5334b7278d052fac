package com.zentetro.nettools.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, made from the application context.
 */
public class SingleVolleyRequestQueue {
    private static SingleVolleyRequestQueue instance;
    private final RequestQueue requestQueue;

    private SingleVolleyRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingleVolleyRequestQueue getInstance(Context context) {
        if (instance == null) instance = new SingleVolleyRequestQueue(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Removes a finished listener once the queue has called all of them: a listener that removes
     * itself from inside the queue's loop would break that loop.
     */
    public <T> void removeRequestFinishedListener(RequestQueue.RequestFinishedListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> requestQueue.removeRequestFinishedListener(listener));
    }
}
