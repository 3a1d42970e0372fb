/*
 * Declares one callback that receives a request's result as text.
 */
package com.app.med.Crickethub;

public interface VolleyCallback {
    void onSuccessResponse(String result);
}
