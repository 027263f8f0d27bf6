/*
 * Starts the launcher activity through TestDevice before each test and checks its Unity-facing
 * behaviour through the messages the UnityPlayer stub records. The tests cover the overlay and
 * toasts, the power-key report on focus loss, and the installed-package scan that
 * InitXigncodeClient starts. The controller is kept so tests can pause and resume the activity.
 */
package com.cyvilor.bicoreunityandroidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyvilor.solution.push.TestDevice;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	ActivityController<? extends Activity> controller;
	CyvilorUnityAndroidManager game;

	@Before
	public void start() throws Exception {
		controller = TestDevice.startGame();
		game = (CyvilorUnityAndroidManager) controller.get();
	}

	@Test
	public void launcherActivityStartsWithItsOverlayAndShowsToasts() {
		assertSame(game, UnityPlayer.currentActivity);
		// After start, the content frame holds two children, which the test name counts as the
		// activity and its overlay.
		assertEquals(2, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
		game.showToast("Welcome back");
		// The toast appears only after the main looper runs its queued work.
		TestDevice.idle();
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void focusLostWhileNotPausedIsThePowerKey() {
		// Losing focus while running sends the power-key message. After pause, the same event
		// sends nothing.
		game.onWindowFocusChanged(false);
		assertEquals(Arrays.asList("CyvilorLoginSystem.onKeyLongPressPowerKey()"), UnityPlayer.messages);
		UnityPlayer.messages.clear();
		controller.pause();
		game.onWindowFocusChanged(false);
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	/**
	 * According to the test below, a key mapped to false matches a package name, and a key mapped
	 * to true matches part of an APK path. For example, "speedhack" matches
	 * "/data/app/speedhack-2/base.apk".
	 */
	static HashMap<String, Boolean> hackList() {
		HashMap<String, Boolean> list = new HashMap<String, Boolean>();
		list.put("com.cheat.engine", false);
		list.put("speedhack", true);
		return list;
	}

	@Test
	public void antiCheatFindsListedPackagesAndApkPaths() {
		TestDevice.installApp("org.example.notes", "Notes", "/data/app/org.example.notes/base.apk");
		game.InitXigncodeClient(hackList());
		assertTrue(UnityPlayer.messages.isEmpty());

		TestDevice.installApp("com.cheat.engine", "Cheat Engine", "/data/app/com.cheat.engine/base.apk");
		game.InitXigncodeClient(hackList());
		// The report names the app by its label, not by its package.
		assertEquals(Arrays.asList("UIMgr.OnHackDetected(Cheat Engine)"), UnityPlayer.messages);
	}

	@Test
	public void antiCheatScansAgainOnPauseAndResume() {
		// The scan list is set up before the app is installed, so both hits come from the rescans
		// on pause and on resume.
		game.InitXigncodeClient(hackList());
		TestDevice.installApp("org.tools.fast", "Fast Tools", "/data/app/speedhack-2/base.apk");
		controller.pause();
		controller.resume();
		assertEquals(Arrays.asList("UIMgr.OnHackDetected(Fast Tools)", "UIMgr.OnHackDetected(Fast Tools)"), UnityPlayer.messages);
	}
}
