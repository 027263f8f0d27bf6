/*
 * Routes GCM intents to the subclass's callbacks, running on the IntentService worker thread named
 * from the sender id. A REGISTRATION intent stores a new registration id through GCMRegistrar
 * before onRegistered runs, while an unregistered answer clears the stored id before
 * onUnregistered runs. An error answer goes to onError, and a RECEIVE intent goes to onMessage.
 */
package com.cyvilor.solution.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

// Handles what Google Cloud Messaging sends the app: registration answers and messages.
public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			// Only the first present extra is acted on, checked in the order id, unregistered,
			// error; an intent with none of them is dropped.
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
