/*
 * Holds one Volley RequestQueue that both ad views share; it is created from the first caller's
 * context and returned unchanged on every later call.
 */
package com.lw.internalmarkiting;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

class getRequest {
    static RequestQueue queue;

    static RequestQueue getRequest(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
            return queue;
        } else
            return queue;

    }

}
