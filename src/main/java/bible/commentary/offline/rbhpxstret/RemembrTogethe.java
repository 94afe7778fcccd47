/*
 * Builds and posts the daily verse notification when an alarm broadcast arrives. Action "1",
 * honoured only when isUpgraded is set, reads today's verse from VerseRepository and stores a
 * pipe-joined copy under dailyVerse. It then posts a custom-layout notification that opens
 * RevereKingdo on tap and TimothyDetermi from its settings action. Action "2" only re-arms the
 * alarm. Before either action runs, the alarm is set up again if the helper reports that nothing
 * is scheduled.
 */
package bible.commentary.offline.rbhpxstret;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.TimothyDetermi;
import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.rebelldamsel.RevereKingdo;

import database.VerseRepository;

import java.util.ArrayList;

public class RemembrTogethe extends BroadcastReceiver {
	/**
	 * Assigned only on Lollipop and later; it is attached either through the builder or directly
	 * on the notification, depending on API level.
	 */
	private RemoteViews bigView;
	public String channelId;
	
	@Override
	public void onReceive(Context context, Intent intent) {
			
		final Resources resources = context.getResources();
		// The channel id is the first four characters of a string resource; substring throws if
		// that string is shorter than four characters.
		channelId = resources.getString(R.string.xezionZwput).substring(0, 4);
		String action = intent.getAction();

		// An intent with no action or an empty action does nothing at all, not even alarm setup.
		if (action != null && !action.equals("")) {

			AppHelper helper = AppHelper.INSTANCE;
			SharedPreferences preferences = helper.getPreferences(context);

			boolean isUpgraded = preferences.getBoolean("isUpgraded", false);

			if (!helper.isScheduled(context))
				helper.setupAlarm(AbundaHolines.getAppContext());

			// When isUpgraded is false, action "1" matches neither branch and nothing is posted.
			if (action.equals("1") && isUpgraded) {

				VerseRepository repository = VerseRepository.getInstance(context);
				repository.refresh();

				final ArrayList<String> daily = repository.getDailyVerseData();

				// An empty list means no verse is posted. A non-empty list is read by fixed index:
				// 0 verse number, 1 book id, 2 chapter number, 3 book name, 4 verse text. It must
				// therefore hold at least five entries, and entries 0 to 2 must parse as integers.
				if (daily.size() > 0) {
					String v_text = daily.get(4);
					String b_name = daily.get(3);
					int v_number = Integer.parseInt(daily.get(0));
					int c_number = Integer.parseInt(daily.get(2));
					int b_id = Integer.parseInt(daily.get(1));
					int ChapQuant = repository.getChapterCount(b_id);
					// Book name John, chapter 3 and verse 16 give John 3:16 followed by the quoted
					// verse text; this is the collapsed content text.
					String msg = b_name + " " + c_number + ":" + v_number
							+ " \"" + v_text + "\"";

					int imgBg = helper.getRandomBackgroundId(context);

					// Joins eight fields with a pipe: book id, the repository's book name,
					// chapter, verse, background id, chapter count, the daily list's book name,
					// then verse text.
					String dailyVerse = b_id + "|" + repository.getBookName(b_id) + "|" + c_number + "|" + v_number + "|" + imgBg +
							"|" + ChapQuant + "|" + b_name + "|" + v_text;

					preferences
							.edit()
							.putString("dailyVerse", dailyVerse).apply();

					// 1- Sound

					Uri alarmSound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					// 2- Content Intent

					Intent notificationIntent = new Intent(context,
							RevereKingdo.class);
					notificationIntent.putExtra("ChapQuant", ChapQuant);
					notificationIntent.putExtra("v_text", v_text);
					notificationIntent.putExtra("b_name", b_name);
					notificationIntent.putExtra("v_number", v_number);
					notificationIntent.putExtra("c_number", c_number);
					notificationIntent.putExtra("b_id", b_id);
					notificationIntent.putExtra("imgBg", imgBg);
					notificationIntent.putExtra("from", "daily");
					// The timestamp action makes each intent distinct, so a new PendingIntent with
					// fresh extras is created instead of matching an earlier one.
					notificationIntent.setAction(Long
							.toString(System.currentTimeMillis()));

					Intent settingsLaunchIntent = new Intent(context,
							TimothyDetermi.class);
					settingsLaunchIntent
							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					settingsLaunchIntent.putExtra("Daily", 1);

					PendingIntent contentIntent;
					PendingIntent settingsIntent;

					// Android 12 and later require each PendingIntent to declare its mutability,
					// hence FLAG_IMMUTABLE in this branch. FLAG_ONE_SHOT lets each intent fire
					// once. Request codes are the current time truncated to int.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
						contentIntent = PendingIntent.getActivity(context,
								(int) System.currentTimeMillis(),
								notificationIntent,
								PendingIntent.FLAG_ONE_SHOT
										| PendingIntent.FLAG_IMMUTABLE);

						settingsIntent = PendingIntent.getActivity(context,
								(int) System.currentTimeMillis(), settingsLaunchIntent,
								PendingIntent.FLAG_ONE_SHOT
										| PendingIntent.FLAG_IMMUTABLE);

					} else {
						contentIntent = PendingIntent.getActivity(context,
								(int) System.currentTimeMillis(),
								notificationIntent,
								PendingIntent.FLAG_ONE_SHOT);

						settingsIntent = PendingIntent.getActivity(context,
								(int) System.currentTimeMillis(), settingsLaunchIntent,
								PendingIntent.FLAG_ONE_SHOT);
					}

					// 3- Icon and View
					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					int notificationIcon;
					int notificationLayout;

					// Chooses the icon and collapsed layout by API level: below Lollipop, Lollipop
					// up to Android 11, and Android 12 and later each use a different layout.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
						notificationIcon = R.drawable.ic_launcher;
						notificationLayout = R.layout.second_wilder;
					} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
						notificationIcon = R.drawable.ic_launcher;
						notificationLayout = R.layout.christ_stretch;
					} else {
						notificationIcon = R.drawable.birthri_melteth;
						notificationLayout = R.layout.thrown_uphel;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						bigView = new RemoteViews(context.getPackageName(), R.layout.manslay_yzmxg);
						bigView.setTextViewText(R.id.vfszomElisab, "\"" + v_text + "\"");
						bigView.setTextViewText(R.id.wstraitlDestroy, b_name + " " + c_number + ":" + v_number);
						bigView.setImageViewBitmap(R.id.cwhosoeArose, helper.scaleBitmap(helper.loadBackground(context, imgBg)));
					}

					RemoteViews mContentView = new RemoteViews(context.getPackageName(), notificationLayout);
					// The collapsed view appends (+) after the quoted text; the expanded view does
					// not.
					mContentView.setTextViewText(R.id.vfszomElisab, "\"" + v_text + "\" (+)");
					mContentView.setTextViewText(R.id.wstraitlDestroy, b_name + " " + c_number + ":" + v_number);
					mContentView.setImageViewBitmap(R.id.cwhosoeArose, helper.scaleBitmap(helper.loadBackground(context, imgBg)));

					// 4- Notification Builder

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context, channelId)
							.setSmallIcon(notificationIcon).setContentTitle(resources.getString(R.string.gnvazWmcdt))
							.setContentText(msg).setAutoCancel(true)
							.setContent(mContentView)
							.setPriority(NotificationCompat.PRIORITY_HIGH)
							.setSound(alarmSound);

					// From Nougat the expanded view is set through the builder; for API 22 and 23
					// it is assigned on the built notification below.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						mBuilder.setCustomBigContentView(bigView);
					}

					mBuilder.setContentIntent(contentIntent);
					mBuilder.addAction(0, resources.getString(R.string.ui_menu_settings), settingsIntent);

					// From Oreo, a notification needs an existing channel. Creating a channel
					// again with the same id does not duplicate it, so this runs on every post.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						String description = context.getPackageName();
						int importance = NotificationManager.IMPORTANCE_HIGH;
						NotificationChannel mChannel = new NotificationChannel(channelId, description, importance);
						if (mNotificationManager != null) {
							mNotificationManager.createNotificationChannel(mChannel);
						}
						mBuilder.setChannelId(channelId);
					}

					Notification notification = mBuilder.build();

					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N
							&& android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
						notification.bigContentView = bigView;
					}

					if (mNotificationManager != null) {
						// The fixed id 3010 makes each new daily verse replace the previous
						// notification instead of stacking.
						mNotificationManager
								.notify(3010, notification);
					}
				}

			}

			else if (action.equals("2")) {

				// Set the next alarm
				helper.setupAlarm(AbundaHolines.getAppContext());

			}
		}
	}

}
