/*
 * Delivers push messages to ThereoSaying as MESSAGING_EVENT intents carrying string extras, then
 * checks the notification it posts: title, text, big picture and where a tap leads. deliver()
 * clears earlier notifications, builds the intent from alternating key and value arguments, starts
 * the service and polls until exactly one notification appears. The fields used are Title,
 * Description, Link, Extra and BigImg. The registration test calls registerToken and polls three
 * things together: the token saved in BiblePreferences, the server's registration list and the
 * "Analytics" log, until the token is listed and the reply is logged.
 */
package bible.commentary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import bible.commentary.offline.forsookxenu.ThereoSaying;
import bible.commentary.offline.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** Push messages delivered to the messaging service, and the device registration with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow reports every notification posted through this app's NotificationManager.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void messageWithAllFieldsPostsTextPictureAndOpensTheLink() throws Exception {
        // Arguments alternate key and value, so this sets all five fields that a message can
        // carry.
        Notification n = deliver("Title", "Good news", "Description", "Read John 3", "Link", "https://example.org/news",
                "Extra", "Favorites", "BigImg", "http://localhost:8765/img/push.png");
        assertEquals("Good news", shadowOf(n).getContentTitle().toString());
        assertEquals("Read John 3", shadowOf(n).getContentText().toString());
        // BigImg is fetched and attached as the big picture.
        assertNotNull(shadowOf(n).getBigPicture());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // With a Link, a tap views that address instead of opening the app.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/news", tap.getDataString());
    }

    @Test
    public void messagesWithoutLinkOpenTheSplashWithTheirAction() throws Exception {
        // Only a Title: the text is empty, and a tap opens SplashActivity without an "Action"
        // extra.
        Notification n = deliver("Title", "Only a title");
        assertEquals("Only a title", shadowOf(n).getContentTitle().toString());
        assertEquals("", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(tap.hasExtra("Action"));

        // the picture cannot be fetched: the notification is posted without it
        n = deliver("Title", "Favourites", "Extra", "Favorites", "BigImg", "http://localhost:1/none.png");
        assertEquals("Favourites", shadowOf(n).getContentTitle().toString());
        // An image that cannot be fetched leaves out only the big picture; the notification is
        // still posted.
        assertNull(shadowOf(n).getBigPicture());
        tap = shadowOf(n.contentIntent).getSavedIntent();
        // The Extra value travels to the splash as its "Action" extra.
        assertEquals("Favorites", tap.getStringExtra("Action"));
        // Opening the splash stores that action under ExtraData in BiblePreferences, where later
        // screens read it.
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        assertEquals("Favorites", prefs.getString("ExtraData", null));
    }

    @Test
    public void registerTokenStoresTheTokenAndTheServerRecordsIt() throws Exception {
        // Registration finishes in the background, so the results are polled below.
        ThereoSaying.getInstance().registerToken(app);
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        String token = "";
        boolean listed = false;
        boolean answered = false;
        // Up to 200 rounds of 50 ms (about 10 s), stopping once both the server list and the log
        // agree.
        for (int i = 0; i < 200 && !(listed && answered); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            token = prefs.getString("registration_id", "");
            try (InputStream in = new URL("http://localhost:8765/registrations").openStream()) {
                // The \A delimiter makes Scanner return the whole response as one string; token
                // plus a newline requires the token to end a line of the list.
                listed = new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(token + "\n");
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
                // ShadowLog keeps every Log call, so the reply is confirmed from the "Analytics"
                // log.
                answered |= item.msg.startsWith("event Register FCM / Ok");
            }
        }
        assertFalse(token.isEmpty());
        // appVersion 1 is saved next to the token.
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertTrue("server lists the token", listed);
        assertTrue("answer received", answered);
    }

    /** Delivers a message as the Firebase stand-in does and waits for the notification it posts. */
    private Notification deliver(String... data) throws Exception {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // MESSAGING_EVENT is the action Firebase uses to deliver messages to a messaging service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, ThereoSaying.class);
        // Assumes an even count; an odd one throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(ThereoSaying.class, intent).create().startCommand(0, 1);
        List<Notification> posted = notifications.getAllNotifications();
        // Posting may follow a background fetch, so this polls up to 200 × 50 ms.
        for (int i = 0; i < 200 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            posted = notifications.getAllNotifications();
        }
        // cancelAll above ensures the single notification found is the one just delivered.
        assertEquals(1, posted.size());
        return posted.get(0);
    }
}
