/*
 * Re-arms the app's alarms for any broadcast that carries an action: it runs setupAlarm, then
 * schedules alarm 1 from the saved verTime and verFreq preferences.
 */
package bible.commentary.offline.rbhpxstret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.bzisjguilt.AppHelper;

public class AbrahaRemna extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		AppHelper helper = AppHelper.INSTANCE;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String action = intent.getAction();

		if (action != null) {
			helper.setupAlarm(AbundaHolines.getAppContext());
			// With no saved verTime, the fallback joins the two default parts with a colon, so
			// parts 7 and 30 would give "7:30".
			helper.scheduleAlarm(1, preferences.getString("verTime", helper.getDefaultTime()[0] + ":"
					+ helper.getDefaultTime()[1]), context, preferences.getString("verFreq", "day"), "rbhpxstret.RemembrTogethe", 1, "verTime");
		}
	}
}
