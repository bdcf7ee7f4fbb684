/*
 * Decodes response bytes with the platform default charset and passes the text to
 * onComplete(String).
 */
package com.drasatro.fucktor.net;

public abstract class HttpStringListener extends HttpListener
{
	@Override
	public void onComplete(byte[] data)
	{
		String result = new String(data,0,data.length);
		onComplete(result);
	}
	public abstract void onComplete(String result);
}
