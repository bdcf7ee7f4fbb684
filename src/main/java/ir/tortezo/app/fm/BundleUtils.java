/*
 * Fluent builder around a single Bundle: create returns a fresh builder, each put stores a value
 * and returns the same builder for chaining, and bundle() hands back the Bundle itself. Because
 * the same object is returned, puts made after bundle() still change what the caller holds, and
 * putting the same key twice keeps the last value.
 */
package ir.tortezo.app.fm;

import android.os.Bundle;

import java.io.Serializable;

public final class BundleUtils {
    private Bundle bundle = new Bundle();

    /**
     * Private so instances come only from create.
     */
    private BundleUtils(){

    }

    public static BundleUtils create(){
        return new BundleUtils();
    }

    public BundleUtils put(String key, int value){
        bundle.putInt(key, value);
        return this;
    }

    public BundleUtils put(String key, short v) {
        bundle.putShort(key, v);
        return this;
    }

    public BundleUtils put(String key, String value){
        bundle.putString(key, value);
        return this;
    }

    public BundleUtils put(String key, boolean v){
        bundle.putBoolean(key, v);
        return this;
    }

    public BundleUtils put(String key, Serializable serializable){
        bundle.putSerializable(key, serializable);
        return this;
    }

    public BundleUtils put(String key, CharSequence charSequence){
        bundle.putCharSequence(key, charSequence);
        return this;
    }

    public BundleUtils put(String key, long v){
        bundle.putLong(key, v);
        return this;
    }
    public BundleUtils put(String key, long[] v){
        bundle.putLongArray(key, v);
        return this;
    }

    public BundleUtils put(String key, int[] v){
        bundle.putIntArray(key, v);
        return this;
    }

    /**
     * Returns the builder's own Bundle field, not a copy.
     */
    public Bundle bundle(){
        return bundle;
    }

}
