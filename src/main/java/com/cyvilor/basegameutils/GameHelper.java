/*
 * Wraps a GoogleApiClient built with only the Games API and turns its connection callbacks into
 * the listener's two sign-in outcomes. setup must run before onStart, beginUserInitiatedSignIn or
 * any other call that uses the client, because it builds the client they dereference. A connect
 * begun by beginUserInitiatedSignIn that fails with a resolution opens the sign-in screen under
 * RC_RESOLVE. The activity must pass its onActivityResult here: an OK answer connects again, and
 * any other answer gives up. Each failure records a SignInFailureReason, which the next successful
 * connection clears.
 */
package com.cyvilor.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

// Connects the activity to Google Play Games and tells its listener whether sign-in succeeded.
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "GameHelper";
	/**
	 * Marks the sign-in screen's answer; onActivityResult ignores results with any other request
	 * code.
	 */
	static final int RC_RESOLVE = 9001;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static class SignInFailureReason {
		int mServiceErrorCode;

		public SignInFailureReason(int serviceErrorCode) {
			mServiceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}
	}

	Activity mActivity;
	boolean mDebugLog = false;
	/**
	 * Allows at most one resolution screen per beginUserInitiatedSignIn. Connects started from
	 * onStart leave it false, so their failures go straight to giveUp without showing a screen.
	 */
	boolean mUserInitiatedSignIn = false;
	GameHelperListener mListener;
	/**
	 * Null until setup; isSignedIn checks for null, but the other methods do not.
	 */
	GoogleApiClient mGoogleApiClient;
	SignInFailureReason mSignInFailureReason;

	// Only the Games client is built, whichever clients are asked for.
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	void debugLog(String message) {
		if (mDebugLog)
			Log.d(TAG, message);
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).addApi(Games.API).build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * The activity is taken again so that a resolution screen starts from the current instance.
	 */
	public void onStart(Activity act) {
		mActivity = act;
		debugLog("onStart: connecting");
		mGoogleApiClient.connect();
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		// When already connected, success is reported again at once and no new connect is made.
		if (mGoogleApiClient.isConnected()) {
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		// The Games sign-out is sent before the disconnect, while the client is still connected.
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}

	public void reconnectClient() {
		mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
	}

	public String getInvitationId() {
		// No invitations are received through this helper.
		return null;
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("onActivityResult: sign-in screen answered " + responseCode);
		// RESULT_OK retries the connect, which now ends in onConnected. A cancel or any other code
		// records SIGN_IN_REQUIRED and reports failure.
		if (responseCode == Activity.RESULT_OK)
			mGoogleApiClient.connect();
		else
			giveUp(new SignInFailureReason(ConnectionResult.SIGN_IN_REQUIRED));
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		// Clearing both values means a later failure is not treated as user-initiated and
		// hasSignInError returns false.
		mUserInitiatedSignIn = false;
		mSignInFailureReason = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		debugLog("onConnectionSuspended: " + cause);
		mListener.onSignInFailed();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result.getErrorCode());
		if (mUserInitiatedSignIn && result.hasResolution()) {
			// The flag is cleared before the screen opens, so a failure after an OK answer gives
			// up rather than opening the screen again.
			mUserInitiatedSignIn = false;
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				debugLog("onConnectionFailed: the sign-in screen could not start");
			}
		}
		// Also reached when the screen could not be started, using the original error code.
		giveUp(new SignInFailureReason(result.getErrorCode()));
	}

	void giveUp(SignInFailureReason reason) {
		mUserInitiatedSignIn = false;
		mSignInFailureReason = reason;
		mListener.onSignInFailed();
	}
}
