/*
 * Tests GCM registration through CyvilorPushSystem and the GCM intent service: the registration
 * post to the server, handing on a stored id, how the device code is derived, and what happens
 * when the services framework is absent. Before each test the static push id is reset, the game
 * activity is started and the framework package is installed. pushIdCallback blocks until
 * GetPushId answers and returns its two arguments as a list.
 */
package com.cyvilor.push;

import static com.cyvilor.solution.push.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyvilor.solution.push.CyvilorGCMIntentService;
import com.cyvilor.solution.push.TestDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GcmService;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	Activity game;

	@Before
	public void start() throws Exception {
		// The id is static, so it is reset to keep one test's registration from being seen by the
		// next.
		CyvilorPushSystem.AppPushId = "";
		game = TestDevice.startGame().get();
		TestDevice.installGsf();
	}

	static List<Object> pushIdCallback() throws Exception {
		// The future carries the callback's arguments back to the test. The timeout fails the test
		// instead of letting it hang.
		CompletableFuture<List<Object>> answer = new CompletableFuture<List<Object>>();
		CyvilorPushSystem.GetPushId((ok, id) -> answer.complete(Arrays.asList(ok, id)));
		return answer.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void pushAlamRegistersWithGcmAndPostsTheIdToTheRegistUrl() throws Exception {
		// The SIM country must come back in the CountryCode field.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
		try (PushServer server = new PushServer()) {
			com.cyvilor.task.System.PushAlam(game, server.url("/push/GcmReg.php"), "77", "1");
			// The stub hands out an id, and the registration posts it exactly once to the URL
			// given.
			String regId = TestDevice.registerWithGcm(new GcmService(app()));

			assertEquals(1, server.requests.size());
			assertEquals("/push/GcmReg.php", server.requests.get(0).path);
			assertEquals(Map.of("MacAddr", "00:00:00:00:00:00", "AppID", "com.pelnedor.bloodstone.android", "CountryCode", "kr",
					"PlatformID", "1", "GameID", "77", "PushID", regId, "CyvilorCode", CyvilorPushSystem.GetCyvilorCode()),
					server.requests.get(0).fields);
			assertEquals(Arrays.asList(true, regId), pushIdCallback());

			// With the id stored, GCMInit hands it on without registering again.
			List<String> handedOn = new ArrayList<String>();
			// With the id already stored, GCMInit starts no service and the callback receives the
			// stored id.
			CyvilorGCMIntentService.GCMInit(game, handedOn::add);
			assertNull(shadowOf(app()).getNextStartedService());
			assertEquals(Arrays.asList(regId), handedOn);
		}
	}

	@Test
	public void withoutPhoneStateTheCyvilorCodeStillComesFromTheDevice() {
		// Without phone-state permission, the code comes from ANDROID_ID. The cached uuid is
		// cleared after each change so the code is worked out again, and a different ANDROID_ID
		// gives a different code.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		CyvilorPushSystem.onCreate(game, "77", "1");
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		CyvilorPushSystem.uuid = null;
		String code = CyvilorPushSystem.GetCyvilorCode();
		assertEquals(code, com.cyvilor.task.System.CreateUUID());
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a81c05d6e7b94");
		CyvilorPushSystem.uuid = null;
		assertNotEquals(code, CyvilorPushSystem.GetCyvilorCode());
	}

	@Test
	public void withoutGoogleServicesNoIdComes() throws Exception {
		// Without the framework package, onCreate starts no registration service and GetPushId
		// answers false with a null id.
		shadowOf(app().getPackageManager()).deletePackage("com.google.android.gsf");
		CyvilorPushSystem.onCreate(game, "77", "1");
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(Arrays.asList(false, null), pushIdCallback());
	}
}
