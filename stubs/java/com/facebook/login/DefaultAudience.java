package com.facebook.login;

/** Stand-in (Facebook SDK): who sees what the app posts for the user. */
public enum DefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
