/*
 * Extracts the first capture group of a regular expression from a string, trimmed, and can parse
 * it as an int or a long. matchInt and matchLong return 0 when nothing matches or parsing fails.
 */
package com.altavan.sportdv.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtils {


    /**
     * Any failure, including no match (null given to parseInt) or a non-numeric group, is printed
     * and yields 0, so a result of 0 may mean either.
     */
    public static int matchInt(String source,String pattern){
        int matchValueInt = 0;
        try {
            String matchValue = matchFirstGroup(source, pattern);
            matchValueInt = Integer.parseInt(matchValue);
        }catch (Exception e){
            e.printStackTrace();
        }
        return matchValueInt;
    }


    public static long matchLong(String source,String pattern){
        long matchValueLong = 0;
        try {
            String matchValue = matchFirstGroup(source, pattern);
            matchValueLong = Long.parseLong(matchValue);
        }catch (Exception e){
            e.printStackTrace();
        }
        return matchValueLong;
    }

    /**
     * Only the first find is used, and the pattern needs at least one group: source "id= 42 " with
     * pattern "id=(.*)" gives "42". Returns null when nothing matches.
     */
    public static String matchFirstGroup(String source,String pattern){
        String matchValue = null;
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(source);
        if(matcher.find()) {
            matchValue = matcher.group(1);
        }
        if (!TextUtils.isEmpty(matchValue)){
            matchValue = matchValue.trim();
        }
        return matchValue;
    }

}
