// Stand-in for Unity's UnityPlayer: the Unity engine is not here. It holds the current
// activity, as the engine does, and logs and keeps each message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	// Each message as "GameObject.Method(argument)", in the order sent.
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String methodName, String argument) {
		String message = gameObject + "." + methodName + "(" + argument + ")";
		Log.i("Unity", "UnitySendMessage " + message);
		messages.add(message);
	}
}
