/*
 * Lets a Unity game use Google Play Games services through static methods that Unity code can
 * call. It keeps one shared GameHelper and the host Activity in static fields, and forwards
 * sign-in, score submission, leaderboard and achievement requests to the Games API. Init must run
 * first: it stores the Activity, then creates the helper and attaches the sign-in listener on the
 * UI thread, and most other methods use mHelper directly. Results go back to Unity through
 * UnitySendMessage on the object AndroidGoogleManager, as fields joined by '|' and led by 0 for
 * success or -9999 for failure. The Activity must forward its onStart, onStop and onActivityResult
 * calls here, so the helper can manage its connection and closed board screens get reported.
 */
package com.cyvilor.bicoreunityandroidmanager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cyvilor.basegameutils.GameHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.unity3d.player.UnityPlayer;

public class Bs_GameHelper {

	/**
	 * Request codes given to startActivityForResult; onActivityResult matches them to report that
	 * a board screen has closed.
	 */
	static final int REQUEST_LEADERBOARD = 1010;
	static final int REQUEST_ACHIEVEMENTS = 1011;
	
	/**
	 * Client selection flags passed to the GameHelper constructor; by default only CLIENT_GAMES is
	 * requested, through mRequestedClients.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL = 15;

	public static final String TAG = "Unity";
    /**
     * Status codes that lead the '|'-separated strings sent to Unity.
     */
    public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = -9999;
	
	/**
	 * Stays null until getGameHelper runs, either from Init's UI-thread task or from a direct
	 * call.
	 */
	public static GameHelper mHelper;
	public static Activity mActivity;

	private static Bs_GameHelper mSingleton = null;

	/**
	 * Read only when getGameHelper creates the helper, so changing it later has no effect on a
	 * helper that already exists.
	 */
	public static int mRequestedClients =  CLIENT_GAMES;

	public static boolean mDebugLog = false;
	public static boolean mIsInitialized = false;

	public static void setInitialized(boolean init) {
		mIsInitialized = init;
	}

	public static boolean isInitialized() {
		return mIsInitialized;
	}
	
	public static Bs_GameHelper Instance( )
	{
		return mSingleton;
	}
	
