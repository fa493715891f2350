/*
 * Sends GET requests expecting a JSON object through one Volley queue, created when the class
 * loads from the application context and shared by all callers.
 */
package com.obsazo.live.helper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obsazo.GlobalApplication;

public class TestVolleyHelper {

    private static RequestQueue mRequestQueue = Volley.newRequestQueue(GlobalApplication.getInstance().getApplicationContext());

    public static void addStart(String url, Response.Listener onResponse) {
        // No error listener is passed, so failures never reach the caller; start() runs after each
        // add.
        mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, (String) null, onResponse, null));
        mRequestQueue.start();
    }

}
