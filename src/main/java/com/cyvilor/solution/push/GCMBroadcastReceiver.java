package com.cyvilor.solution.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The manifest's GCM receiver: hands each broadcast from GCM on to CyvilorGCMIntentService.
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, CyvilorGCMIntentService.class));
	}
}
