/*
 * Receives one permission's result with the request code it was asked under.
 */
package com.drasatro.fucktor.perm;

public interface PermissionStateListener 
{
	public void onGranted(String permission,int requestCode);
	public void onDenied(String permission,int requestCode);
}
