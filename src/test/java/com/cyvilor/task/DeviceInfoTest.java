/*
 * Checks the device-information calls of the task package's System class against values planted in
 * Robolectric's telephony, activity-manager and connectivity shadows, once TestDevice has started
 * the game's launcher activity. Each test first sets what the phone should report, then reads it
 * back through System and compares. The cases also cover the fallback for a missing line number,
 * the SDK 15 memory path and the three connectivity outcomes. Inside this package, the name System
 * means com.cyvilor.task.System, which hides java.lang.System.
 */
package com.cyvilor.task;

import static com.cyvilor.solution.push.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cyvilor.push.CyvilorPushSystem;
import com.cyvilor.solution.push.TestDevice;

import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	Activity game;
	ShadowTelephonyManager phone;

	@Before
	public void start() throws Exception {
		// startGame clears UnityPlayer's message list and runs the launcher activity through
		// setup(), so game is created and resumed before a test uses it as a context.
		game = TestDevice.startGame().get();
		phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void systemGivesTheDevicesValues() {
		phone.setLine1Number("+821055501234");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Memory is given in bytes: 700 × 1048576 = 734003200. FreeMemory is expected to answer
		// 700, so it reports whole megabytes.
		memory.availMem = 700L * 1048576L;
		memory.totalMem = 3000L * 1048576L;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// Locale.KOREA has the country KR, and GetCountyCode is expected to give it lower-cased as
		// "kr".
		Locale.setDefault(Locale.KOREA);

		String uuid = System.CreateUUID();
		// Parsing and re-formatting give back the same string only if the id is a UUID in its
		// canonical lower-case 36-character form.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		// A second call must return the same id, so the id is kept, not made anew on each call.
		assertEquals(uuid, System.CreateUUID());
		CyvilorPushSystem.onCreate(game, "77", "1");
		// After onCreate, the push system's code is the same UUID that System created.
		assertEquals(uuid, CyvilorPushSystem.GetCyvilorCode());
		assertEquals("+821055501234", System.getPhoneNumber());
		assertEquals(700L, System.FreeMemory());
		assertEquals(3000L, System.TotalMemory());
		assertEquals("kr", System.GetCountyCode());
		assertEquals(Build.VERSION.SDK_INT, System.GetAndroidVersion());
		assertEquals(Build.DEVICE, System.GetAndroidDeviceModel());
	}

	@Test
	public void totalMemoryBeforeJellyBeanIsMegabytesOfMeminfo() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed by reflection because it is a static final field. The finally block
		// puts it back even when the assertion fails, since the static field would otherwise keep
		// 15.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		try {
			// getTotalRAM is read as kilobytes, so a value of "3072000" is expected to give a
			// TotalMemory of 3000.
			assertEquals(Long.parseLong(System.getTotalRAM()) / 1024L, System.TotalMemory());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void aMissingLineNumberIs1111() {
		phone.setLine1Number(null);
		assertEquals("1111", System.getPhoneNumber());
	}

	@Test
	public void connectivityIsWifiMobileOrNone() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		assertEquals(System.TYPE_WIFI, System.getConnectivityStatus());
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		assertEquals(System.TYPE_MOBILE, System.getConnectivityStatus());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network at all, the status falls to TYPE_NOT_CONNECTED.
		assertEquals(System.TYPE_NOT_CONNECTED, System.getConnectivityStatus());
	}

	static NetworkInfo network(int type) {
		// A network that is connected and available, of the given type, with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}
}
