/*
 * Lazily builds one queue on the first call and returns the same instance to every later caller.
 * The context matters only on that first call, and its application context is used. getInstance is
 * synchronized so that two first callers cannot create two queues.
 */
package util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class RequestSingleton {
    private static RequestSingleton instance;
    private final RequestQueue queue;

    private RequestSingleton(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestSingleton getInstance(Context context) {
        if (instance == null) instance = new RequestSingleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        queue.add(request);
    }
}
