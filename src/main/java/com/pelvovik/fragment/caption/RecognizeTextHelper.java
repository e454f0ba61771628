/*
 * Deprecated helper whose two segment parsers ignore their arguments and always return null.
 */
package com.pelvovik.fragment.caption;

import java.util.List;

import org.json.JSONArray;

@Deprecated
public class RecognizeTextHelper {
    public static List parseSegments(int index, JSONArray segments) { return null; }

    public static List parseSegmentsByText(String text, JSONArray segments) { return null; }
}
