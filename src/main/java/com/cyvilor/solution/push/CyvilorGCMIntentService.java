/*
 * Receives GCM messages and turns them into status-bar notifications. GCMInit stores the activity
 * and an Event listener, then either registers with GCMRegistrar or passes an existing
 * registration id straight to the listener. onRegistered passes newly issued ids to the same
 * listener. onMessage reads the Flag extra to choose the action: launch the app, open a URL, or
 * show a banner built from a downloaded image. It builds the notification with GetNotification or
 * GetBanner. The static fields are shared between the static setup and the service instance, so
 * GCMInit must set eventListener before any registration result arrives.
 */
package com.cyvilor.solution.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CyvilorGCMIntentService extends GCMBaseIntentService  {
	/**
	 * Sender id given to the base service by the no-argument constructor and to
	 * GCMRegistrar.register.
	 */
	public final static String SEND_ID = "YOUR_GCM_SENDER_ID";
	public static final String Tag = "GCM";
	
	/**
	 * Values of the Flag extra. onMessage packs them into the low 8 bits of the notification id,
	 * and AlertActivity reads the same codes as pushType.
	 */
	public static final int PUSH_EVENT_RUNAPP = 0;
	public static final int PUSH_EVENT_URL_HTTP = 1; 
	public static final int PUSH_EVENT_URL_MARKET = 2;
	public static final int PUSH_EVENT_GETPUSH = -1;
	public static final int PUSH_EVENT_BANNER = 4;
			
	/**
	 * Values of the BannerType extra for banner pushes: no action, open the URL, or launch the
	 * app.
	 */
	public static final int BANNER_TYPE_NONE = 0;
	public static final int BANNER_TYPE_URL = 1; 
	public static final int BANNER_TYPE_RUN = 2;		
	
	/**
	 * Buffer size in bytes (10 KB) for image downloads here and in AlertActivity.
	 */
	public static final int MAX_BITMAP_BUFFER_SIZE = 10*1024; 
  
	/**
	 * Holds whichever instance was constructed last.
	 */
	public static CyvilorGCMIntentService Ins = null;
	public static Activity _activity = null;
	/**
	 * Set by GCMInit; both GCMInit and onRegistered call it with the registration id.
	 */
	static Event eventListener;

	public CyvilorGCMIntentService() { 
		super(SEND_ID);		
		Ins = this;
	}
		
	public CyvilorGCMIntentService(String senderId) {
		super(senderId);
		Ins = this;
	}
	
	
	
	
	
	public static void checkLayout(Context context)
    {
		try{
        //For custom layout
		int notiLayoutID = context.getResources().getIdentifier("custom_notification_layout", "layout", context.getPackageName());
       }catch(Exception e){
       }
    }

	public  static void GCMInit(Activity act, Event event ) {
		
		_activity = act;		
		eventListener = event;
		Log.i(Tag,"@ GCMInit ");
			
        try{
       	 //Check build
       	 checkLayout(_activity);
       	
            // If either check or the id lookup throws, the catch below only logs, and neither
            // registration nor the listener call happens.
            GCMRegistrar.checkDevice(_activity);            
            GCMRegistrar.checkManifest(_activity); 
            
            String sRegID = GCMRegistrar.getRegistrationId (_activity);
            
            // An empty stored id triggers registration with SEND_ID; any other id is passed
            // straight to the listener.
            if("".equals(sRegID) )
            {
           	// If regist null
                GCMRegistrar.register(_activity, SEND_ID);
            }
            else
            {
            	//log regID
            	Log.d(Tag,"GCM RegID : " + sRegID);
            	eventListener.onPushId(sRegID);
            }
        }catch (Exception e) {
       	 Log.d(Tag,"Init Error Check : " + e);
        }
	}
 
	 /**
	  * Downloads and decodes an image on the caller's thread. Returns null when the URL is
	  * malformed, the connection fails, or decodeStream cannot decode the data.
	  */
	 public static Bitmap GetURLBitmap (String sURL)
	 {
		 Bitmap bitmap = null;
		 
		 try{
				
				URL imageURL = new URL(sURL);
				HttpURLConnection conn = (HttpURLConnection)imageURL.openConnection(); 
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), MAX_BITMAP_BUFFER_SIZE); 
				bitmap = BitmapFactory.decodeStream(bis); 
				
				bis.close(); 
			 }catch (Exception e) {
				 Log.e("GCM", "!!!!!!!!!!  GetURLBitmap  Fail : "+sURL);
			 }
		 return bitmap;
		 
	 }
	 
	 /**
	  * Fills the view with id noti_banner (for banners) or noti_icon. A null or empty URL uses the
	  * app icon and returns true. A failed download returns false and leaves the view unchanged,
	  * and GetBanner then posts nothing.
	  */
	 public static boolean SetIcon(Context context, RemoteViews rView, String sURLIcon, boolean isBanner)
		{
		 	int notiIconID = context.getResources().getIdentifier(isBanner ? "noti_banner" : "noti_icon", "id", context.getPackageName());
	 
			if(sURLIcon == null || sURLIcon.length()<1 ) 
			{
				rView.setImageViewResource(notiIconID,context.getApplicationInfo().icon );
				return true;
			}
			
			Bitmap bitmap = GetURLBitmap (sURLIcon);
			if(bitmap == null )	return false; 
			
			rView.setImageViewBitmap( notiIconID, bitmap  ); 
			
			return true;
		 
		}
	 
	 	/**
	 	 * Returns the label of the launcher activity, or the application label when that activity
	 	 * cannot be resolved.
	 	 */
	 	public static String GetAppName (Context context)
	    {
	    	PackageManager pm=context.getPackageManager();
	    	ComponentName componentName=pm.getLaunchIntentForPackage(context.getPackageName()).getComponent();
	    	
	    	ActivityInfo activityInfo;
			try {
				activityInfo = pm.getActivityInfo(componentName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				
				return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
			}
			

	    	String name=activityInfo.loadLabel(pm).toString();
	    	if(name == null)
	    	{
	    		name= context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	    	}
	    	
	    	return name;
	    }
	    
	 	/**
	 	 * Builds the notification for the non-banner flags. Banner flags and devices below Jelly
	 	 * Bean get a RemoteViews notification with the custom layout; all other cases use
	 	 * NotificationCompat. Every notification then gets the packaged raw sound, auto-cancel and
	 	 * a PendingIntent that fires sendIntent.
	 	 */
	 	public static Notification GetNotification (Context context,int Flag ,Intent sendIntent, String sTitle, String sMsg, String sURLIcon, NotiInfo notiInfo)
		{ 		
	    	String packageName = context.getPackageName();
	    	Log.v("GCM", "Noti level : "+ Build.VERSION.SDK_INT );
	    	
	    	CharSequence hsTitle = Html.fromHtml(sTitle);
			CharSequence hsMsg = Html.fromHtml(sMsg);
			
			Notification noti = null;

			// For example, Flag 0 on API 16 or later takes the builder path, while Flag 4 always
			// takes the RemoteViews path.
			if(Flag != CyvilorGCMIntentService.PUSH_EVENT_BANNER && Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN)
			{
				
				NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(context);
				 
				mBuilder.setSmallIcon(context.getApplicationInfo().icon)
				        .setContentTitle(hsTitle)
				        .setContentText(hsMsg).setPriority(notiInfo.iPriority);
				
				// If the big-picture download fails, the notification gets no expanded style.
				// Without a big-picture URL, the raw unparsed message is shown as big text.
				if(notiInfo.sURLBigPicture!= null)
				{
					Bitmap bitmap = GetURLBitmap (notiInfo.sURLBigPicture );
					Log.e("GCM", "notiInfo.sURLBigPicture : "+bitmap);
					
					if( bitmap != null)
					{
						NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle();
						bps.setSummaryText(hsMsg);
						bps.bigPicture(bitmap);
						mBuilder.setStyle(bps);
					}
					
				}
				else
				{
					NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
					notiStyle.bigText(sMsg);	
					mBuilder.setStyle(notiStyle);
				}
				noti = mBuilder.build();
			}
			else
			{
				Resources R = context.getResources();
				int iconID	  =  context.getApplicationInfo().icon;
		    	int notiTitleID =  R.getIdentifier("noti_title", "id", packageName);
		    	int notiDayID = R.getIdentifier("noti_time", "id", packageName);
		    	int notiMsgID =  R.getIdentifier("noti_msg", "id", packageName);
				int customLayoutID = R.getIdentifier("custom_notification_layout", "layout", packageName);
				
				RemoteViews rView = new RemoteViews(packageName, customLayoutID);
				SetIcon(context, rView, sURLIcon, false);
				
				rView.setTextViewText(notiTitleID, sTitle);
				
				Time time = new Time(Time.getCurrentTimezone());
				time.setToNow();
				// %k:%M gives the hour 0–23, space-padded, then the minutes; 9:05 shows as "
				// 9:05".
				rView.setTextViewText(notiDayID, time.format("%k:%M"));
		    	
				rView.setTextViewText(notiMsgID, hsMsg );
				rView.setTextViewText(notiTitleID, hsTitle);
				
				noti = new Notification(iconID, Html.fromHtml(sTitle).toString() , System.currentTimeMillis());
				
				noti.contentView = rView;
			}
			
			
			// Points at the raw resource cyvilor_noti_sound packaged with the app.
			Uri sound =  Uri.parse("android.resource://" + context.getPackageName() + "/raw/cyvilor_noti_sound");
			Log.e("GCM", "notiInfo.sound: "+sound);
			if(sound != null)
			{
				noti.sound = sound;
			}else{
				noti.defaults |= Notification.DEFAULT_SOUND;
			}
			
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sendIntent, 0);

			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.contentIntent = pendingIntent;
			
			return noti;
		}
		
		/**
		 * Builds the banner notification: the whole custom layout with the downloaded image in
		 * noti_banner, plus default sound and auto-cancel. Returns null when SetIcon fails, so
		 * onMessage posts nothing.
		 */
		private Notification GetBanner (Context context,Intent sendIntent,String sTitle,String sURLIcon)
		{
			Notification noti = null;
			String packageName = context.getPackageName();
			int iconID	  =  context.getApplicationInfo().icon;
			int customLayoutID = context.getResources().getIdentifier("custom_notification_layout", "layout", packageName);
			
			RemoteViews rView = new RemoteViews(packageName, customLayoutID);
			
			if(!SetIcon(context, rView, sURLIcon, true))
			{	
				return null;
			}
			
			noti = new Notification(iconID, Html.fromHtml(sTitle).toString(), System.currentTimeMillis());
			
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults |= Notification.DEFAULT_SOUND;
			
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sendIntent, 0 );
			noti.contentIntent = pendingIntent;	
		
			noti.contentView = rView;
			
			return noti;
		}

	/**
	 * Only RECEIVE intents become notifications; any other action goes straight to the extras log
	 * at the end.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// 확인을 위해 intent 호출 사고 발생시 로그
		Log.d(Tag,"Push Message intent: " + intent );
		
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{   
			NotiInfo notiInfo = new NotiInfo(context,intent);
			
			
			String sPushMsg = intent.getExtras().getString("Msg");			
			String sFlag = intent.getExtras().getString("Flag");
			String sNotiID = intent.getExtras().getString("NotiID");
			String  titleName = intent.getExtras().getString("Title");
			String  sURLIcon = intent.getExtras().getString("URLIcon");

			// Flag and NotiID default to 0 when absent. Non-numeric text makes parseInt throw
			// NumberFormatException out of onMessage.
			int iPushFlag = 0;
			if(sFlag != null )
			{
				iPushFlag = Integer.parseInt(sFlag);
			}
			
			// Example: NotiID 3 with Flag 2 gives (3<<8)|2 = 770. The same NotiID with a different
			// flag posts a separate notification, and repeating both replaces the earlier one.
			// Flag -1 makes every id -1.
			int iNotiID = 0;
			if(sNotiID != null)
			{
				iNotiID = Integer.parseInt(sNotiID);			
			}
			// Notification id: sender's id in the upper bits, push type in the low 8 bits
			iNotiID = ((iNotiID<<8)|iPushFlag);
			
			
			Log.d("GCM","Push Message : " + sPushMsg + " \t// Flag : "+ sFlag  + " \t// notiID : "+iNotiID );
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			
			
			NotificationManager notiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Notification noti = null;

			// A missing or empty Title falls back to the app label.
			if(titleName == null || titleName.length() == 0)
			{
				titleName = GetAppName(context);
			}
			
			// Every non-banner push also shows a toast of the message, including flags that have
			// no case below.
			if(iPushFlag != PUSH_EVENT_BANNER)
			{
				ShowMessage(sPushMsg);
			}
			
			// Flags without a case, such as PUSH_EVENT_GETPUSH, post no notification.
			switch (iPushFlag){
				case PUSH_EVENT_RUNAPP:
				{
					Intent sendIntent = getPackageManager().getLaunchIntentForPackage(packageName);
					noti =   GetNotification(context, iPushFlag, sendIntent, titleName, sPushMsg, sURLIcon,notiInfo);
					notiManager.notify(iNotiID, noti);
					
					Log.e("GCM", "!!!!! 555555555555 : "+iNotiID+"    noti "+noti);
				}
					break;
				
				case PUSH_EVENT_URL_HTTP:
				case PUSH_EVENT_URL_MARKET:
				{
					String  sURL = intent.getExtras().getString("URL");				
					
					Intent sendIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sURL));
						
					notiManager.notify(iNotiID, GetNotification(context, iPushFlag,sendIntent, titleName, sPushMsg, sURLIcon,notiInfo));
				}
					break;
				
				// Banners need URLIcon; without it nothing is posted.
				case PUSH_EVENT_BANNER:
				{
					if(sURLIcon == null )
					{
						Log.e("GCM", "URLIcon is Null" );
						break;
					}
					
					String sURL = intent.getExtras().getString("URL");
					String sBannerType = intent.getExtras().getString("BannerType");
					int iBannerType = (sBannerType != null ? Integer.parseInt(sBannerType) : 0) ;
				 
					Intent sendIntent = null;
					
					// A missing URL forces an intent with no action or data, even when BannerType
					// is URL or RUN.
					if (iBannerType == BANNER_TYPE_NONE || sURL == null )
					{
						sendIntent = new Intent();
					}
					else if (iBannerType == BANNER_TYPE_URL) // 웹 띄우기 + 로칼 mraket 띄우기 
					{
						sendIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sURL));
					} 
					else if (iBannerType == BANNER_TYPE_RUN)// 앱 구동
					{
						sendIntent = getPackageManager().getLaunchIntentForPackage(packageName);
					}	
						
					// SINGLE_TOP lets a running top instance receive the intent instead of a new
					// copy being created.
					sendIntent.setFlags(sendIntent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					noti = GetBanner(context,sendIntent,titleName,sURLIcon);
					if(noti == null)
					{
						break;
					}
					notiManager.notify(iNotiID, noti);
					
				}
					break;
			} 
					
		}
		
		// Runs for every intent, logging each extra as key : value.
		Bundle b = intent.getExtras();
		for(String key : b.keySet()){
			String value = b.get(key).toString();
			Log.d(Tag,"onMessage. " + key + " : " + value);
		}
		
		
		
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(Tag,"onRegistered. regId : " + regId);
		// Passes the newly issued id to the listener set by GCMInit.
		eventListener.onPushId(regId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(Tag,"onError. errorId : " + errorId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(Tag,"onUnregistered. regId : " + regId);
	}

	@Override
    protected boolean onRecoverableError(Context context, String errorId) {
		
        // log message
		Log.d(Tag,"onRecoverableError. errorId : " + errorId);
        return super.onRecoverableError(context, errorId);
    }
 
	
	/**
	 * Bound to the looper of the thread that constructs the service, so toasts posted from
	 * ShowMessage's worker thread are shown there.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Context context =  getApplicationContext();
            Toast.makeText(context, (String) msg.obj, 5000).show();
        }
    };
    
    /**
     * Converts the HTML message to plain text on a new thread and posts it to handler as msg.obj;
     * handleMessage casts it back to String.
     */
    public void ShowMessage(final String sMsg ) {
    	Thread thread = new Thread(new Runnable(){
            public void run() {
                handler.sendMessage(Message.obtain(handler, 0, 
                		Html.fromHtml(sMsg).toString() ));
            }
        });            
        thread.start();
    	
    }
    
	public interface Event {
        public void onPushId(String  uid);
    }
	
	
	/**
	 * Reads the optional URLBigPicture and Prior extras. Prior defaults to 0, the default
	 * priority, and GetNotification passes it to setPriority.
	 */
	private class NotiInfo {
		
		public String sURLBigPicture;
		public int iPriority = 0;
		public boolean isBackgroundIMG = false;
		
		NotiInfo (Context context,Intent intent)
		{
			sURLBigPicture = intent.getExtras().getString("URLBigPicture");
			String sPriority = intent.getExtras().getString("Prior");
			iPriority = (sPriority != null ? Integer.parseInt(sPriority) : 0) ;
			isBackgroundIMG= true;
			
		}
	}
 
	
	/**
	 * Its apply returns a red Button instead of inflating the given layout.
	 */
	class CustomRemoteViews extends RemoteViews {
		   public CustomRemoteViews(
		            String packageName, // Context 에 있는 패키지 명
		            int iLayoutId
		        ) {
		        super(packageName,iLayoutId);
		    }

		@Override
		public View apply(Context context, ViewGroup parent) {
			View result = new Button(context); 
			result.setBackgroundColor(Color.RED);
			return result;
		}
	}
}
