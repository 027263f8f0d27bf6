/*
 * Hosts the Unity player. It layers a transparent full-screen frame layout and a relative layout
 * over Unity's content, and keeps the activity in static fields for later UI-thread work. Start,
 * stop and activity results are forwarded to Bs_GameHelper. Once InitXigncodeClient has run, pause
 * and resume are forwarded to the CyvilorXignCode singleton, which rescans installed apps. Matches
 * come back through OnHackDetected and go to the Unity object UIMgr. A focus loss while not paused
 * is sent to CyvilorLoginSystem.
 */
package com.cyvilor.bicoreunityandroidmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CyvilorUnityAndroidManager extends UnityPlayerActivity implements CyvilorXignCode.CyvilorXignCodeCallBack {
	private static final String TAG = "Unity";
	private static FrameLayout mFrameLayout = null;
	public static final FrameLayout.LayoutParams FRAMELAYOUT_FILL = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);
	/**
	 * Static reference used by showToast. It stays null until onCreate assigns it, so showToast
	 * needs onCreate to have run first.
	 */
	private static Activity mActivity = null;
	private static Context mContext = null;
	int mLastSystemUiVis;

	/**
	 * True between onPause and onResume. onWindowFocusChanged uses it to tell a focus loss caused
	 * by pausing from one that happens while the activity is still in the foreground.
	 */
	private boolean m_Pause = false;
	Handler mHideHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setBackgroundColor(Color.TRANSPARENT);
		// addContentView adds this frame on top of the view Unity's activity already set, instead
		// of replacing it.
		addContentView(mFrameLayout, FRAMELAYOUT_FILL);
		Log.i(TAG, "CyvilorUnityAndroidManager onCreate!!");
		
		RelativeLayout l = new RelativeLayout(this);
		addContentView(l, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		mContext = this; 
	}
	

	
	public void showToast(final String text) {
		// Toasts must be shown on the UI thread, so the call is posted there. The parameter is
		// final so the Runnable can capture it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		Bs_GameHelper.onStart();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "call onPause!!");
		// The flag is set first, so a focus loss that arrives during this pause is not reported to
		// Unity.
		m_Pause = true;
		super.onPause();
		
		// Skipped until InitXigncodeClient sets the flag, because the singleton has no activity,
		// callback or lists before initialize.
		if(m_InitXignCode)
			CyvilorXignCode.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "call onResume!!");
		m_Pause = false;
		super.onResume();

		// Rescans on every resume, so an app installed while the game was in the background is
		// found on return.
		if(m_InitXignCode)
			CyvilorXignCode.getInstance().onResume();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
		Bs_GameHelper.onStop();
	}

	/**
	 * Overridden without calling super, so the back key does not finish the activity.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "call onDestroy!!");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		Bs_GameHelper.onActivityResult(request, response, data);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("OverrideActivity", "dispatchKeyEvent called!");
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "call onWindowFocusChanged hasFocus: " + hasFocus);
		super.onWindowFocusChanged(hasFocus);

		// Focus lost while not paused is treated as a long press of the power key
		if( !hasFocus && !m_Pause)
			UnityPlayer.UnitySendMessage("CyvilorLoginSystem", "onKeyLongPressPowerKey", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "call onKeyDown keyCode: " + keyCode + ", event: " + event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.i(TAG, "call onKeyLongPress keyCode: " + keyCode + ", event: "
				+ event);
		return super.onKeyLongPress(keyCode, event);
	}
	
	/**
	 * Set by InitXigncodeClient. While it is false, pause and resume skip the scan.
	 */
	private boolean m_InitXignCode = false;

	public void setCyvilorLoginConfirm(boolean success) {

	}
	
	public void setAnalyticsParams(String gameVer, String userId, String userName)
	{
		
		
	}
	
	public void logEvent(String event)
	{
		
	}


	/**
	 * Turns a map of name to Boolean into CyvilorXignAppData entries: true marks an APK path
	 * fragment, false a package name. For example, {"a.b.c": false} becomes one package-name
	 * entry. The map is raw, so a non-String key or a non-Boolean value fails at its cast, and a
	 * null value fails on unboxing. initialize scans at once, so a match can be reported before
	 * this method returns.
	 */
	public void InitXigncodeClient(HashMap hackList) {
		Set keyset = hackList.keySet();  
		Iterator itCur = keyset.iterator();
		
		ArrayList<CyvilorXignAppData> list = new ArrayList<CyvilorXignAppData>();
		while( itCur.hasNext() )
		{
			String key = (String)itCur.next();
			boolean isApk = (Boolean)(hackList.get(key));
			CyvilorXignAppData data = new CyvilorXignAppData();
			data.SetName(key);
			data.SetIsAPK(isApk);
			list.add(data);
		}
		CyvilorXignCode.getInstance().initialize(this, this, list);

		// The flag is set only after initialize returns. If initialize throws, pause and resume
		// keep skipping the scan.
		m_InitXignCode = true;	
	}
	
	@Override
	public void OnHackDetected(int hackCode, String hackName) {
		UnityPlayer.UnitySendMessage("UIMgr", "OnHackDetected", hackName);
	}

	@Override
	public void OnLog(String message) {

	}

	@Override
	public int SendPacket(byte[] packet) {
		return 0;
	}
	
	
}
