/*
 * Builds the tap intent and its PendingIntent on the caller's thread. It then either posts the
 * notification at once or hands it to a new thread that downloads the picture first. post is the
 * one place a notification is created, and it falls back to big text whenever no bitmap arrived,
 * so a failed download still shows the message.
 */
package bible.commentary.offline.forsookxenu;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.Analytics;
import bible.commentary.offline.splash.SplashActivity;

/**
 * Posts a push message as a notification. With a BigImg URL the picture is fetched on a
 * background thread first and shown expanded; without one the description is the big text.
 * A tap opens Link, or passes a toolbar action in Extra to the splash, or opens the splash.
 */
public class PushNotifier {

	public static final PushNotifier INSTANCE = new PushNotifier();

	private static final List<String> ACTIONS = Arrays.asList("Favorites", "Notes", "Settings", "Daily", "Random", "Bible");

	private PushNotifier() {
	}

	public void showNotification(Context context, final String title, final String description, String link, String extra, final String bigImg) {

		final Context c = context.getApplicationContext();

		Intent intent;
		if (!link.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else {
			intent = new Intent(c, SplashActivity.class);
			// Only the listed toolbar actions are forwarded; any other extra is dropped and the
			// splash opens normally.
			if (ACTIONS.contains(extra)) {
				intent.putExtra("Action", extra);
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The same value serves as the notification id and the PendingIntent request code. Each
		// push therefore gets its own PendingIntent, rather than FLAG_UPDATE_CURRENT overwriting
		// the extras of an earlier one. The millisecond count is cut to its low 32 bits.
		final int id = (int) System.currentTimeMillis();
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// Android 12 and later require a mutability flag on every PendingIntent, and IMMUTABLE
		// exists from Android M.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		final PendingIntent contentIntent = PendingIntent.getActivity(c, id, intent, flags);

		if (bigImg.isEmpty()) {
			post(c, id, title, description, contentIntent, null);
		} else {
			// The download runs off the main thread, where Android forbids network access.
			new Thread(new Runnable() {
				@Override
				public void run() {
					post(c, id, title, description, contentIntent, fetchBitmap(c, bigImg));
				}
			}).start();
		}
	}

	private Bitmap fetchBitmap(Context c, String address) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, which post treats the same as a
			// failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Analytics.INSTANCE.logEvent(c, "Push", "Image", "Error: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void post(Context c, int id, String title, String description, PendingIntent contentIntent, Bitmap picture) {

		String channelId = c.getString(R.string.xezionZwput).substring(0, 4);
		NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does not change its importance, so calling
			// this on every post is harmless.
			manager.createNotificationChannel(new NotificationChannel(channelId, c.getPackageName(), NotificationManager.IMPORTANCE_HIGH));
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(c, channelId)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(contentIntent);

		if (picture != null) {
			builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(description));
		} else {
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
		}

		manager.notify(id, builder.build());
	}

}
