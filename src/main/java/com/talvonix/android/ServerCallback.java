/*
 * Receives the status code and the parsed JSON reply of a server request.
 */
package com.talvonix.android;

import org.json.JSONObject;

public interface ServerCallback {
    void onResponse(int statusCode, JSONObject response);
}
