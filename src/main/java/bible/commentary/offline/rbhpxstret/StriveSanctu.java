package bible.commentary.offline.rbhpxstret;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.commentary.offline.bzisjguilt.AppHelper;

public class StriveSanctu extends BroadcastReceiver {

	private final AppHelper helper = AppHelper.INSTANCE;

	@SuppressLint("UnsafeProtectedBroadcastReceiver")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Delegates every delivered broadcast, without checking the intent's action.
		helper.onBootCompleted(context);
	}

}
