/*
 * Keeps one process-wide list of key and level pairs, read from the text file whose path is given
 * in the configuration. load() starts a background thread. That thread creates the file if it is
 * missing, reads the first line as the token and each later line as an AccessLevel, and then posts
 * onLoad, or onError on failure, to the listeners on the main looper. Edits made with
 * changeAccessLevel and removeAccessLevel change only the in-memory list. postSyncFile writes the
 * list back to the file on another thread, and triggerAllChanged tells the listeners.
 */
package com.drasatro.fucktor.alev;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class AccessController {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = -1;
    private File file;
    private static AccessController instance;
    private AccessControllerConfiguration config;
    /**
     * Moves from NOT_STARTED to LOADING, then to LOADED or FAILED; load() starts a new attempt
     * only from NOT_STARTED or FAILED, so repeated calls while loading or after success do
     * nothing.
     */
    private int state = STATE_NOT_STARTED;
    private Exception error;
    private Thread loaderThread;
    /**
     * Holds the file's first line; it starts empty and syncToFile writes it back as the first
     * line.
     */
    private String accessToken = "";
    private ArrayList<AccessLevel> acLevels;
    private ArrayList<AccessChangedListener> listeners;
    private Handler mainLooper;
    private AccessController(AccessControllerConfiguration config){
        this.config = config;
        file = new File(this.config.getFilePath());
        mainLooper = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
    }
    /**
     * The configuration is used only when the instance is first created; later calls return the
     * existing controller and ignore their argument.
     */
    public static AccessController getInstance(AccessControllerConfiguration config){
        if(instance==null)
            instance = new AccessController(config);
        return instance;
    }
    /**
     * Returns null until getInstance has run once.
     */
    public static AccessController get(){
        return instance;
    }
    public boolean fileExists(){
        return file.exists();
    }
    public void createEmptyFile() throws Exception{
        file.createNewFile();
    }
    /**
     * For a file holding "abc", then a blank line, then "user1 3", this sets accessToken to "abc"
     * and returns one level, user1 with level 3.
     */
    public synchronized ArrayList<AccessLevel> loadFromFile() throws Exception{
        ArrayList<AccessLevel> levels = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        String line;
        int nline = 0;
        while ((line = reader.readLine())!=null){
            // Blank lines are skipped only after the first line, so an empty first line still
            // counts as the token.
            if(line.length()==0 && nline > 0)
                continue;
            nline++;
            // The first line holds the access token, which may be empty
            if(nline == 1){
                accessToken = line;
                continue;
            }
            // A line without a usable space gives null and is skipped; a line whose level is not
            // an integer throws, is printed and skipped, and reading goes on.
            try {
                AccessLevel lvl = AccessLevel.parseLine(line);
                if(lvl == null)
                    continue;
                levels.add(lvl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reader.close();
        return levels;
    }
    /**
     * Truncates the file and writes the token, then one toLine per level; acLevels is assigned
     * only by a successful load, so this needs that load first.
     */
    public synchronized void syncToFile() throws Exception{
        FileWriter writer = new FileWriter(file, false);
        writer.write(accessToken+"\n");
        for(AccessLevel level : acLevels)
            writer.write(level.toLine()+"\n");
        writer.flush();
        writer.close();
    }
    public void addListener(final AccessChangedListener listener){
        if(listener==null)
            return;
        listeners.add(listener);
        // A listener added after loading gets its own onLoad, posted to the main thread, so it
        // need not be registered before load().
        if(state==STATE_LOADED){
            mainLooper.post(new Runnable() {
                @Override
                public void run() {
                    triggerLoaded(listener);
                }
            });
        }
    }
    public void removeListener(AccessChangedListener listener){
        if(listener==null)
            return;
        listeners.remove(listener);
    }
    public void load(){
        if(state == STATE_FAILED || state == STATE_NOT_STARTED){
            state = STATE_LOADING;
            loaderThread = new Thread() {
                @Override
                public void run() {
                    try{
                        // Runs on the loader thread, so file access stays off the caller's thread;
                        // any exception here leads to the FAILED state and onError.
                        if(!fileExists())
                            createEmptyFile();
                        acLevels = loadFromFile();
                        triggerAllLoaded();
                        state = STATE_LOADED;
                    } catch (Exception e) {
                        state = STATE_FAILED;
                        AccessController.this.error = e;
                        triggerAllFailed();
                        e.printStackTrace();
                    }
                }
            };
            loaderThread.start();
        }
    }
    /**
     * Each trigger posts to the main looper, so onLoad, onChanged and onError run on the UI thread
     * over the listener list as it stands when the post runs.
     */
    public void triggerAllLoaded(){
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                for(AccessChangedListener listener : listeners)
                    triggerLoaded(listener);
            }
        });
    }
    public void triggerLoaded(AccessChangedListener listener){
        listener.onLoad(accessToken, acLevels);
    }
    public void triggerAllChanged(){
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                for(AccessChangedListener listener : listeners)
                    triggerChanged(listener);
            }
        });
    }
    public void triggerChanged(AccessChangedListener listener){
        listener.onChanged(accessToken, acLevels);
    }
    public void triggerAllFailed(){
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                for(AccessChangedListener listener : listeners)
                    triggerFailed(listener);
            }
        });
    }
    public void triggerFailed(AccessChangedListener listener){
        listener.onError(error);
    }
    /**
     * Each call writes on a new thread; errors are only printed, and no listener is told.
     */
    public void postSyncFile(){
        new Thread(){
            @Override
            public void run() {
                try {
                    if(!fileExists())
                        createEmptyFile();
                    syncToFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * AccessLevel defines no equals, so only the same object taken from the list is removed.
     */
    public void removeAccessLevel(AccessLevel level){
        acLevels.remove(level);
    }
    /**
     * Keys match after trimming and ignoring case, so " Admin " updates "admin"; an unmatched key
     * is appended with the key as passed. Nothing is saved or announced here: postSyncFile and
     * triggerAllChanged do those.
     */
    public void changeAccessLevel(String accessKey, int accessLevel){
        AccessLevel level = null;
        for(AccessLevel lvl : acLevels)
            if(lvl.getAccessKey().trim().toLowerCase().equals(accessKey.trim().toLowerCase())){
                level = lvl;
                break;
            }
        if(level == null){
            level = new AccessLevel();
            level.setAccessKey(accessKey);
            acLevels.add(level);
        }
        level.setAccessLevel(accessLevel);
    }
}
