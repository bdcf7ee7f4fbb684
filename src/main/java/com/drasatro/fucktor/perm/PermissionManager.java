/*
 * Keeps one shared list of permission listeners and routes request results to them. Below API 23
 * every requested permission is reported granted at once, synchronously; from 23 up the request
 * goes to Activity.requestPermissions, and listeners hear nothing until a caller forwards each
 * result to sendGranted or sendDenied.
 */
package com.drasatro.fucktor.perm;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;

public class PermissionManager 
{
	public static final String MAP=null;
	
	
	private ArrayList<PermissionStateListener> listeners = new ArrayList<PermissionStateListener>();
	
	private static PermissionManager instance;
	
	private PermissionManager()
	{
		
	}
	
	public static PermissionManager getInstance()
	{
		if(instance == null)
			instance = new PermissionManager();
		
		return instance;
	}
	
	public void addStateListener(PermissionStateListener listener)
	{
		// Null is ignored; duplicates are kept, so a listener added twice is called twice.
		if(listener == null)
			return;
		
		listeners.add(listener);
	}
	
	public void removeStateListener(PermissionStateListener listener)
	{
		if(listener == null)
			return;
		
		listeners.remove(listener);
	}
	
	/**
	 * Callbacks must not add or remove listeners, since changing the ArrayList during this loop
	 * throws ConcurrentModificationException.
	 */
	public void sendDenied(String permission,int requestCode)
	{
		for(PermissionStateListener listener : listeners)
			listener.onDenied(permission, requestCode);
	}
	
	public void sendGranted(String permission,int requestCode)
	{
		for(PermissionStateListener listener : listeners)
			listener.onGranted(permission, requestCode);
	}
	
	public void request(Activity activity,String permission,int requestCode)
	{
		if(Build.VERSION.SDK_INT < 23)
		{
			sendGranted(permission, requestCode);
		}else
		{
			activity.requestPermissions(new String[]{permission},requestCode);
		}
	}
	
	public void request(Activity activity,String[] permissions,int requestCode)
	{
		if(Build.VERSION.SDK_INT < 23)
		{
			for(String permission : permissions)
				sendGranted(permission, requestCode);
		}else
		{
			activity.requestPermissions(permissions,requestCode);
		}
	}
}
