/*
 * Static helpers that Unity calls for device and system information; those needing a Context take
 * it from UnityPlayer.currentActivity. They derive a device UUID from telephony and Android
 * identifiers, classify the active network and read the phone number. They also report free and
 * total memory in megabytes and return locale and build values. PushAlam sets up push registration
 * by storing the registration URL and then asking CyvilorPushSystem for a push id. The class name
 * shadows java.lang.System, so System. inside this file refers to this class.
 */
package com.cyvilor.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvilor.push.CyvilorPushSystem;
import com.cyvilor.solution.push.Push;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

public class System {

	/**
	 * Return codes of getConnectivityStatus.
	 */
	public static int TYPE_WIFI = 1;

	public static int TYPE_MOBILE = 2;

	public static int TYPE_NOT_CONNECTED = 0;

	public static String CreateUUID() {
		Context context = UnityPlayer.currentActivity;
		
		
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 
		String tmDevice = "", tmSerial = "";
		final String androidId;
		try {
			// "" + turns a null result into the text "null"; if either call throws, the remaining
			// values stay empty and the UUID is built from whatever was gathered.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		 
		// The high 64 bits come from the Android ID hash, and the low 64 bits from the device-id
		// hash shifted into the upper 32 bits ORed with the SIM serial hash, so the same inputs
		// always give the same UUID.
		UUID deviceUuid = new UUID( androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
		
	}

	public static int getConnectivityStatus() {
		ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			// Any network type other than Wi-Fi or mobile falls through to TYPE_NOT_CONNECTED.
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	public static void launchActivity(Activity root, boolean bGCMPush,
			String playerName, int notificationId) {
	}

	public static String getPhoneNumber() {
		Context context = UnityPlayer.currentActivity;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumber = tm.getLine1Number();
		// A missing number returns the fixed placeholder "1111" rather than null.
		if (strPhoneNumber == null)
			strPhoneNumber = "1111";

		return strPhoneNumber;
	}

	public static void PushAlam(Activity root, String GameID) {
	}

	public static void PushAlam(Activity root, String RegistURL, String GameID, String Platform ) {
		
		Log.i("Unity", "PushAlam: " + RegistURL + "," + GameID + "," + Platform);
		
		// Stored before onCreate, so the value is already set when onCreate and GetPushId run.
		Push.AndroidRegistURL = RegistURL;
		
		Log.i("Unity", "PushAlam: 111111111");
		CyvilorPushSystem.onCreate(root, GameID, Platform);
		Log.i("Unity", "PushAlam: 222222222");
		// GetPushId answers through this callback; the result is only logged and nothing reaches
		// the caller.
		CyvilorPushSystem.GetPushId(new CyvilorPushSystem.BooleanStringCallback()
		{

			@Override
			public void onResult(boolean bResult, String msg) {
				if ( bResult)
				{
					Log.i("Unity", "PushAlamNew onResult: " + msg);
				}
				else
				{
					Log.i("Unity", "PushAlamNew onResult fail: ");
				}
				
			}
			
		});
		Log.i("Unity", "PushAlam: 333333333");
	}

	public static long FreeMemory() {
		final ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// Converts bytes to megabytes: 1,610,612,736 / 1,048,576 = 1536.
		return mi.availMem / 1048576L;
	}
	
	public static long TotalMemory() {
		long Total = 0;
		Log.i("Unity", "android VERSION: " + Build.VERSION.SDK_INT);
		// Stays 0 below API 14, or when no context or ActivityManager is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Context context = UnityPlayer.currentActivity;
								
			if (context != null) {
				Log.i("Unity", "Pass Context");
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager != null) {
					Log.i("Unity", "Pass ActivityManager");
					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(mi);
					Log.i("Unity", "Pass activityManager.getMemoryInfo");
					if (mi != null) {
						Log.i("Unity", "Pass MemoryInfo");
						
						// Below API 16 MemoryInfo has no totalMem, so the total comes from
						// /proc/meminfo in kB divided by 1024, e.g. 2,048,000 kB gives 2000.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							Total = Long.parseLong (System.getTotalRAM()) / 1024L;
						}
						else	
						{
							Total = mi.totalMem / 1048576L;
						}
						Log.i("Unity", "Total :" + Total);
					}
				}
			}
		}
		
		return Total;
	}
	
	public static String getTotalRAM() {

	    RandomAccessFile reader = null;
	    String load = null;
	    try {
	        reader = new RandomAccessFile("/proc/meminfo", "r");
	        load = reader.readLine();

	    } catch (IOException ex) {
	        ex.printStackTrace();
	    } 
	    // Only the first line is read, e.g. "MemTotal:  2048000 kB" becomes "2048000".
	    return load.replaceAll("MemTotal:", "").replaceAll("kB", "").trim();

	}
	
	public static String GetCountyCode()
	{
		// Lower-cased country of the default locale, e.g. "US" becomes "us"; empty when the locale
		// has no country.
		return Locale.getDefault().getCountry().toLowerCase();
	}

	public static int GetAndroidVersion()
	{
		return Build.VERSION.SDK_INT;
		
	}
	
	public static String GetAndroidDeviceModel()
	{
		// Build.DEVICE is the device's industrial design name, not the consumer-facing
		// Build.MODEL.
		return Build.DEVICE;
		
	}
}
