/*
 * One scan entry: a name, and whether it is matched against APK paths or package names.
 */
package com.cyvilor.bicoreunityandroidmanager;

class CyvilorXignAppData {
	public String appName = "";
	public boolean isApk = false;
	
	public void SetName(String name)
	{
		appName = name;
	}
	
	public void SetIsAPK(boolean flag)
	{
		isApk = flag;
	}
}
