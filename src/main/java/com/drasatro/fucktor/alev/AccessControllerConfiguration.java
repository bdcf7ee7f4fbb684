/*
 * Holds a Context and the access file path; AccessController reads the path once in its
 * constructor, so later changes don't affect an existing controller.
 */
package com.drasatro.fucktor.alev;

import android.content.Context;

public class AccessControllerConfiguration {
    private Context ctx;
    private String filePath;
    public AccessControllerConfiguration(Context ctx, String filePath){
        this.ctx = ctx;
        this.filePath = filePath;
    }
    public AccessControllerConfiguration(){

    }
    public void setContext(Context ctx){
        this.ctx = ctx;
    }
    public Context getContext(){
        return ctx;
    }
    public void setFilePath(String filePath){
        this.filePath = filePath;
    }
    public String getFilePath(){
        return filePath;
    }
}
