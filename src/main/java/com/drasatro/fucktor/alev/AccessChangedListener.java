/*
 * Callback interface that receives the token and level list when they load or change, or the
 * exception when loading fails.
 */
package com.drasatro.fucktor.alev;

import java.util.ArrayList;

public interface AccessChangedListener {
    public void onChanged(String accessKey, ArrayList<AccessLevel> acLevels);
    public void onError(Exception e);
    public void onLoad(String accessKey, ArrayList<AccessLevel> acLevels);
}
