/*
 * Runs the helper's alarm setup against the application context for any broadcast with a non-null
 * action; intents without an action are ignored.
 */
package bible.commentary.offline.rbhpxstret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.bzisjguilt.AppHelper;

public class CounseCountr extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			AppHelper.INSTANCE.setupAlarm(AbundaHolines.getAppContext());
		}

	}
}
