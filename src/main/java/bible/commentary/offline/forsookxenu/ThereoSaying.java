/*
 * Handles Firebase Cloud Messaging in two ways. onMessageReceived turns each incoming data message
 * into a local notification through PushNotifier. registerToken fetches the current messaging
 * token, stores it with the app version code in the helper's preferences, and hands it to
 * DeviceRegistrar. The outcome of each registration attempt is logged as an analytics event.
 */
package bible.commentary.offline.forsookxenu;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.bzisjguilt.Analytics;

public class ThereoSaying extends FirebaseMessagingService {

	private static ThereoSaying instance;

	private final AppHelper helper = AppHelper.INSTANCE;
	private final Analytics analytics = Analytics.INSTANCE;

	/**
	 * Lazily creates the shared object on the first call and returns that same object on every
	 * later call.
	 */
	public static ThereoSaying getInstance() {
		if (instance == null) {
			instance = new ThereoSaying();
		}

		return instance;
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {

		// Each of the five data keys falls back to an empty string when absent, so
		// showNotification never receives null for these fields.
		String Title = message.getData().get("Title") != null ? message.getData().get("Title") : "";
		String Description = message.getData().get("Description") != null ? message.getData().get("Description") : "";
		String Link = message.getData().get("Link") != null ? message.getData().get("Link") : "";
		String Extra = message.getData().get("Extra") != null ? message.getData().get("Extra") : "";
		String BigImg = message.getData().get("BigImg") != null ? message.getData().get("BigImg") : "";

		PushNotifier.INSTANCE.showNotification(this,Title,Description,Link,Extra,BigImg);

	}

	@Override
	public void onNewToken(String token){
		super.onNewToken(token);
	}

	
	public void registerToken(final Context context) {

		final SharedPreferences preferences = helper.getPreferences(context);
		
			// getToken runs asynchronously, so everything in the listener executes later in the
			// completion callback, after registerToken has already returned.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {

					if (task.isSuccessful()) {
						final String token = task.getResult();

						int currentVersion = helper.getVersionCode(context);

						// save in preferences for later use

						SharedPreferences.Editor editor = preferences.edit();
						// The token and the current version code are written in one edit; apply
						// commits it in the background.
						editor.putString("registration_id", token);
						editor.putInt("appVersion", currentVersion);
						editor.apply();

						DeviceRegistrar.INSTANCE.registerDevice(token, new RegisterCallback() {
							@Override
							public void onResult(String response) {

								// The success event is logged whenever the callback fires; the
								// response string is never examined.
								analytics.logEvent(context, "Register FCM", "Ok", "Fine");

							}
						});

					} else {
						// requireNonNull throws a NullPointerException if a failed task carries no
						// exception.
						analytics.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());

					}
				}
			});

	}

}
