/*
 * Shows a pushed message as a dialog in an untitled window. It reads pushType, titleName, pushMsg,
 * URLIcon and, for URL types, URL from the launching intent's extras. OK acts on pushType: it
 * relaunches the app, opens a URL with ACTION_VIEW, or does nothing. Cancel and Back only close
 * the dialog, and every button or Back path ends with finish(). Before the dialog shows, the icon
 * is downloaded from URLIcon while onCreate waits, with the app icon as fallback. The default
 * notification sound plays right after the dialog appears.
 */
package com.cyvilor.solution.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AlertActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        
        Log.w("GCMAlertActivity","AlertActivity OnCreate");
        
        final Bundle bundle = getIntent().getExtras();
        
        // A missing pushType defaults to 0, which is PUSH_EVENT_RUNAPP.
        final int pushType = bundle.getInt("pushType", 0);
        final String titleName = bundle.getString("titleName");
        final String pushMsg = bundle.getString("pushMsg");
        String  sURLIcon = bundle.getString("URLIcon");
        
        
        
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
        .setTitle(titleName).setMessage(pushMsg)
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Back cancels the dialog and finishes the activity so no empty untitled window is
			// left. Other keys return false and get default handling.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    finish();
                    result = true;
                }
                return result;
			}
		});
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cases match the PUSH_EVENT codes in CyvilorGCMIntentService. PUSH_EVENT_GETPUSH
				// and unknown values do nothing before finish().
				switch(pushType){
				case CyvilorGCMIntentService.PUSH_EVENT_RUNAPP:
				{
					Intent sendIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
					// SINGLE_TOP lets an instance already on top of the stack receive the intent
					// instead of a new copy being created.
					sendIntent.setFlags(sendIntent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					startActivity(sendIntent);
				}					
					break;
				case CyvilorGCMIntentService.PUSH_EVENT_URL_HTTP:
				case CyvilorGCMIntentService.PUSH_EVENT_URL_MARKET:
				case CyvilorGCMIntentService.PUSH_EVENT_BANNER:
				{
					// All three URL-bearing types open the URL extra with whatever app handles
					// ACTION_VIEW for it.
					String  sURL = bundle.getString("URL");											
					Log.e("AlertActivity", "sURL  "+sURL);
                    
					Intent sendIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sURL));
					startActivity(sendIntent);

				}
					break;
					
				case CyvilorGCMIntentService.PUSH_EVENT_GETPUSH:
					
					break;
				
				}
				finish();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
				
			}
		});

		// Can block on the network before the dialog is created, because setIcon waits for the
		// download.
		setIcon(alert, sURLIcon);
		
		alert.create().show();
		
		// Plays on the notification stream whatever the user later chooses in the dialog.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(this, notification);
		r.setStreamType(AudioManager.STREAM_NOTIFICATION);
		r.play();		
	}

	/**
	 * Tries the remote icon first. A null URL, a malformed URL, a network error or a failed decode
	 * all log and fall through to the app's launcher icon.
	 */
	private void setIcon(AlertDialog.Builder alert,String sURLIcon) {
		
		Log.e("GCM", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@ "+sURLIcon);
		if (sURLIcon != null)
		{
			try{
				Log.e("AlertActivity", "sURLIcon  "+sURLIcon);
				final URL imageURL = new URL(sURLIcon);
				// Android allows no network on the main thread: the icon is read on its own thread.
				FutureTask<Bitmap> load = new FutureTask<Bitmap>(new Callable<Bitmap>() {
					public Bitmap call() throws Exception {
						HttpURLConnection conn = (HttpURLConnection)imageURL.openConnection(); 
						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), CyvilorGCMIntentService.MAX_BITMAP_BUFFER_SIZE); 
						Bitmap bitmap = BitmapFactory.decodeStream(bis); 
						bis.close(); 
						return bitmap;
					}
				});
				new Thread(load).start();
				// load.get() blocks this thread until the worker ends. Exceptions thrown in call()
				// arrive here wrapped in ExecutionException and lead to the fallback icon.
				alert.setIcon(new BitmapDrawable(load.get()));  
				Log.e("GCM", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 222222222222"+sURLIcon);
				// Skips the fallback once the remote icon is set.
				return;
				
			 }catch (Exception e) {
				 Log.e("AlertActivity", "!!!!!!!!!!  SetURLIcon  "+e);
			 }
		}		 
			
		Log.e("GCM", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 3333333333333333333333"+sURLIcon);
		int iconID = this.getApplicationInfo().icon;
		alert.setIcon(iconID);
	}

}
