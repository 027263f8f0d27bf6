package com.cyvilor.solution.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.GcmService;
import stubs.PushServer;

// The device's part of a run on Robolectric, shared by the tests and the example: what a phone,
// Android and Google's services framework do that Robolectric records instead of doing.
public class TestDevice {
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		// Runs everything posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Starts the manifest's launcher activity, as the home screen does.
	public static ActivityController<? extends Activity> startGame() throws ClassNotFoundException {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Messages are static; clearing them gives each test an empty list.
		UnityPlayer.messages.clear();
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
	}

	public static ComponentName launchComponent() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent();
	}

	// Waits for the toast that a background thread asks for, and gives its text.
	public static String latestToast() throws InterruptedException {
		// Waits up to 200 × 10 ms = 2 s, idling each round so a posted toast shows; gives null if
		// none came.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	// A small image, such as a push's icon or picture.
	public static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 4 × 4 pixels, all transparent.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	// A phone has a playable default notification sound.
	public static void notificationSound() {
		// Registers the default notification sound so a MediaPlayer can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo());
	}

	// Whether the app is in the foreground. A current Android lists the app only its own task, in
	// the foreground or not; its process's importance tells which.
	public static void foreground(boolean ours) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The package is ours either way; only the importance below tells foreground from
		// background.
		task.topActivity = new ComponentName(app().getPackageName(), "Top");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
		process.importance = ours ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ShadowActivityManager activities = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
		activities.setTasks(Collections.singletonList(task));
		activities.setProcesses(Collections.singletonList(process));
	}

	// Fires the next alarm, as the clock would.
	public static void fireAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Fires only the earliest alarm, one per call.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Lets the receiver's posted work run before the caller checks.
		idle();
	}

	// Installs an app with its label and APK path, as the package manager lists them.
	public static void installApp(String packageName, String label, String apkPath) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// publicSourceDir is the path the anti-cheat scan reads.
		info.applicationInfo.publicSourceDir = apkPath;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	// Google's services framework, which GCM needs, installed as the device's part.
	public static void installGsf() {
		installApp(GCMRegistrar.GSF_PACKAGE, "Google Services Framework", "/system/priv-app/GoogleServicesFramework.apk");
	}

	// Points the push endpoints at the push server stand-in.
	public static void pointPushAt(PushServer server) {
		Push.AndroidPush = server.url("/push/public/GcmSendMsg.php");
		Push.AndroidMultyPush = server.url("/push/public/GcmSendMsgGroup.php");
		Push.iOSPush = server.url("/push/public/ApnSendMsg.php");
		Push.iOSMultyPush = server.url("/push/public/ApnSendMsgGroup.php");
	}

	// Hands the app's REGISTER request to GCM and its answer to the app; returns the id.
	public static String registerWithGcm(GcmService gcm) {
		// Takes the REGISTER intent the app started; idling delivers GCM's answer to the receiver,
		// and its service is run by hand because only the start is recorded.
		String regId = gcm.register(shadowOf(app()).getNextStartedService());
		idle();
		runStartedService();
		return regId;
	}

	// Delivers one GCM message to the app.
	public static void deliver(GcmService gcm, Map<String, String> data) {
		// Idling lets the receiver handle the message before its service runs.
		gcm.send(app().getPackageName(), data);
		idle();
		runStartedService();
	}

	// Runs the service that the GCM receiver started, with the intent it was given, as Android would.
	public static void runStartedService() {
		// Takes the next started service intent, so each call uses up one start.
		Intent intent = shadowOf(app()).getNextStartedService();
		// onHandleIntent is called directly, on the calling thread.
		Robolectric.buildService(CyvilorGCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}
}
