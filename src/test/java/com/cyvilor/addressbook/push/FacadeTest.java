/*
 * Runs one scenario through the package's Push, CyvilorGCMIntentService, LocalNotification and
 * AlertActivity classes, with the game activity started and stub servers in place. At each step it
 * checks the result the solution.push tests expect: the endpoint used, the handed-on GCM id, the
 * posted or cancelled notification, and the alert message.
 */
package com.cyvilor.addressbook.push;

import static com.cyvilor.solution.push.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvilor.solution.push.TestDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GcmService;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
	@Test
	public void addressbookPushClassesGiveTheSameResults() throws Exception {
		Activity game = TestDevice.startGame().get();
		try (PushServer server = new PushServer()) {
			TestDevice.pointPushAt(server);
			// With the token "apns-token" the post goes to the Apn endpoint, even though the flag
			// is "0".
			Push.Post("77", "0", "Raid at nine", "", "apns-token", 0);
			assertEquals("/push/public/ApnSendMsg.php", server.requests.get(0).path);
		}

		// Without the services framework package, registration starts nothing and no id comes
		// back.
		TestDevice.installGsf();
		List<String> ids = new ArrayList<String>();
		CyvilorGCMIntentService.GCMInit(game, ids::add);
		// The callback receives exactly one id, the one the stub GCM service hands out.
		assertEquals(Arrays.asList(TestDevice.registerWithGcm(new GcmService(app()))), ids);

		// The app is put in the background so that the fired alarm posts a notification instead of
		// staying quiet.
		TestDevice.foreground(false);
		LocalNotification.Start(game, 8, 30, "Your energy is full");
		TestDevice.fireAlarm();
		assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-1) != null);
		LocalNotification.Start(game, 9, 30, "Later");
		// Cancelling id 9 removes its alarm; the id 8 alarm has already fired, so none remain.
		LocalNotification.Cancel(game, 9);
		assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

		TestDevice.notificationSound();
		Robolectric.buildActivity(AlertActivity.class, new Intent(app(), AlertActivity.class).putExtra("titleName", "Bloodstone")
				.putExtra("pushMsg", "Guild war starts")).setup();
		assertEquals("Guild war starts", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
