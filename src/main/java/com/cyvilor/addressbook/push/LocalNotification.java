/*
 * Makes the parent's local notification helpers callable from this package. Each static method
 * passes its arguments unchanged to the parent method of the same name and returns that method's
 * result, if any.
 */
package com.cyvilor.addressbook.push;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

public class LocalNotification extends com.cyvilor.solution.push.LocalNotification {
	
	/**
	 * This declares a static method with the parent's exact signature, so it hides the parent's
	 * method. Calls made through this class resolve here at compile time.
	 */
	public static void Start(Activity activity, int notiID, int time, String sMsg) {
		com.cyvilor.solution.push.LocalNotification.Start( activity,  notiID,  time,  sMsg);
	}
	
	public static void Cancel(Activity activity, int notiID) {
		com.cyvilor.solution.push.LocalNotification.Cancel(activity, notiID);
	}
	
	public static Notification GetNotification(Context context, Intent sendIntent, String sMsg) {
		return com.cyvilor.solution.push.LocalNotification.GetNotification(context, sendIntent, sMsg);
	}
	
	public static void ShowAlertDialog( Context context, String sMsg) {
		com.cyvilor.solution.push.LocalNotification.ShowAlertDialog(context, sMsg);
	}
}
