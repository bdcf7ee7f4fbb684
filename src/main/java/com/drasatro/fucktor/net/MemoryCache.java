/*
 * Maps string keys to bitmaps in a WeakHashMap, so an entry can disappear once its key string has
 * no other strong reference, and get then returns null.
 */
package com.drasatro.fucktor.net;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

public class MemoryCache {
	public WeakHashMap<String, Bitmap> cache;
	public int size;
	
	public MemoryCache()
	{
		cache = new WeakHashMap<String, Bitmap>();
		this.size = 0;
	}
	
	public Bitmap get(String key)
	{
		return cache.get(key);
	}
	
	public void put(String key,Bitmap bmp)
	{
		cache.put(key, bmp);
	}
}
