// Stand-in for Firebase Messaging's FirebaseMessaging; the real package never gets a token here. The
// token is issued once per install (a random UUID kept in the SharedPreferences file "firebase_standin")
// and handed out through a real play-services Task.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            // The real SDK is handed the application by its init provider; this stand-in asks the
            // process for it.
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                instance = new FirebaseMessaging((Context) app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application in this process", e);
            }
        }
        return instance;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        String token;
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences("firebase_standin", Context.MODE_PRIVATE);
            token = prefs.getString("fcmToken", null);
            if (token == null) {
                // Unlike an FCM token, which can rotate, this one changes only when the app's data
                // is cleared.
                token = UUID.randomUUID().toString();
                prefs.edit().putString("fcmToken", token).apply();
            }
        }
        source.setResult(token);
        return source.getTask();
    }
}
