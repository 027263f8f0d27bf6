// Stand-in for Google Cloud Messaging, Google's push service (not reachable here). It answers
// an app's REGISTER request with a REGISTRATION broadcast that carries a new registration id,
// and delivers messages to the app as RECEIVE broadcasts.
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.UUID;

public class GcmService {
	private final Context mContext;

	public GcmService(Context context) {
		mContext = context;
	}

	// Answers com.google.android.c2dm.intent.REGISTER; returns the id given to the app.
	public String register(Intent request) {
		String app = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage();
		if (request.getStringExtra("sender") == null)
			throw new IllegalArgumentException("REGISTER without a sender");
		// GCM ids are long: over 80 characters.
		StringBuilder regId = new StringBuilder("APA91b");
		while (regId.length() <= 80)
			regId.append(UUID.randomUUID().toString().replace("-", ""));
		mContext.sendBroadcast(toApp(app, "com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId.toString()));
		return regId.toString();
	}

	public void send(String app, Map<String, String> data) {
		Intent intent = toApp(app, "com.google.android.c2dm.intent.RECEIVE");
		for (Map.Entry<String, String> entry : data.entrySet())
			intent.putExtra(entry.getKey(), entry.getValue());
		mContext.sendBroadcast(intent);
	}

	private static Intent toApp(String app, String action) {
		return new Intent(action).setPackage(app).addCategory(app);
	}
}
