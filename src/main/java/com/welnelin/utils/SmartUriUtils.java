/*
 * Handles strings of the form "uri|fileName": appendFileName adds the file name resolved through
 * UriUtils.getFilePath, and parseUri removes that suffix again before parsing.
 */
package com.welnelin.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class SmartUriUtils {
    public static String appendFileName(Context context,String uri){
        if(TextUtils.isEmpty(uri))
            return uri;
        // Absolute paths and strings that already contain "|" are returned unchanged, so calling
        // the method twice does not append a second name.
        if(uri.startsWith(File.separator) || uri.contains("|"))
            return uri;
        else{
            // When no file path can be resolved, the method falls through and returns the input
            // unchanged.
            String filePath = UriUtils.getFilePath(context, Uri.parse(uri));
            if(!TextUtils.isEmpty(filePath)){
                String name = new File(filePath).getName();
                return uri + "|" + name;
            }
        }
        return uri;
    }

    public static Uri parseUri(String uri){
        if(uri==null || uri.startsWith(File.separator) || uri.startsWith("asset://"))
            return null;
        else{
            int index = uri.lastIndexOf("|");
            if(index>0){
                return Uri.parse(uri.substring(0,index));
            }
            else
                return Uri.parse(uri);
        }
    }
}
