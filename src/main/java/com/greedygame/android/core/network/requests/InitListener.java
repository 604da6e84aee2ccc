/*
 * Receives an init call's answer as text, or Volley's error on failure.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.VolleyError;

public interface InitListener {
    void onSuccess(String response);

    void onError(VolleyError error);
}
