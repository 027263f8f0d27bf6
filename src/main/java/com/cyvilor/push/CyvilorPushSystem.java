/*
 * Keeps the app's push identity in static fields. onCreate records the activity, package name,
 * game id and platform, then builds a Push whose callback stores a non-empty push id and passes it
 * to Push.Regist with the country code and a device-derived code. GetPushId lets callers wait for
 * that id off the calling thread. onCreate must run before GetPushId, GetCountryCode or
 * GetCyvilorCode, because all of them read the fields it sets.
 */
package com.cyvilor.push;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvilor.solution.push.Push;

import java.util.UUID;

public class CyvilorPushSystem {
	
	/**
	 * Receives true with the push id on success, or false with a null value on timeout or failure.
	 */
	public interface BooleanStringCallback{		
		public void onResult(boolean bFlag, String value);  
	}
	
	
	static String TAG = CyvilorPushSystem.class.getSimpleName();
	
	/**
	 * Set by onCreate; GetCountryCode and uuid1 use it to reach system services and the content
	 * resolver.
	 */
	static Activity _activity;
    static Push push;
    
    static String ApplicationId = "";
    static String AppGameId = "";
    static String AppPlatform = "";
    /**
     * Stays empty until the Push callback delivers a non-empty id; GetPushId polls it.
     */
    static String AppPushId = "";
	
    public static void onCreate(Activity activity, String gameId, String platform) {
    	_activity = activity;
		
		ApplicationId = activity.getPackageName();
    	AppGameId = gameId;
		AppPlatform = platform;
    	push = new Push(_activity, new Push.Event() {
			
			@Override
			public void onPushId(String receivedPushId) {
				// Null and empty ids are ignored, so AppPushId keeps its old value and no
				// registration is sent.
				if(receivedPushId == null) return;
				
		        if(receivedPushId.length() > 0){
		        	AppPushId = receivedPushId;
		        	Push.Regist(GetMacAddress(), ApplicationId, GetCountryCode(), AppPlatform, AppGameId, AppPushId, GetCyvilorCode()); 			
		        }
		        
			}
		});		
    }
 
    /**
     * Polls AppPushId once a second on a new thread, and the callback runs on that thread. The
     * check count > 15 comes before each sleep, so after 16 one-second sleeps (counts 0 to 15) it
     * throws and reports onResult(false, null). An interrupt during sleep takes the same path.
     */
    public static void GetPushId(final BooleanStringCallback cb)
    {
    	new Thread(new Runnable(){
		    public void run() {
		        try{
		        	int count = 0;
		        	while(AppPushId.equals("")){
		        		if(count > 15 ) throw new Exception("pushid timeout 15sec.");
		        		
		        		Log.v(TAG, "myPushId is still null.");
		        		Thread.sleep(1000);
		        		count++;
		        	}
		        	cb.onResult(true, AppPushId);
		        } catch(Exception e){
		        	e.printStackTrace();
		        	cb.onResult(false,null);
		        }
		    }   
		}).start();		
    }
    
	
  	static String countryCode = null;
  	/**
  	 * Caches the SIM country code after the first lookup, including an empty string. If the
  	 * telephony service is absent it stays null and the lookup is retried on the next call.
  	 */
  	private static String GetCountryCode() {
  		

          if(countryCode == null){
              TelephonyManager tm = (TelephonyManager)_activity.getSystemService(Context.TELEPHONY_SERVICE);
              if (tm != null) {
                  countryCode = tm.getSimCountryIso();
              }
          }

      return countryCode;
	}
	
	private static String GetMacAddress(){
		return "00:00:00:00:00:00";
	}
	
	/**
	 * Returns the cached device UUID from uuid1, or the fixed fallback string if building it
	 * throws.
	 */
	public static String GetCyvilorCode()
	{
		String uniqueid = "UUIDUUID-UUID-UUID-UUID-UUIDUUIDUUID";
		try{
			uniqueid = uuid1();
		}catch(Exception e){
			e.printStackTrace();
		}
		return uniqueid;
    }
    
	static String uuid = null;
    /**
     * Builds the UUID once and caches it. The high 64 bits are the hash of ANDROID_ID, and the low
     * 64 bits combine the device id hash and the SIM serial hash.
     */
    private static String uuid1() {

        if(uuid == null)
        {        	
            final TelephonyManager tm = (TelephonyManager) _activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

            String tmDevice = "", tmSerial = "";
            final String androidId;
            // If tm is null or a read throws, the value not yet read stays empty. Prefixing ""
            // turns a null result into the text "null", so hashCode always has a string to work
            // on.
            try{
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
            }catch(Exception e){
                e.printStackTrace();
            }
            androidId = "" + Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The int serial hash is sign-extended before the OR. When it is negative, its upper
            // 32 bits are all ones and hide the device hash; for example, a serial hash of -1
            // gives 0xFFFFFFFFFFFFFFFF.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode()<<32)| tmSerial.hashCode());

            uuid = deviceUuid.toString();
        }
        
        

        return uuid;
    }
	
	
}
