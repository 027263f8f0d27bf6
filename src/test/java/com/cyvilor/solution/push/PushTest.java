/*
 * Tests Push.Post and PostMulty, which choose an endpoint and form fields, and how GCM data
 * delivered through the stub service becomes a toast and a notification. Each test opens its own
 * PushServer stub, points the push classes at it and closes it afterwards. receive returns the
 * notification posted under the id (NotiID << 8) | Flag, and opens returns the intent that a tap
 * on that notification starts.
 */
package com.cyvilor.solution.push;

import static com.cyvilor.solution.push.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.GcmService;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Shaped like a GCM registration id: Post sends this token to the Gcm endpoint, but
	 * "apns-token" to the Apn one.
	 */
	static final String GCM_ID = "APA91b" + "x".repeat(120);
	PushServer server;

	@Before
	public void start() throws Exception {
		server = new PushServer();
		TestDevice.pointPushAt(server);
	}

	@After
	public void stop() {
		server.close();
	}

	@Test
	public void postPicksTheEndpointAndSendsTitleAndBadgeOnlyWhenGiven() {
		// Title and Badge are sent only when given: "" with 0, and null with null, leave them out.
		// PostMulty's last argument picks the Gcm group endpoint when true and the Apn group
		// endpoint when false.
		Push.Post("77", "0", "Raid at nine", "Guild", GCM_ID, 3);
		Push.Post("77", "1", "Raid at ten", "", "apns-token", 0);
		Push.PostMulty("77", "0", "All", null, "id1,id2", null, true);
		Push.PostMulty("77", "0", "All", "News", "id3,id4", 2, false);

		assertEquals("/push/public/GcmSendMsg.php", server.requests.get(0).path);
		assertEquals(Map.of("GameID", "77", "Flag", "0", "Msg", "Raid at nine", "Title", "Guild", "PushID", GCM_ID, "Badge", "3"),
				server.requests.get(0).fields);
		assertEquals("/push/public/ApnSendMsg.php", server.requests.get(1).path);
		assertEquals(Map.of("GameID", "77", "Flag", "1", "Msg", "Raid at ten", "PushID", "apns-token"), server.requests.get(1).fields);
		assertEquals("/push/public/GcmSendMsgGroup.php", server.requests.get(2).path);
		assertEquals(Map.of("GameID", "77", "Flag", "0", "Msg", "All", "PushID", "id1,id2"), server.requests.get(2).fields);
		assertEquals("/push/public/ApnSendMsgGroup.php", server.requests.get(3).path);
		assertEquals("News", server.requests.get(3).fields.get("Title"));
		assertEquals("2", server.requests.get(3).fields.get("Badge"));
	}

	static Notification receive(Map<String, String> data) {
		TestDevice.deliver(new GcmService(app()), data);
		// For example, NotiID 5 with Flag 0 gives 5 << 8 = 1280; NotiID 6 with Flag 2 gives 1538.
		int id = (Integer.parseInt(data.get("NotiID")) << 8) | Integer.parseInt(data.get("Flag"));
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static Intent opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aMessageShowsItsToastAndANotificationThatRunsTheApp() throws Exception {
		Notification notification = receive(Map.of("Msg", "Raid at nine", "Flag", "0", "NotiID", "5", "Title", "Guild"));
		// The message is also shown as a toast.
		assertEquals("Raid at nine", TestDevice.latestToast());
		assertEquals("Guild", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Raid at nine", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(TestDevice.launchComponent(), opens(notification).getComponent());
	}

	@Test
	public void urlFlagsOpenTheUrlAndAnEmptyTitleIsTheAppsLabel() {
		// Flags 1 and 2 open the URL with ACTION_VIEW, and an empty title is replaced by the app's
		// label. They share NotiID 6 but get different ids, 1537 and 1538.
		for (String flag : new String[] { "1", "2" }) {
			Notification notification = receive(Map.of("Msg", "Sale", "Flag", flag, "NotiID", "6", "Title", "", "URL", "http://shop.example/sale"));
			assertEquals(Intent.ACTION_VIEW, opens(notification).getAction());
			assertEquals("http://shop.example/sale", opens(notification).getDataString());
			assertEquals("Bloodstone", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		}
	}

	@Test
	public void bigPictureAndPriorityShapeTheNotification() throws Exception {
		server.put("/img/raid.png", TestDevice.png());
		// Prior "2" gives PRIORITY_MAX, and a fetched big picture selects BigPictureStyle. Without
		// a picture, BigTextStyle is used.
		Notification notification = receive(Map.of("Msg", "Raid", "Flag", "0", "NotiID", "7", "Prior", "2", "URLBigPicture", server.url("/img/raid.png")));
		assertEquals(Notification.PRIORITY_MAX, notification.priority);
		assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));

		notification = receive(Map.of("Msg", "Raid", "Flag", "0", "NotiID", "8"));
		assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
	}

	@Test
	public void bannersOpenByTheirTypeAndNeedTheirIcon() throws Exception {
		server.put("/img/banner.png", TestDevice.png());
		String icon = server.url("/img/banner.png");
		// A banner (Flag 4) opens according to BannerType: 0 gives an intent with no action, 1
		// opens the URL, and 2 starts the app.
		Map<String, String> banner = Map.of("Msg", "Event", "Flag", "4", "NotiID", "9", "URL", "http://event.example", "URLIcon", icon, "BannerType", "0");
		assertNull(opens(receive(banner)).getAction());
		banner = Map.of("Msg", "Event", "Flag", "4", "NotiID", "10", "URL", "http://event.example", "URLIcon", icon, "BannerType", "1");
		assertEquals("http://event.example", opens(receive(banner)).getDataString());
		banner = Map.of("Msg", "Event", "Flag", "4", "NotiID", "11", "URL", "http://event.example", "URLIcon", icon, "BannerType", "2");
		assertEquals(TestDevice.launchComponent(), opens(receive(banner)).getComponent());

		// A banner with no icon URL, or with an icon that cannot be fetched, posts nothing. No
		// banner in this test, posted or not, showed a toast.
		assertNull(receive(Map.of("Msg", "Event", "Flag", "4", "NotiID", "12", "BannerType", "1")));
		assertNull(receive(Map.of("Msg", "Event", "Flag", "4", "NotiID", "13", "URLIcon", "http://127.0.0.1:1/closed.png")));
		assertNull(ShadowToast.getLatestToast());
	}
}
