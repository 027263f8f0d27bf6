/*
 * Tests the static Bs_GameHelper bridge against stubbed Games classes, reading the results as
 * "AndroidGoogleManager.<callback>(status|values)" messages sent to Unity, with status 0 on
 * success. Each test clears the static helper and the signed-in player before the activity starts,
 * so state does not carry over between tests. Screens opened for result are answered through the
 * shadow activity, which is how the sign-in answer and the close callbacks reach the helper.
 * Scores, achievements and the not-signed-in path are checked through the stub's records and the
 * "Unity" log tag.
 */
package com.cyvilor.bicoreunityandroidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvilor.solution.push.TestDevice;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	ActivityController<? extends Activity> controller;
	Activity game;
	ShadowActivity screen;

	@Before
	public void start() throws Exception {
		// Both the helper and the stub's player are static, so they are reset before each test.
		Bs_GameHelper.mHelper = null;
		Games.Players.signIn(null);
		controller = TestDevice.startGame();
		game = controller.get();
		screen = shadowOf(game);
	}

	/**
	 * With a player in place, Login connects at once. The messages are then cleared so callers see
	 * only their own.
	 */
	void signIn() {
		Games.Players.signIn(new Player("p-7", "Aria"));
		Bs_GameHelper.Init(game);
		Bs_GameHelper.Login();
		UnityPlayer.messages.clear();
	}

	// Closes the screen started last and returns the intent that started it.
	Intent closeScreen() {
		Intent shown = screen.getNextStartedActivityForResult().intent;
		// The cancel is delivered through the activity's onActivityResult, just as a real screen
		// closing would be.
		screen.receiveResult(shown, Activity.RESULT_CANCELED, null);
		return shown;
	}

	@Test
	public void signedInPlayerSignsInAndOut() {
		Games.Players.signIn(new Player("p-7", "Aria"));
		Bs_GameHelper.Init(game);
		Bs_GameHelper.Login();
		// The success message carries status 0, then the player id and the name, separated by
		// pipes.
		assertEquals(Arrays.asList("AndroidGoogleManager.onSignInSucceeded(0|p-7|Aria)"), UnityPlayer.messages);
		assertTrue(Bs_GameHelper.isSignedIn());
		Bs_GameHelper.signOut();
		assertFalse(Bs_GameHelper.isSignedIn());
	}

	@Test
	public void theActivityStoppingAndStartingDisconnectsAndReconnects() {
		signIn();
		// Stopping disconnects, and restarting reconnects. Because signIn cleared the messages,
		// the single success message comes from the reconnect.
		controller.pause().stop();
		assertFalse(Bs_GameHelper.isSignedIn());
		controller.restart().resume();
		assertTrue(Bs_GameHelper.isSignedIn());
		assertEquals(Arrays.asList("AndroidGoogleManager.onSignInSucceeded(0|p-7|Aria)"), UnityPlayer.messages);
	}

	@Test
	public void signInScreenAnswerReachesTheHelperThroughTheActivity() {
		Bs_GameHelper.Init(game);
		Bs_GameHelper.Login();
		// With no player signed in, Login opens the sign-in screen for result.
		Intent signInScreen = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(signInScreen, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("AndroidGoogleManager.onSignInFailed()"), UnityPlayer.messages);

		Bs_GameHelper.Login();
		signInScreen = screen.getNextStartedActivityForResult().intent;
		// The player is set before the OK answer, so the reconnect succeeds as p-9. Its message
		// follows the earlier failure at index 1.
		Games.Players.signIn(new Player("p-9", "Bren"));
		screen.receiveResult(signInScreen, Activity.RESULT_OK, null);
		assertEquals("AndroidGoogleManager.onSignInSucceeded(0|p-9|Bren)", UnityPlayer.messages.get(1));
		assertTrue(Bs_GameHelper.isSignedIn());
	}

	@Test
	public void leaderboardsGiveTheBestScoreAndReportTheirClosing() {
		signIn();
		Bs_GameHelper.submitScore("board-1", 120);
		Bs_GameHelper.submitScore("board-1", 450);
		Bs_GameHelper.submitScore("board-1", 300);
		// The best of 120, 450 and 300 is 450. A board never played reports status -9999 with
		// score 0.
		Bs_GameHelper.getLeaderboardMaxScore("board-1");
		Bs_GameHelper.getLeaderboardMaxScore("board-never-played");
		assertEquals(Arrays.asList("AndroidGoogleManager.onGetLeaderboardMaxScore(0|450)",
				"AndroidGoogleManager.onGetLeaderboardMaxScore(-9999|0)"), UnityPlayer.messages);

		UnityPlayer.messages.clear();
		Bs_GameHelper.displayAllLeaderboard();
		closeScreen();
		Bs_GameHelper.displayLeaderboard("board-1");
		// displayLeaderboard puts the board id in the "leaderboardId" extra. Each of the two
		// closed screens reports onBoardClosed once.
		assertEquals("board-1", closeScreen().getStringExtra("leaderboardId"));
		assertEquals(Collections.nCopies(2, "AndroidGoogleManager.onBoardClosed()"), UnityPlayer.messages);
	}

	@Test
	public void achievementUpdatesReachTheServiceAndItsScreenReportsItsClosing() {
		signIn();
		Bs_GameHelper.unlockAchievement("ach-first-blood");
		Bs_GameHelper.incrementAchievement("ach-hundred-kills", 3);
		Bs_GameHelper.incrementAchievement("ach-hundred-kills", 4);
		assertTrue(Games.Achievements.unlocked.contains("ach-first-blood"));
		// Increments add up: 3 + 4 = 7 steps.
		assertEquals(7, (int) Games.Achievements.steps.get("ach-hundred-kills"));
		// The unlock and the two increments each log status 0.
		assertEquals(3, ShadowLog.getLogsForTag("Unity").stream()
				.filter(log -> log.msg.equals("onUpdateAchievementResultCallback statusCode: 0")).count());

		Bs_GameHelper.displayAchievement();
		closeScreen();
		assertEquals(Arrays.asList("AndroidGoogleManager.onBoardClosed()"), UnityPlayer.messages);
	}

	@Test
	public void withoutSignInNothingIsSentAndErrorsAreLogged() {
		Bs_GameHelper.Init(game);
		Bs_GameHelper.submitScore("board-2", 10);
		Bs_GameHelper.getLeaderboardMaxScore("board-2");
		Bs_GameHelper.displayAllLeaderboard();
		Bs_GameHelper.displayLeaderboard("board-2");
		Bs_GameHelper.unlockAchievement("ach-2");
		Bs_GameHelper.incrementAchievement("ach-3", 1);
		Bs_GameHelper.displayAchievement();
		assertTrue(UnityPlayer.messages.isEmpty());
		assertNull(screen.getNextStartedActivityForResult());
		assertFalse(Games.Achievements.unlocked.contains("ach-2"));
		// The seven calls log "GooglePlus not logined" six times between them, and none sends a
		// message, opens a screen or unlocks anything.
		assertEquals(6, ShadowLog.getLogsForTag("Unity").stream().filter(log -> log.msg.equals("GooglePlus not logined")).count());
	}
}
