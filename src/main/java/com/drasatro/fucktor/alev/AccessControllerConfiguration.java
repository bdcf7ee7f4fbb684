package com.drasatro.fucktor.alev;

import android.content.Context;

public class AccessControllerConfiguration {
    private Context ctx;
    private String fDir;
    public AccessControllerConfiguration(Context ctx, String fDir){
        this.ctx = ctx;
        this.fDir = fDir;
    }
    public AccessControllerConfiguration(){

    }
    public void setContext(Context ctx){
        this.ctx = ctx;
    }
    public Context getContext(){
        return ctx;
    }
    public void setFDir(String fDir){
        this.fDir = fDir;
    }
    public String getFDir(){
        return fDir;
    }
}
