/*
 * Logs the response text, parses it into a JSONObject and hands it to the abstract
 * onComplete(JSONObject); on a parse error that callback receives null.
 */
package com.drasatro.fucktor.net;

import android.util.Log;

import org.json.JSONObject;

public abstract class HttpJsonListener extends HttpStringListener
{
	@Override
	public void onComplete(String response) 
	{
		JSONObject json = null;
		
		Log.d("data", response);
		try {
			json = new JSONObject(response);
		}catch(Exception e)
		{
			e.printStackTrace();
		};
		
		onComplete(json);
	}
	
	public abstract void onComplete(JSONObject json);
}
