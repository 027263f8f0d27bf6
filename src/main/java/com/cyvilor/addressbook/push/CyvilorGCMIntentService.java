/*
 * Subclasses the push intent service unchanged; its static GCMInit only forwards the activity and
 * event to the parent's method.
 */
package com.cyvilor.addressbook.push;

import android.app.Activity;

public class CyvilorGCMIntentService extends com.cyvilor.solution.push.CyvilorGCMIntentService {

	public static void GCMInit(Activity act, com.cyvilor.solution.push.CyvilorGCMIntentService.Event e) {
		com.cyvilor.solution.push.CyvilorGCMIntentService.GCMInit(act, e);
	}
}
