/*
 * Keeps one manager per identifier in a static registry, each holding string values in memory and
 * writing them through to a JSONShared store built with that identifier. Writes update the map,
 * then the store, then commit; reads try the map first and fall back to the store.
 */
package com.drasatro.fucktor.ses;

import android.content.Context;

import com.drasatro.fucktor.utils.JSONShared;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionManager {
	private static ArrayList<SessionManager> managers = new ArrayList<SessionManager>();
	
	private Context ctx;
	private JSONShared shared;
	private String identifier;

	private HashMap<String, String> map = new HashMap<String, String>();

	private SessionManager(Context _ctx, String _identifier) {
		this.identifier = _identifier;
		this.ctx = _ctx;
		shared = new JSONShared(this.ctx, identifier);
	}
	
	public static SessionManager shared(Context _ctx)
	{
		return SessionManager.get(_ctx, "ses_def");
	}

	/**
	 * Changes the name get matches this manager under; the store created in the constructor is not
	 * replaced.
	 */
	public void setIdentifier(String _identifier) {
		this.identifier = _identifier;
	}

	public String getIdentifier() {
		return this.identifier;
	}
	
	/**
	 * The first call for an identifier fixes the Context; later calls return the same manager and
	 * ignore their Context. A null identifier never matches, so each such call creates a new
	 * manager.
	 */
	public static synchronized SessionManager get(Context _ctx,String identifier)
	{
		SessionManager sm = null;

		for(SessionManager s : managers)
		{
			if(s.getIdentifier() != null && s.getIdentifier().equals(identifier))
			{
				sm = s;
				break;
			}
		}
		
		if(sm == null)
		{
			sm = new SessionManager(_ctx, identifier);
			managers.add(sm);
		}
		return sm;
	}

	public synchronized void putSync(String key, String value) {
		this.map.put(key, value);
		this.shared.put(key, value);
		this.shared.commit();
	}

	public void put(String key, String value) {
			this.map.put(key, value);
			this.shared.put(key, value);
			this.shared.commit();
	}

	public synchronized String getSync(String key) {
		String v = this.map.get(key);
		if (v == null) {
			v = this.shared.getString(key, null);
		}
		return v;
	}

	public String get(String key) {
			String v = this.map.get(key);
			if (v == null) {
				v = this.shared.getString(key, null);
			}
			return v;
	}
}
