/*
 * Registers devices with a remote push server and sends push messages to it over Apache
 * HttpClient. Building a Push calls Init at once, which passes the activity to
 * CyvilorGCMIntentService.GCMInit and forwards each push id the service reports to the caller's
 * Event listener. The static Regist, Post and PostMulty methods need no instance. Each builds a
 * UTF-8 form-encoded POST from the key_* field names, runs it on the calling thread and logs the
 * response body under the RESPONSE tag. Each also catches every exception and only prints its
 * stack trace, so callers get no success or failure result.
 */
package com.cyvilor.solution.push;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Push {
	//---------------------------------------------------------------- 
	public interface Event{
		/**
		 * Receives each push id that the GCM service reports through the adapter set up in Init.
		 */
		public void onPushId(String sPushId);
	}
	
	//----------------------------------------------------------------
    // 변수.
	Activity _activity;
	/**
	 * Read without a null check inside the callback registered by Init, so it must be non-null
	 * whenever the service reports an id.
	 */
	Event listener;
	
	//---------------------------------------------------------------- 
	static String AndroidPush 			= "http://push.pushserver.example/push/public/GcmSendMsg.php";
	/**
	 * The group endpoints are used only by PostMulty, which picks between them with its bAndroid
	 * flag instead of by id length.
	 */
	static String AndroidMultyPush	 	= "http://push.pushserver.example/push/public/GcmSendMsgGroup.php";
	static String iOSPush 				= "http://push.pushserver.example/push/public/ApnSendMsg.php";
	static String iOSMultyPush			= "http://push.pushserver.example/push/public/ApnSendMsgGroup.php";
	/**
	 * Regist reads this field on every call, so assigning it from outside changes the target of
	 * the next registration.
	 */
	public  static String AndroidRegistURL				= "http://push.pushserver.example/push/GcmReg.php";
	 
	/**
	 * These values are the exact form field names put in the request bodies, so renaming one
	 * changes what the server receives.
	 */
	static String key_GameId 		= "GameID";
	static String key_Flag 			= "Flag";
	static String key_Msg 			= "Msg"; 
	static String key_Title  		= "Title";
	static String key_PushId 		= "PushID";
	static String key_CyvilorCode 	= "CyvilorCode";
	static final String key_ApplicationId = "AppID";
	static String key_Badge 		= "Badge";
	static final String key_CountryCode 	= "CountryCode"; 
	static final String key_PlatformId 	= "PlatformID"; 
	static final String key_MacAddress 	= "MacAddr";
	
	//---------------------------------------------------------------- 
	public Push( Activity act, Event event   )
	{		
		_activity = act; 		
		listener = event;
				
		// Called after both fields are assigned, because Init passes _activity to the service and
		// its callback reads listener.
		Init();
	}
	
	//---------------------------------------------------------------- 
	void SendPush()
	{
		// Sends a GET with no parameters to a fixed address and only logs the body, with the same
		// catch-and-print handling as the static senders.
		try {
		    
		       HttpClient client = new DefaultHttpClient();  
		        String getURL = "http://www.google.com";
		        HttpGet get = new HttpGet(getURL);
		        HttpResponse responseGet = client.execute(get);  
		        HttpEntity resEntityGet = responseGet.getEntity();  
		        if (resEntityGet != null) {  
		            Log.i("RESPONSE",EntityUtils.toString(resEntityGet));
		             
		        }
		        
		    }catch (Exception e) {
		        e.printStackTrace();
		    }	    
	}
	//---------------------------------------------------------------- 
	public void PushPermissionCheck()
	{ 
	}	
	//---------------------------------------------------------------- 

	public void Init( )
	{
		// The anonymous adapter turns the service's own Event type into this class's Event, so
		// callers depend only on Push.Event.
		CyvilorGCMIntentService.GCMInit(_activity, new CyvilorGCMIntentService.Event(){

			@Override
			public void onPushId(String pushId) {
				listener.onPushId( pushId); 				
			} 
			
		});
	} 
	
	//----------------------------------------------------------------
	// 디바이스 사용자 Regist
	public static void Regist(String macAddress, String appId, String countryCode, String platformId , String gameId, String pushId, String cyvilorCode) {
 
	    try {
		    HttpClient client 		= new DefaultHttpClient();  
		    String postURL 		= AndroidRegistURL;
		    HttpPost post 			= new HttpPost(postURL); 
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		   
		    // All seven fields are always sent, unlike in Post, which leaves out an empty title
		    // and a badge that is not positive.
		    params.add(new BasicNameValuePair( key_MacAddress,  macAddress ));
		    params.add(new BasicNameValuePair( key_ApplicationId,  appId ));
		    params.add(new BasicNameValuePair( key_CountryCode,  countryCode ));
		    params.add(new BasicNameValuePair( key_PlatformId,  platformId ));
		    
		    params.add(new BasicNameValuePair( key_GameId,  	gameId	 ));		    
		    params.add(new BasicNameValuePair( key_PushId,  pushId ));		    
		    params.add(new BasicNameValuePair( key_CyvilorCode,  cyvilorCode));
		    
		    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
		    
		    post.setEntity(ent); 
		    HttpResponse responsePOST 	= client.execute(post);  
		    HttpEntity resEntity 		= responsePOST.getEntity();  
		    if (resEntity != null) {  
		        Log.i("RESPONSE",EntityUtils.toString(resEntity));
		    }
		    
	    } 
	    catch (Exception e) {
	        e.printStackTrace();
	    }           
	}
	
	public static void Post(String gameId, String flag,  String msg, String title, String pushId, Integer badgeNumber) {
	    try {
		    HttpClient client 		= new DefaultHttpClient();  
		    // The platform is chosen from the id's length alone. A 152-character id goes to
		    // AndroidPush, while a 64-character id, or one of exactly 80 characters, goes to
		    // iOSPush.
		    String postURL = pushId.length() > 80 ? AndroidPush : iOSPush;
		    HttpPost post 			= new HttpPost(postURL); 
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair( key_GameId,  gameId	));		    
		    params.add(new BasicNameValuePair( key_Flag,  flag	 ));
		    params.add(new BasicNameValuePair( key_Msg,  msg	 ));
		    // A null or empty title leaves the Title field out entirely instead of sending an
		    // empty value.
		    if ( title!= null && title.length()>0 )
		    {
		    	params.add(new BasicNameValuePair( key_Title,  title)); 
		    }
		    params.add(new BasicNameValuePair( key_PushId,  pushId ));
		    
		    // Badge is sent only when it is positive. Null, 0 and -1 all leave it out, while 3 is
		    // sent as the text "3".
		    if ( badgeNumber != null &&  badgeNumber >0 )
		    {
		    	params.add(new BasicNameValuePair( key_Badge,  badgeNumber.toString( ) ));		    
		    }
		    
		    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
		    
		    post.setEntity(ent); 
		    HttpResponse responsePOST 	= client.execute(post);  
		    HttpEntity resEntity 		= responsePOST.getEntity();  
		    if (resEntity != null) {  
		        Log.i("RESPONSE",EntityUtils.toString(resEntity));
		    }
		    
			// Logs the request object's string form at error level after the response is read,
			// even when the call succeeded.
			Log.e("GCM", "post URL : " + post);

		    
	    } 
	    catch (Exception e) {
	        // This also catches the NullPointerException that a null pushId raises at the length
	        // check, so nothing reaches the caller.
	        e.printStackTrace();
	    }           
	}


	/**
	 * Apart from the bAndroid URL choice and the missing final log line, the body is the same as
	 * Post, so a change to the field rules must be made in both methods.
	 */
	public static void PostMulty(String gameId, String flag,  String msg, String title, String pushIds, Integer badgeNumber, boolean bAndroid) {
	    try {
		    HttpClient client 		= new DefaultHttpClient();  
		    String postURL  		= (bAndroid ? AndroidMultyPush : iOSMultyPush ) ;
		    HttpPost post 			= new HttpPost(postURL); 
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair( key_GameId,  gameId	));		    
		    params.add(new BasicNameValuePair( key_Flag,  flag	 ));
		    params.add(new BasicNameValuePair( key_Msg,  msg	 ));
		    if ( title!= null && title.length()>0 )
		    {
		    	params.add(new BasicNameValuePair( key_Title,  title)); 
		    }
		    // The whole pushIds string is sent as one PushID value with no splitting, so its
		    // separator format is set by the caller.
		    params.add(new BasicNameValuePair( key_PushId,  pushIds ));
		    
		    if ( badgeNumber != null &&  badgeNumber >0 )
		    {
		    	params.add(new BasicNameValuePair( key_Badge,  badgeNumber.toString( ) ));		    
		    }
		    
		    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
		    
		    post.setEntity(ent); 
		    HttpResponse responsePOST 	= client.execute(post);  
		    HttpEntity resEntity 		= responsePOST.getEntity();  
		    if (resEntity != null) {  
		        Log.i("RESPONSE",EntityUtils.toString(resEntity));
		    }
		    
	    } 
	    catch (Exception e) {
	        e.printStackTrace();
	    } 
	}
 
}
