/*
 * Schedules delayed local notifications through AlarmManager and shows them when the alarm fires.
 * Start registers a broadcast back to this receiver that carries the message extra. Cancel removes
 * the alarm by rebuilding the same intent with the same request code. When onReceive runs, the
 * static TestMode chooses between launching AlertActivity as a popup and posting a custom
 * RemoteViews notification built by GetNotification. In the default path the notification is
 * skipped while the app is in the foreground, and _GetAppName supplies the title for both paths.
 */
package com.cyvilor.solution.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocalNotification extends BroadcastReceiver {
	public static final String Tag = "LocalNotification";
	/**
	 * Extra key shared by Start, which writes the message, and onReceive, which reads it back.
	 */
	public static final String Msg = "Msg";
	
	public enum ETestMode
	{
		NONE,	// 앱이 포그 발상태 일 때 푸쉬 무시 
		ALERT,	// 알러트 메시지 표시 
		NOTI,	// 폰ㅇ ㅔ푸쉬 메시지 표현 ( 테스트가 의미 없는 테스트 모드 )
	}
	
	/**
	 * Nothing here assigns it, so it starts null; onReceive then acts as in NOTI, because null !=
	 * NONE, and posts notifications even while the app is in the foreground.
	 */
	public static ETestMode TestMode;
	
	// 포그 발 여부 체크 
	public static boolean IsForeground(Context context) {
		// Finds this process's own entry by pid and reports whether it is at foreground
		// importance; a null process list or no matching entry yields false.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null)
			for (ActivityManager.RunningAppProcessInfo process : processes)
				if (process.pid == android.os.Process.myPid())
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

		return false;
	}
 
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(Tag, " onReceive  " + context  + "    " + intent.getExtras().getString(Msg));
		String sMsg = intent.getExtras().getString(Msg);
		
		// Mode table: ALERT always opens the popup; NONE posts only when the app is in the
		// background; NOTI or null always posts.
		if ( TestMode==ETestMode.ALERT)
		{
			ShowAlertDialog(context,sMsg);
		}else {
			if ( IsForeground(context)==false || TestMode!=ETestMode.NONE){
				NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Tapping the notification relaunches the app's launcher activity; SINGLE_TOP
				// reuses that activity if it is already on top instead of stacking a new copy.
				Intent sendIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				sendIntent.setFlags(sendIntent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Fixed id -1, so each new notification replaces the previous one rather than
				// stacking beside it.
				notiManager.notify(-1, GetNotification(context, sendIntent,sMsg));
			}			
		}
	}
 
	public static void Start(Activity activity, int notiID, int time, String sMsg) {
		AlarmManager am = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(activity, LocalNotification.class);
		intent.putExtra(Msg, sMsg);
		// Request code notiID keeps alarms with different ids apart; scheduling the same id again
		// swaps in the new message through FLAG_UPDATE_CURRENT, and the new alarm replaces the old
		// one.
		PendingIntent sender = PendingIntent.getBroadcast(activity, notiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// time is in seconds from now, e.g. 60 fires in one minute; the product is computed in int
		// before it is added to the long clock, and RTC_WAKEUP wakes the device to deliver it.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+time*1000, sender);
	}
	
	public static void Cancel(Activity activity, int notiID) {
		Intent intent = new Intent(activity, LocalNotification.class);
		// Intent matching ignores extras, so this bare intent with the same notiID resolves to the
		// PendingIntent made in Start, which cancel then removes.
		PendingIntent sender = PendingIntent.getBroadcast(activity, notiID, intent, 0);
				
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	//------------------------------------------------------------------
	//노티피케이션 생성 
	private static String _GetAppName(Context context)
	{
		PackageManager pm = context.getPackageManager();
		ActivityInfo activityInfo;
		
		String sTitle;
		try { 
		  // Prefers the label of the launcher activity and falls back to the application label
		  // when that activity cannot be resolved.
		  activityInfo = pm.getActivityInfo(pm.getLaunchIntentForPackage(context.getPackageName()).getComponent(),0);
		  sTitle = activityInfo.loadLabel(pm).toString();
		  if ( sTitle == null)
			  sTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		} catch(PackageManager.NameNotFoundException e){
		  sTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		}
	
		return sTitle;
	}
	
	@SuppressWarnings("deprecation")
	public static Notification GetNotification(Context context,  Intent sendIntent, String sMsg)
	{
		//include rid 
		String packageName	= context.getPackageName();
		Resources R 		= context.getResources();
		int iconID 			= context.getApplicationInfo().icon;
		// Views and layout are looked up by name at runtime, so the host app must ship
		// custom_notification_layout containing noti_icon, noti_title, noti_day and noti_msg.
		int notiIconID 		= R.getIdentifier("noti_icon", "id", packageName);
		int notiTitleID 	= R.getIdentifier("noti_title", "id", packageName);
		int notiDayID 		= R.getIdentifier("noti_day", "id", packageName);
		int notiMsgID 		= R.getIdentifier("noti_msg", "id", packageName); 
		int notificationLayoutID = R.getIdentifier("custom_notification_layout", "layout", packageName);
		 
		// 커스텀 노티피케이션 
		RemoteViews rView = new RemoteViews(packageName, notificationLayoutID );
		rView.setImageViewResource(notiIconID, iconID); 
		String sTitle = _GetAppName(context);
		rView.setTextViewText(notiTitleID, sTitle);
  
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Shows the day the notification is built, not the day it was scheduled, formatted as
		// year-month-day.
		rView.setTextViewText(notiDayID, sdFormat.format(new Date()));
		rView.setTextViewText(notiMsgID, sMsg);

		//기본 노티피케이션 
		Notification notification = new Notification(iconID, sTitle, System.currentTimeMillis());
		// Removes the notification when it is tapped and plays the default sound when it is
		// posted.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		// 노티피 케이션 클릭 시 액티비티 연결 
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sendIntent, 0);
		notification.contentIntent = pendingIntent;
		// The custom view replaces the standard layout, while sTitle still serves as the ticker
		// text.
		notification.contentView = rView;
		
		return notification;
	}
	
	//------------------------------------------------------------------
	// 다이얼로그 표시 
	public static void ShowAlertDialog(Context context, String sMsg)
	{
		String sTitle = _GetAppName(context);
		Intent popupIntent = new Intent(context, AlertActivity.class);
		popupIntent.putExtra("pushType", 0);
		popupIntent.putExtra("titleName", sTitle);
		popupIntent.putExtra("pushMsg", sMsg);
		
		popupIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		
		// FLAG_ONE_SHOT lets this PendingIntent fire only once; send starts AlertActivity from the
		// receiver's context, and any failure is only logged.
		PendingIntent pie = PendingIntent.getActivity(context, 0, popupIntent, PendingIntent.FLAG_ONE_SHOT);
		
		try {
			Log.e("GCM", "!!!!!!!!!! Dialog  Msg");
			pie.send();
			Log.e("GCM", "222222222222222222222 Dialog Msg");
		} catch (Exception e) {
			Log.d("GCM", "AlertDialog's PendingIndent Error : " + e);
		} 
	}
}
