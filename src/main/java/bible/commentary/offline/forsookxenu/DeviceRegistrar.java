/*
 * Posts a device token to the server with Volley and reports the outcome to a RegisterCallback as
 * a single string. getParams supplies the form body when Volley sends the request. The request
 * queue is created on the first call and reused for later ones.
 */
package bible.commentary.offline.forsookxenu;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.Analytics;
import bible.commentary.offline.bzisjguilt.AppHelper;

/**
 * Sends the push token to the app's server: POST <base>register with the form fields token,
 * package and version.
 */
public class DeviceRegistrar {

	public static final DeviceRegistrar INSTANCE = new DeviceRegistrar();

	private RequestQueue queue;

	private DeviceRegistrar() {
	}

	public void registerDevice(final String token, final RegisterCallback callback) {

		final Context context = AbundaHolines.getAppContext();
		// The path register is appended directly, so the string resource has to end with a slash.
		String url = context.getString(R.string.tkingdCovered) + "register";

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Analytics.INSTANCE.logEvent(context, "Register FCM", "Error", String.valueOf(error));
				// Success and failure both arrive through onResult; a failure string starts with
				// Error: followed by the Volley error.
				callback.onResult("Error: " + error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("token", token);
				params.put("package", context.getPackageName());
				params.put("version", String.valueOf(AppHelper.INSTANCE.getVersionCode(context)));
				return params;
			}
		};

		if (queue == null) {
			// Built from the application context, so the queue can outlive any activity.
			queue = Volley.newRequestQueue(context);
		}
		queue.add(request);
	}

}
