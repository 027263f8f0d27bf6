/*
 * Tests LocalNotification alarms and AlertActivity popups. Before each test the game is started,
 * TestMode is set to NONE and the app is put in the background, the state in which a fired alarm
 * posts a notification. alarms and posted read the shadow alarm and notification managers; a local
 * notification is looked up by id -1. text inflates the notification's custom content view and
 * reads a TextView found by its resource name.
 */
package com.cyvilor.solution.push;

import static com.cyvilor.solution.push.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	Activity game;

	@Before
	public void start() throws Exception {
		game = TestDevice.startGame().get();
		LocalNotification.TestMode = LocalNotification.ETestMode.NONE;
		TestDevice.foreground(false);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	static Notification posted() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-1);
	}

	static CharSequence text(Notification notification, String view) {
		// The view id is looked up by name, and the RemoteViews is applied into a spare
		// FrameLayout so its TextViews can be read.
		int id = app().getResources().getIdentifier(view, "id", app().getPackageName());
		return ((TextView) notification.contentView.apply(app(), new FrameLayout(app())).findViewById(id)).getText();
	}

	@Test
	public void theAlarmPostsTheMessageWhileTheAppIsInTheBackground() {
		long now = System.currentTimeMillis();
		LocalNotification.Start(game, 3, 30, "Your energy is half full");
		LocalNotification.Start(game, 3, 60, "Your energy is full");
		// The second Start with id 3 replaces the first. The next alarm is due 60 s on, at now +
		// 60000 ms within a 1 s tolerance, rather than at 30 s.
		assertEquals(now + 60000, alarms().peekNextScheduledAlarm().getTriggerAtMs(), 1000);
		TestDevice.fireAlarm();

		Notification notification = posted();
		// The message and title fill the noti_msg and noti_title views, the ticker carries the
		// title, and a tap starts the launch component.
		assertEquals("Your energy is full", text(notification, "noti_msg").toString());
		assertEquals("Bloodstone", text(notification, "noti_title").toString());
		assertEquals("Bloodstone", notification.tickerText.toString());
		assertEquals(TestDevice.launchComponent(), shadowOf(notification.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void testModeAndForegroundDecideWhatTheAlarmDoes() {
		// In the foreground with TestMode NONE, nothing is posted. NOTI posts anyway, and ALERT
		// starts AlertActivity with the title and message as extras.
		TestDevice.foreground(true);
		LocalNotification.Start(game, 3, 60, "Quiet");
		TestDevice.fireAlarm();
		assertNull(posted());

		LocalNotification.TestMode = LocalNotification.ETestMode.NOTI;
		LocalNotification.Start(game, 5, 60, "Shown anyway");
		TestDevice.fireAlarm();
		assertEquals("Shown anyway", text(posted(), "noti_msg").toString());

		LocalNotification.TestMode = LocalNotification.ETestMode.ALERT;
		LocalNotification.Start(game, 6, 60, "Popup");
		TestDevice.fireAlarm();
		Intent popup = shadowOf(app()).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("Bloodstone", popup.getStringExtra("titleName"));
		assertEquals("Popup", popup.getStringExtra("pushMsg"));
	}

	@Test
	public void cancelRemovesTheAlarm() {
		LocalNotification.Start(game, 3, 60, "Soon");
		LocalNotification.Start(game, 4, 90, "Later");
		// Only the id 4 alarm remains, and its intent carries its message under
		// LocalNotification.Msg.
		LocalNotification.Cancel(game, 3);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals("Later", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra(LocalNotification.Msg));
	}

	/**
	 * Builds an AlertActivity with push type, title, message and URL extras, after preparing the
	 * notification sound.
	 */
	static AlertActivity alert(Class<? extends AlertActivity> type, int pushType) {
		TestDevice.notificationSound();
		Intent intent = new Intent(app(), type).putExtra("pushType", pushType).putExtra("titleName", "Bloodstone")
				.putExtra("pushMsg", "Guild war starts").putExtra("URL", "http://news.example/war");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The button is clicked, then the looper is idled so that the started activity and the finish
	 * take effect.
	 */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestDevice.idle();
	}

	@Test
	public void alertShowsTitleAndMessageAndOkRunsTheApp() {
		AlertActivity popup = alert(AlertActivity.class, CyvilorGCMIntentService.PUSH_EVENT_RUNAPP);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bloodstone", shadowOf(dialog).getTitle().toString());
		assertEquals("Guild war starts", shadowOf(dialog).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		// For a run-app push, OK starts the launch component and finishes the popup.
		assertEquals(TestDevice.launchComponent(), shadowOf(popup).getNextStartedActivity().getComponent());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void alertReadsItsIconUrlOffTheMainThread() throws Exception {
		// Robolectric allows network on the main thread, which Android doesn't: the proxy lookup shows the thread.
		List<Thread> readers = new ArrayList<Thread>();
		ProxySelector proxies = ProxySelector.getDefault();
		// Records the thread of every proxy lookup. The default selector is restored in finally so
		// later tests are unaffected.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				readers.add(Thread.currentThread());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try (PushServer server = new PushServer()) {
			server.put("/icon.png", TestDevice.png());
			TestDevice.notificationSound();
			Robolectric.buildActivity(AlertActivity.class, new Intent(app(), AlertActivity.class).putExtra("URLIcon", server.url("/icon.png")))
					.setup();
			assertEquals("/icon.png", server.requests.get(0).path);
			// The server's recorded request shows a fetch took place, and the first lookup did not
			// run on the main looper thread.
			assertNotEquals(Looper.getMainLooper().getThread(), readers.get(0));
		} finally {
			ProxySelector.setDefault(proxies);
		}
	}

	@Test
	public void alertOkOpensTheUrlOfUrlAndBannerPushesAndCancelCloses() {
		// Types 1, 2 and 4 open the URL on OK. A run-app push closed with Cancel starts nothing
		// and finishes.
		for (int pushType : new int[] { 1, 2, 4 }) {
			AlertActivity popup = alert(AlertActivity.class, pushType);
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("http://news.example/war", shadowOf(popup).getNextStartedActivity().getDataString());
		}
		AlertActivity popup = alert(AlertActivity.class, CyvilorGCMIntentService.PUSH_EVENT_RUNAPP);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(popup).getNextStartedActivity());
		assertTrue(popup.isFinishing());
	}
}
