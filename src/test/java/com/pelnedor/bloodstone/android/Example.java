/*
 * Runs one scripted session end to end in a single test, printing each step instead of asserting,
 * so a person reads its output. State planted in an early step stays for all later ones:
 * telephony, memory, locale, installed packages and the signed-in player. Each of unity(),
 * notifications() and posts() clears what it prints, so every section shows only its own results.
 * The push server is open only for registration and sending, and it is closed before a GCM message
 * is delivered.
 */
package com.pelnedor.bloodstone.android;

import static com.cyvilor.solution.push.TestDevice.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvilor.bicoreunityandroidmanager.Bs_GameHelper;
import com.cyvilor.bicoreunityandroidmanager.CyvilorUnityAndroidManager;
import com.cyvilor.push.CyvilorPushSystem;
import com.cyvilor.solution.push.LocalNotification;
import com.cyvilor.solution.push.Push;
import com.cyvilor.solution.push.TestDevice;
import com.cyvilor.task.System;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.GcmService;
import stubs.PushServer;

// Plays the Unity game's part: starts the game's activity from the manifest, makes the calls
// that the game's scripts make, and prints what came back. Run alone: mvn test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {
	static void print(String line) {
		// Fully qualified because the imported com.cyvilor.task.System hides java.lang.System.
		java.lang.System.out.println(line);
	}

	// Prints the messages Unity got since the last call.
	static void unity() {
		for (String message : UnityPlayer.messages)
			print("  Unity got " + message);
		UnityPlayer.messages.clear();
	}

	static void notifications() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification n = posted.getNotification();
			// The title falls back to the ticker text when the notification has no EXTRA_TITLE.
			CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE, n.tickerText);
			CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text == null) {
				int id = app().getResources().getIdentifier("noti_msg", "id", app().getPackageName());
				// A notification with a custom layout has no EXTRA_TEXT. In that case its
				// RemoteViews are inflated into a throwaway FrameLayout, and the text is read from
				// the view whose id is noti_msg.
				text = ((TextView) n.contentView.apply(app(), new FrameLayout(app())).findViewById(id)).getText();
			}
			print("  notification " + posted.getId() + ": " + title + " / " + text);
		}
		// Clearing all notifications lets the next call print only notifications posted after it.
		manager.cancelAll();
	}

	// Prints the posts the push server got since the last call.
	static void posts(PushServer server) {
		for (PushServer.Request request : server.requests)
			print("  push server got " + request);
		server.requests.clear();
	}

	@Test
	public void run() throws Exception {
		print("== the game starts");
		// The cast requires the manifest's launcher activity to be CyvilorUnityAndroidManager.
		// Creating it runs the UnityPlayerActivity stub, which sets UnityPlayer.currentActivity.
		CyvilorUnityAndroidManager game = (CyvilorUnityAndroidManager) TestDevice.startGame().get();
		print("  " + game.getClass().getName() + " is UnityPlayer.currentActivity: " + (UnityPlayer.currentActivity == game));
		game.showToast("Welcome to Bloodstone");
		// latestToast polls up to 200 times at 10 ms each, about 2 s, running the main looper
		// between tries.
		print("  toast: " + TestDevice.latestToast());

		print("== device information, of a phone on mobile data in Korea with 700 of 3000 MB free");
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("+821055501234");
		shadowOf(phone).setSimCountryIso("kr");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 700L * 1048576L;
		memory.totalMem = 3000L * 1048576L;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		Locale.setDefault(Locale.KOREA);
		print("  CreateUUID " + System.CreateUUID());
		print("  getConnectivityStatus " + System.getConnectivityStatus());
		print("  getPhoneNumber " + System.getPhoneNumber());
		print("  FreeMemory " + System.FreeMemory() + " MB, TotalMemory " + System.TotalMemory() + " MB");
		print("  GetCountyCode " + System.GetCountyCode() + ", GetAndroidVersion " + System.GetAndroidVersion()
				+ ", GetAndroidDeviceModel " + System.GetAndroidDeviceModel());

		print("== anti-cheat scan, with Cheat Engine installed");
		// The installed package's name is also a key of hackList.
		TestDevice.installApp("com.cheat.engine", "Cheat Engine", "/data/app/com.cheat.engine/base.apk");
		HashMap<String, Boolean> hackList = new HashMap<String, Boolean>();
		hackList.put("com.cheat.engine", false);
		hackList.put("speedhack", true);
		game.InitXigncodeClient(hackList);
		unity();

		print("== Play Games, with player p-7 Aria signed in on the stand-in");
		// The player is signed in before Init and Login, so the stub client's connect succeeds
		// instead of failing with SIGN_IN_REQUIRED.
		Games.Players.signIn(new Player("p-7", "Aria"));
		Bs_GameHelper.Init(game);
		Bs_GameHelper.Login();
		Bs_GameHelper.submitScore("board-1", 120);
		// The stub keeps the larger of 120 and 450, so the max-score query below loads 450.
		Bs_GameHelper.submitScore("board-1", 450);
		Bs_GameHelper.getLeaderboardMaxScore("board-1");
		Bs_GameHelper.unlockAchievement("ach-first-blood");
		unity();
		print("  unlocked achievements " + Games.Achievements.unlocked);

		// Closing the server at the end of this block stops it at once.
		try (PushServer server = new PushServer()) {
			print("== push registration");
			TestDevice.installGsf();
			// Pointing the endpoints at the server must happen before Post, so that the four Push
			// URLs reach this server.
			TestDevice.pointPushAt(server);
			System.PushAlam(game, server.url("/push/GcmReg.php"), "77", "1");
			// GSF is installed first. PushAlam starts the REGISTER service request, and
			// registerWithGcm takes that request, answers it and runs the service with the
			// REGISTRATION result.
			String regId = TestDevice.registerWithGcm(new GcmService(app()));
			CyvilorPushSystem.GetPushId((ok, id) -> print("  GetPushId: " + ok + ", " + id));
			// This pause lets a post still in flight reach the server before posts() prints and
			// clears the list.
			Thread.sleep(100);
			posts(server);

			print("== sending a push");
			Push.Post("77", "0", "Raid at nine", "Guild", regId, 3);
			posts(server);
		}

		print("== receiving a push");
		Map<String, String> message = new HashMap<String, String>();
		message.put("Msg", "Raid at nine");
		message.put("Flag", "0");
		message.put("NotiID", "5");
		message.put("Title", "Guild");
		// The reset is needed because latestToast returns as soon as any toast exists. Without it,
		// the welcome toast would be printed again.
		ShadowToast.reset();
		// deliver broadcasts RECEIVE, runs the main looper, and then runs CyvilorGCMIntentService
		// with the intent that the receiver started.
		TestDevice.deliver(new GcmService(app()), message);
		print("  toast: " + TestDevice.latestToast());
		notifications();

		print("== local notification in 60 s, the app in the background");
		TestDevice.foreground(false);
		LocalNotification.Start(game, 3, 60, "Your energy is full");
		// fireAlarm fires the next scheduled alarm at once, so the test does not wait the 60 s.
		TestDevice.fireAlarm();
		notifications();
	}
}
