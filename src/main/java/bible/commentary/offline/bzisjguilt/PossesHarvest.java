/*
 * Keeps an after-call listener alive for as long as the callVerse flag is on. onStartCommand
 * checks the flag and registers one PhoneStateListener. The listener remembers the previous call
 * state, and a change back to idle from ringing or off-hook launches RevereKingdo in call mode.
 * The flag is read again at each start and at each call end, so turning it off stops the service
 * at the next event, and onDestroy unregisters the listener.
 */
package bible.commentary.offline.bzisjguilt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import bible.commentary.offline.rebelldamsel.RevereKingdo;

/**
 * After-call verse: while the BiblePreferences flag "callVerse" is on, watches the call state and
 * opens RevereKingdo in "call" mode when a call ends. Stops itself when the flag is off.
 */
public class PossesHarvest extends Service {
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private TelephonyManager telephonyManager;
    private PhoneStateListener callListener;
    /**
     * Starts idle so that the first callback, which reports the current state right after
     * registering, does not count as a call ending.
     */
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!appHelper.getPreferences(this).getBoolean("callVerse", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // callListener stays set only once a listen has succeeded, so repeated starts do not
        // register a second listener.
        if (callListener == null) {
            listen();
        }
        return START_STICKY;
    }

    private void listen() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            stopSelf();
            return;
        }
        callListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Example: off-hook then idle fires once, while idle then idle again does not,
                // because lastState is updated only after this check.
                if (state == TelephonyManager.CALL_STATE_IDLE && lastState != TelephonyManager.CALL_STATE_IDLE) {
                    callEnded();
                }
                lastState = state;
            }
        };
        try {
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // From API 31 listening to the call state needs READ_PHONE_STATE.
            analytics.logEvent(this, "Call service", "Listen", "Error: " + e);
            callListener = null;
            stopSelf();
        }
    }

    private void callEnded() {
        Context c = getApplicationContext();
        if (!appHelper.getPreferences(c).getBoolean("callVerse", false)) {
            stopSelf();
            return;
        }
        appHelper.setCallState(c, true);
        Intent i = new Intent(c, RevereKingdo.class);
        i.putExtra("from", "call");
        i.putExtra("ref", "Call");
        // NEW_TASK is required because the activity is started from a service context, which has
        // no task of its own.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null && callListener != null) {
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
}
