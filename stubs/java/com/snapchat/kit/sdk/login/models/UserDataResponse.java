package com.snapchat.kit.sdk.login.models;

/** Stand-in for Snap Kit's user data answer (not served). */
public class UserDataResponse {
    private UserData data;

    public UserData getData() {
        return data;
    }

    /** The data block of the answer. */
    public static class UserData {
        private MeData me;

        public MeData getMe() {
            return me;
        }
    }
}
