// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid is not served here).
// Only what the SDK calls: getInstance() and getToken(), one random token for this install.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Unlike Firebase, which can give null before a token exists, getToken here never does.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
