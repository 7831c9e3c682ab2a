// A plain stand-in for the Mixpanel client of the remote analytics service: it logs each call
// and sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class MixpanelAPI {

	private static final String TAG = "MixpanelAPI";
	private static final MixpanelAPI instance = new MixpanelAPI();

	public static MixpanelAPI getInstance(Context context, String token) {
		return instance;
	}

	/**
	 * Only logs the event, unlike Mixpanel, which queues it for upload.
	 */
	public void track(String eventName, JSONObject properties) {
		Log.i(TAG, "track " + eventName + " " + properties);
	}

	public void identify(String distinctId) {
		Log.i(TAG, "identify " + distinctId);
	}

	public void flush() {
		Log.i(TAG, "flush");
	}
}
