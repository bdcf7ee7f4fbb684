/*
 * Defines callbacks for an HTTP exchange: the hooks for headers, URL, POST body, start, progress
 * and errors do nothing or return null or 0 by default, and only onComplete(byte[]) must be
 * supplied.
 */
package com.drasatro.fucktor.net;

import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class HttpListener 
{
	public void onSetHeader(HttpURLConnection httpCon) throws Exception
	{
	}
	
	public String onGetUrl()
	{
		return null;
	}
	
	public byte[] onPostData()
	{
		return null;
	}
	
	abstract public void onComplete(byte[] data);
	
	public void onError(int errorCode,InputStream errorStream)
	{
		
	}
	
	public void onStart()
	{
		
	}
	
	public void onProgress(int totalSize,int progress)
	{
		
	}
	
	public int getBufferSize()
	{
		return 0;
	}
}