	public static void Init(Activity act )
	{
		Log.i(TAG, "Bs_GameHelper Init!!");
		mActivity = act;
		
		// Building and setting up the helper is posted to the UI thread, so mHelper may still be
		// null when Init returns.
		mActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Log.i(TAG, "Bs_GameHelper run()!");
		    	if( mHelper == null )
		    		getGameHelper();
		    	
		    	mHelper.setup(mGameHelperListener);
		    }
		});
				
		// Set at once, without waiting for the posted setup, so it means Init was called, not that
		// the helper is ready.
		setInitialized(true);
	}
	
	public static void Login( )
	{
		Log.i(TAG, "Bs_GameHelper Login!!");
		// Starts sign-in only when not already signed in; the outcome arrives later through
		// mGameHelperListener.
		mActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	if( !mHelper.isSignedIn() )
		    		mHelper.beginUserInitiatedSignIn();
		    }
		});
	}
	
	public static void LoginOut()
	{
	}
	
    /**
     * The null checks let these lifecycle forwards run safely before the helper exists.
     */
    public static void onStart() {
        if (mHelper != null)
            mHelper.onStart(mActivity);
    }

    public static void onStop() {
        if (mHelper != null)
            mHelper.onStop();
    }
    
    /**
     * The helper sees every result first. After that, both 1010 and 1011 lead to
     * boardClosedResult, so Unity gets the same onBoardClosed message whichever screen closed and
     * whatever the response code was.
     */
    public static void onActivityResult(int request, int response, Intent data) {
        if (mHelper != null) { 
        	mHelper.onActivityResult(request, response, data);
            if ( request == REQUEST_LEADERBOARD )
            {
            	Log.w("GooglePlus", "레더보드 보기 종료");
            	boardClosedResult();
            }
            else if ( request == REQUEST_ACHIEVEMENTS )
            {
            	Log.w("GooglePlus", "업적 보기 종료");
            	boardClosedResult();
            }
        }
    }  
    
	/**
	 * Creates the helper lazily, only once, and applies the debug flag to it at creation time.
	 */
	public static GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper( mActivity, mRequestedClients);
			mHelper.enableDebugLog(mDebugLog);
		}
		return mHelper;
	}
	
	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}
	
	/**
	 * This and the sign-in queries below need mHelper to exist; before the helper is created they
	 * would dereference null.
	 */
	public static boolean isSetApiClient() {
		return mHelper.getApiClient() != null;
	}
	
	public static boolean isValid()
	{
		return isValidToken();
	}	
	
	public static boolean isValidToken()
	{
		return mHelper.isSignedIn();
	}
    
	public static boolean isSignedIn() {
		Log.i(TAG, "Bs_GameHelper isSignedIn!!");
		return mHelper.isSignedIn();
	}

	public static void  beginUserInitiatedSignIn() {
		Log.i(TAG, "Bs_GameHelper beginUserInitiatedSignIn!!");
		mHelper.beginUserInitiatedSignIn();

	}

	public static void signOut() {
		Log.i(TAG, "Bs_GameHelper signOut!!");
		mHelper.signOut();
	}

	protected void enableDebugLog(boolean enabled) {
		mDebugLog = true;
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}

	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}

	protected void reconnectClient() {
		mHelper.reconnectClient();
	}

	protected boolean hasSignInError() {
		return mHelper.hasSignInError();
	}

	protected GameHelper.SignInFailureReason getSignInError() {
		return mHelper.getSignInError();
	}
	
    /**
     * When the player is signed out, nothing is sent and Unity gets no reply. When signed in, the
     * result callback only logs the status code.
     */
    public static void submitScore(String leaderboardId, int score) {
    	if( mHelper.isSignedIn() )
    	{
            PendingResult<Leaderboards.SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(
            		mHelper.getApiClient(), leaderboardId, score);
            result.setResultCallback(onSubmitScoreResultCallback);    		
    	}
    }
	
    public static void displayAllLeaderboard()
    {
    	if( mHelper.isSignedIn() )
    	{
    		// The closing of this screen comes back through onActivityResult under
    		// REQUEST_LEADERBOARD.
    		mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), REQUEST_LEADERBOARD);
    	}
    	else
    	{
    		Log.e( "Unity", "GooglePlus not logined" );
    	}
    }
    
    public static void displayLeaderboard(String leaderboardId)
    {
    	if( mHelper.isSignedIn() )
    	{
    		mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), leaderboardId), REQUEST_LEADERBOARD);
    	}
    	else
    	{
    		Log.e( "Unity", "GooglePlus not logined" );
    	}
    }  
    
    /**
     * Asynchronous: the score reaches Unity through onLeaderboardMetadataResult, not through a
     * return value. The true argument forces a fresh load rather than cached data. When signed
     * out, only a log line is written.
     */
    public static void getLeaderboardMaxScore(String leaderboardId)
    {
    	if( mHelper.isSignedIn() )
    	{
            PendingResult<Leaderboards.LeaderboardMetadataResult> result = Games.Leaderboards.loadLeaderboardMetadata(mHelper.getApiClient(),
                    leaderboardId, true);
            result.setResultCallback(onLeaderboardMetadataResult);
    	}
    	else
    	{
    		Log.e( "Unity", "GooglePlus not logined" );
    	}
    }
    
    /**
     * Unlock and increment share one result callback, which only logs.
     */
    public static void unlockAchievement(String achievementId)
    {
    	if( mHelper.isSignedIn() )
    	{
    	
            PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.unlockImmediate( mHelper.getApiClient(), achievementId);
            result.setResultCallback(onUpdateAchievementResultCallback);
    	}
    	else
    	{
    		Log.e( "Unity", "GooglePlus not logined" );
    	}
    }
    
    public static void incrementAchievement(String id, int numSteps)
    {
    	if( mHelper.isSignedIn() )
    	{
            PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.incrementImmediate( mHelper.getApiClient(), id, numSteps);
            result.setResultCallback(onUpdateAchievementResultCallback);
    	}
    	else
    	{
    		Log.e( "Unity", "GooglePlus not logined" );
    	}
    }    
    
    public static void displayAchievement()
    {
    	if( mHelper.isSignedIn() )
    	{
    		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
    	}
    	else
    	{
    		Log.e( "Unity", "GooglePlus not logined" );
    	}
    }     
	/**
	 * GameHelper calls this after setup or sign-in. Failure sends an empty payload; success sends
	 * code, player id and display name.
	 */
	public static GameHelper.GameHelperListener mGameHelperListener = new GameHelper.GameHelperListener() { 
        @Override
        public void onSignInFailed(){
        	Log.i(TAG, "Bs_GameHelper onSignInFailed!!");
        	UnityPlayer.UnitySendMessage("AndroidGoogleManager", "onSignInFailed", "");
        }

        @Override
        public void onSignInSucceeded(){
        	Log.i(TAG, "Bs_GameHelper onSignInSucceeded!!");   
        	Player p = Games.Players.getCurrentPlayer(Bs_GameHelper.mHelper.getApiClient());
        	String unityResult = null;
        	// Example: id abc with name Hero becomes "0|abc|Hero". With no player object the
        	// string is "0|null|null", because concatenating a null reference yields the text
        	// null.
        	if ( p == null )
                	unityResult = RESULT_SUCCESS + "|" + null + "|" + null;
        	else
                	unityResult = RESULT_SUCCESS + "|" + p.getPlayerId() + "|" + p.getDisplayName();
        
            UnityPlayer.UnitySendMessage("AndroidGoogleManager", "onSignInSucceeded", unityResult);
        }
};	
    
    
    public static ResultCallback<Leaderboards.SubmitScoreResult> onSubmitScoreResultCallback = new ResultCallback<Leaderboards.SubmitScoreResult>() {
        @Override
        public void onResult(Leaderboards.SubmitScoreResult result) {
        	Log.i("Unity", "onSubmitScoreResultCallback statusCode: " + result.getStatus().getStatusCode() );
        }
    };
    
    /**
     * Turns leaderboard metadata into one best score for Unity, through
     * getLeaderboardMaxScoreResult.
     */
    public static ResultCallback<Leaderboards.LeaderboardMetadataResult> onLeaderboardMetadataResult = new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
        @Override
        public void onResult(Leaderboards.LeaderboardMetadataResult result) {
        	Log.i("Unity", "LeaderboardMetadataResult statusCode: " + result.getStatus().getStatusCode() );
        	
        	// Starts at 0 and stays 0 on failure, so Unity then receives "-9999|0".
        	long maxValue = 0;
        	if ( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
        	{
                LeaderboardBuffer buffer = result.getLeaderboards();
                final int bufferCount = buffer.getCount();
                
                for (int i = 0; i < bufferCount; ++i) {
                    Leaderboard l = buffer.get(i);
                    
                    // Takes the largest raw player score over every variant of every returned
                    // leaderboard. For variants holding 120 and 450, Unity gets "0|450". Because
                    // maxValue starts at 0, a negative raw score never raises it.
                    for(LeaderboardVariant value : l.getVariants())
                    {
                        maxValue = Math.max(maxValue, value.getRawPlayerScore());
                    }
                }
                
                // Releases the buffer once all scores are read; Leaderboard objects taken from it
                // should not be used after this.
                buffer.close();
	        	
	        	Log.i("Unity", "LeaderboardMetadataResult getLeaderboardMaxScoreResult maxValue:" + maxValue  );
	        	getLeaderboardMaxScoreResult(RESULT_SUCCESS, maxValue);
        	}
        	else
        	{	        	
	        	Log.i("Unity", "LeaderboardMetadataResult getLeaderboardMaxScoreResult maxValue:" + maxValue  );
	        	getLeaderboardMaxScoreResult(RESULT_FAIL, maxValue);        		
        	}
        }
    };
    
    /**
     * Logs the status of unlock and increment requests; nothing goes back to Unity from here.
     */
    public static ResultCallback<Achievements.UpdateAchievementResult> onUpdateAchievementResultCallback = new ResultCallback<Achievements.UpdateAchievementResult>() {
        @Override
        public void onResult(Achievements.UpdateAchievementResult result) {
        	Log.i("Unity", "onUpdateAchievementResultCallback statusCode: " + result.getStatus().getStatusCode() );        	
        	
        	if( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
        	{
        		if( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED)
        		{
        			Log.i("Unity", "onUpdateAchievementResultCallback STATUS_ACHIEVEMENT_UNLOCKED id:" + result.getAchievementId() );  
        		}
        	}
        }
    };
    

 // 리더보드/업적 화면 종료시 콜백
    public static void boardClosedResult() {
        // The message carries no data, and the same event is sent for both leaderboard and
        // achievement screens.
        UnityPlayer.UnitySendMessage("AndroidGoogleManager", "onBoardClosed", "");
    }

 // 내 최고점 얻기
    public static void getLeaderboardMaxScoreResult(int result, long maxValue)
    {
        // Payload is code|score, for example "0|450" on success or "-9999|0" on failure.
        String unityResult = String.valueOf(result) + "|" + String.valueOf(maxValue);
        UnityPlayer.UnitySendMessage("AndroidGoogleManager", "onGetLeaderboardMaxScore", unityResult);
    }
}
