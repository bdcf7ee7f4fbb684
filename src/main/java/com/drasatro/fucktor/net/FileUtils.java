/*
 * Resolves the storage directory, the app's internal files directory, and derives a file name from
 * a URL; both are static, so a FileUtils must be constructed first to set the shared context.
 */
package com.drasatro.fucktor.net;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileUtils {
    public  String root =null;
    public Context context ;

    public FileUtils(Context context){
        this.context=context;
        ctx = context;
    }

    public static Context ctx ;
    public static String basePath = null;
    public static String getBasePath(){
        if( basePath == null){
            basePath = ctx.getFilesDir().getAbsolutePath();
            File dir = new File(basePath);
            if(!dir.exists()){
                Log.d("directory",dir.getAbsolutePath());
                Log.d("directory",dir.getAbsolutePath());
            }
        }

        return basePath;
    }

    public static String getFileName(String url){
        // Keeps the slash: ".../a/b.zip" gives "/b.zip".
        return url.substring(url.lastIndexOf("/"));
    }

}
