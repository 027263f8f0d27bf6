/*
 * Makes the push client available under this package. The constructor hands the activity and event
 * to the parent. Each static method (register, post and multi-target post) forwards every argument
 * unchanged to the parent method of the same name.
 */
package com.cyvilor.addressbook.push;

import android.app.Activity;

public class Push extends com.cyvilor.solution.push.Push {

	public Push(Activity act, com.cyvilor.solution.push.Push.Event e) {
		super(act, e);
	}

	public static void Regist(String macAddress, String appId, String countryCode, String platformId, String gameId, String pushId, String cyvilorCode) {
		com.cyvilor.solution.push.Push.Regist(macAddress, appId, countryCode, platformId, gameId, pushId, cyvilorCode);
	}

	public static void Post(String gameId, String flag, String msg, String title, String pushId, Integer badgeNumber) {
		com.cyvilor.solution.push.Push.Post(gameId, flag, msg, title, pushId, badgeNumber);
	}

	/**
	 * pushIds arrives as a single string and is passed on whole. Splitting it, and using bAndroid,
	 * happen in the parent.
	 */
	public static void PostMulty(String gameId, String flag, String msg, String title, String pushIds, Integer badgeNumber, boolean bAndroid) {
		com.cyvilor.solution.push.Push.PostMulty(gameId, flag, msg, title, pushIds, badgeNumber, bAndroid);
	}
}
