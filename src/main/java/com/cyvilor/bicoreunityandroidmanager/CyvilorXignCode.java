/*
 * Scans installed applications against a caller-supplied list and reports the first match through
 * a callback. initialize must run first: it stores the activity and callback, splits the list into
 * exact package names and APK path fragments, then scans once. onPause and onResume repeat the
 * same scan. getInstance hands out one shared, lazily created instance. The class also holds
 * su-based and file-based checks for a rooted device.
 */
package com.cyvilor.bicoreunityandroidmanager;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CyvilorXignCode 
{
	static CyvilorXignCode m_Instance = null;
	Activity m_Activity = null;
	CyvilorXignCodeCallBack m_CallBack = null;
	ArrayList<String> m_ApkList = null;
	ArrayList<String> m_PackageList = null;

	/**
	 * Creates the instance on the first call. Later calls return the same object, with whatever
	 * activity, callback and lists it already holds.
	 */
	static CyvilorXignCode getInstance() {
		if (m_Instance == null)
			m_Instance = new CyvilorXignCode();
		return m_Instance;
	}

	public static final String ROOTING_PATH_1 = "/system/bin/su";
	public static final String ROOTING_PATH_2 = "/system/xbin/su";
	public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
	public static final String ROOT_PATH = "";
	public String[] RootFilesPath = new String[] {
		    ROOTING_PATH_1,
		    ROOTING_PATH_2,
		    ROOTING_PATH_3,
		    ROOTING_PATH_4
		};	
	
	/**
	 * Both lists are rebuilt on every call, so a second initialize replaces the earlier entries
	 * instead of merging with them.
	 */
	public void initialize(Activity act, CyvilorXignCodeCallBack callback, ArrayList<CyvilorXignAppData> hackList ) {
		m_Activity = act;
		m_CallBack = callback;
		m_PackageList = new ArrayList<String>();
		m_ApkList = new ArrayList<String>();
		
		for( int i = 0; i < hackList.size(); i ++ )
		{
			CyvilorXignAppData data = hackList.get(i);
			if( data.isApk )
			{
				m_ApkList.add(data.appName);
			}
			else 
			{
				m_PackageList.add(data.appName);
			}
		}
		
		String cheatApp = FindCheatApp();
		if( cheatApp != "" )
		{
			Log.i("Unity", cheatApp);
			// 1000 is the only hack code this class passes to the callback.
			m_CallBack.OnHackDetected(1000, cheatApp);
		}
	}
	
    /**
     * The device counts as rooted if starting an su process does not throw. Failing that, it
     * counts as rooted if any path in RootFilesPath exists as a regular file.
     */
    private boolean CheckRooting() {
        boolean isRootingFlag = false;
        try {
            Runtime.getRuntime().exec("su");
            isRootingFlag = true;
        } catch (Exception e) {
            // Exception 나면 루팅 false
        }

        if (!isRootingFlag) {
            isRootingFlag = CheckRootingFiles(createFiles(RootFilesPath));
        }
        
        if( isRootingFlag )
        	Log.i("Unity", "isRooting OS");
        return isRootingFlag;
    }
    
	/**
	 * Walks installed apps in PackageManager order. It returns the label of the first app whose
	 * package name exactly equals a package-list entry, or whose public source path contains any
	 * APK fragment as a substring. For example, the fragment "tool" matches
	 * "/data/app/tool-1/base.apk". It returns an empty string when nothing matches, and it logs
	 * each app's label as it checks it.
	 */
	private String FindCheatApp()
	{
		Log.i("Unity", "FindCheatApp");
		
		PackageManager pm = m_Activity.getPackageManager();
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		
		int nSize = appList.size();
		for( int i = 0; i < nSize; i ++)
		{
			ApplicationInfo appInfo = appList.get(i);
			Log.i("Unity", appInfo.loadLabel(pm).toString() );
			
			// Package entries must match exactly. APK entries are checked only when the package
			// name does not match.
			if( m_PackageList.indexOf(appInfo.packageName) != -1 )
			{
				return appInfo.loadLabel(pm).toString();
			}
			else
			{
				for( int j = 0; j < m_ApkList.size(); j ++ )
				{
					if(appInfo.publicSourceDir.indexOf(m_ApkList.get(j)) != -1 )
					{
						return appInfo.loadLabel(pm).toString();
					}
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Runs the same scan and callback as initialize each time the activity pauses.
	 */
	public void onPause()
	{
		String cheatApp = FindCheatApp();
		if( cheatApp != "" )
		{
			Log.i("Unity", cheatApp);
			m_CallBack.OnHackDetected(1000, cheatApp);
		}		
	}
	
	public void onResume()
	{
		String cheatApp = FindCheatApp();
		if( cheatApp != "" )
		{
			Log.i("Unity", cheatApp);
			m_CallBack.OnHackDetected(1000, cheatApp);
		}		
	}
    
    /**
     * Wraps each path in a File without touching the disk. Output order follows the input array.
     */
    private File[] createFiles(String[] sfiles) {
        File[] rootingFiles = new File[sfiles.length];
        for (int i=0; i < sfiles.length; i++) {
            rootingFiles[i] = new File(sfiles[i]);
        }
        return rootingFiles;
    }
    
	/**
	 * Returns true at the first entry that exists and is a regular file. A path that exists only
	 * as a directory does not count, null entries are skipped, and an empty array yields false.
	 */
	private boolean CheckRootingFiles(File ... file)
	{
		boolean result = false;
		for(File f : file) 
		{
			if(f != null && f.exists() && f.isFile()) 
			{
				result = true;
				break;
			}
			result = false;
		}
		return result;	
	}
	
	/**
	 * Implemented by the activity. OnHackDetected receives the hack code and the label of the
	 * matched app.
	 */
	public interface CyvilorXignCodeCallBack {
		public void OnHackDetected(int hackCode, String hackName);
		public void OnLog(String msg);
		public int SendPacket(byte[] arrPacket);
	}
}
