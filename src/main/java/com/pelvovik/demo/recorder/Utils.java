/*
 * Static string helpers that cut a trailing name out of a dotted name or a slash-separated file
 * path.
 */
package com.pelvovik.demo.recorder;

public class Utils {
    /**
     * Returns the text after the last dot, for example "a.b.Foo" gives "Foo"; returns null when
     * the input has no dot.
     */
    public static String getSimpleName(String simpleName) {
        int start = simpleName.lastIndexOf(".");
        if(start != -1){
            return simpleName.substring(start+1);
        }
        return null;
    }

    /**
     * Returns the part between the last slash and the last dot, for example "/x/y/Foo.java" gives
     * "Foo"; returns null when there is no slash or no dot after it.
     */
    public static String getClassNameFromPath(String path){
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        String ret = null;
        if(start != -1 && end > start){
            ret = path.substring(start+1, end);
        }
        return ret;
    }

}
