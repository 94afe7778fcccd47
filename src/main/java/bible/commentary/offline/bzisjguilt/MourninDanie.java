/*
 * Runs a foreground service whose persistent notification has six buttons, each sending DeparQueen
 * an intent whose action names a screen. Tapping the notification body opens GlorifDoubtl.
 * onCreate and onStartCommand both call startForegroundNotification, which is guarded by
 * foregroundStarted so the notification is posted once per service instance. The service records
 * its running state through AppHelper: it marks itself running after each setup attempt and not
 * running on destroy or task removal. Each setup also stops PossesHarvest.
 */
package bible.commentary.offline.bzisjguilt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.R;

public class MourninDanie extends Service {
    public String channelId;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Stays false if startForeground throws, so the next onStartCommand retries the whole setup.
     */
    private boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);


    }

    private void startForegroundNotification(Context c) {
        if (foregroundStarted) {
            return;
        }

        // create channel id
        channelId = getPackageName() + ".toolbarService";

        // create channel for new api
        createNotificationChannel();

        int layout;
        Intent activityIntent = new Intent(c, GlorifDoubtl.class);

        // All six intents target the same service and differ only in the action set below.
        Intent favoritesIntent = new Intent(this, DeparQueen.class);
        Intent bibleIntent = new Intent(this, DeparQueen.class);
        Intent notesIntent = new Intent(this, DeparQueen.class);
        Intent settingsIntent = new Intent(this, DeparQueen.class);
        Intent dailyIntent = new Intent(this, DeparQueen.class);
        Intent randomIntent = new Intent(this, DeparQueen.class);

        int flag;

        // api level 31 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            layout = R.layout.syria_become;
            // From Android S on, every PendingIntent must declare mutability. UPDATE_CURRENT
            // refreshes the extras of a matching PendingIntent that already exists.
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // below api 31
        else {
            layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.ozceq_house : R.layout.heavens_another;
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        RemoteViews notificationLayout = new RemoteViews(c.getPackageName(), layout);

        bibleIntent.setAction("Bible");
        favoritesIntent.setAction("Favorites");
        notesIntent.setAction("Notes");
        dailyIntent.setAction("Daily");
        randomIntent.setAction("Random");
        settingsIntent.setAction("Settings");

        // Request codes 0 to 5 go with the six buttons. Because the actions differ as well, each
        // click resolves to its own PendingIntent, and updating one never rewrites another.
        notificationLayout.setOnClickPendingIntent(R.id.uwithhDay,
                PendingIntent.getService(this, 0, bibleIntent, flag));

        notificationLayout.setOnClickPendingIntent(R.id.iarmyJudahs,
                PendingIntent.getService(this, 1, favoritesIntent, flag));

        notificationLayout.setOnClickPendingIntent(R.id.trootedTobiah,
                PendingIntent.getService(this, 2, notesIntent, flag));

        notificationLayout.setOnClickPendingIntent(R.id.cuoqwyRabbat,
                PendingIntent.getService(this, 3, dailyIntent, flag));

        notificationLayout.setOnClickPendingIntent(R.id.hkxsrDelay,
                PendingIntent.getService(this, 4, randomIntent, flag));

        notificationLayout.setOnClickPendingIntent(R.id.bplayerGuided,
                PendingIntent.getService(this, 5, settingsIntent, flag));

        // pendingIntent for notification    
        int flagInt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // make it mutable in 31 or later
            flagInt = PendingIntent.FLAG_MUTABLE;
        }
        else {
            // for below api 31
            flagInt = 0;
        }
        // The body tap uses request code 0 with no update flag, so a matching PendingIntent that
        // already exists is reused as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, activityIntent, flagInt);

        // setContent supplies the custom collapsed view, and the bigContentView assignment below
        // uses the same RemoteViews for the expanded state.
        Notification n = new NotificationCompat
                .Builder(c, channelId)
                .setContentTitle(getResources().getString(R.string.gnvazWmcdt))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContent(notificationLayout)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.gnvazWmcdt)))
                .setContentIntent(pendingIntent)
                .build();

        n.bigContentView = notificationLayout;

        try {
            // startForeground needs a nonzero notification id, so 1 is used. If it throws, the
            // error is logged and foregroundStarted stays false.
            startForeground(1, n);
            foregroundStarted = true;
        }
        catch (Exception e) {
            analytics.logEvent(c, "Tool service", "User country", "Error: " + e);
        }

        // Marked running whether or not startForeground succeeded.
        appHelper.setToolbarServiceRunning(getApplicationContext(), true);

        // stop the PossesHarvest service
        // Setting up the toolbar always stops PossesHarvest.
        stopService(new Intent(this, PossesHarvest.class));
    }

    // need this for api 26 and more
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance posts the notification without sound. Creating a channel whose id
            // already exists keeps the user's settings for it, so repeating this on each setup
            // changes nothing they chose.
            NotificationChannel serviceChannel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app is swiped from recents, this records the service as stopped and also turns
        // the toolbar setting off.
        appHelper.setToolbarServiceRunning(getApplicationContext(), false);
        appHelper.setToolbarEnabled(this.getApplicationContext(), false);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands also reach this; once the notification is up, the guard makes
        // them do nothing.
        startForegroundNotification(this);

        // A null intent means the system restarted the service after killing it, as START_STICKY
        // allows. That restart returns START_NOT_STICKY, so the service is not revived again.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setToolbarServiceRunning(getApplicationContext(), false);
    }
}
