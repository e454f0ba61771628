package com.sr.uisdk.utils;

import android.content.Context;
import android.net.Uri;

public class UriUtils {
  // Content and file URIs are resolved to a path; anything else is returned unchanged
  public static String resolvePath(final Context c, final String target) {
    // The prefix match is case-sensitive and does not check for a scheme separator, so a path like
    // "files/a.mp4" is also parsed as a URI.
    return target.startsWith("content") || target.startsWith("file")
        ? getPathFromUri(c, Uri.parse(target))
        : target;
  }

  public static String getPathFromUri(Context c, final Uri uri) {
    return com.welnelin.utils.UriUtils.getFilePath(c, uri);
  }
}
