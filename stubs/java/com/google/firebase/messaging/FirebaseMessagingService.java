// Stand-in for Firebase Messaging's FirebaseMessagingService; the real package never gets a token or a
// message here. It delivers messages sent to it as intents: action "com.google.firebase.MESSAGING_EVENT",
// the String extras become the RemoteMessage data, and onMessageReceived runs on a worker thread, as in
// the real service; then stopSelf(startId).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private ExecutorService worker;

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Never called in this stub, unlike FCM, which calls it whenever a new token is issued.
     */
    public void onNewToken(String token) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !"com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final RemoteMessage message = new RemoteMessage(intent.getExtras());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
