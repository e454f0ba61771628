package com.snapchat.kit.sdk.login.models;

/** Stand-in for Snap Kit's signed-in user (not served). */
public class MeData {
    private String displayName;
    private String externalId;
    private BitmojiData bitmoji;

    public String getDisplayName() {
        return displayName;
    }

    public String getExternalId() {
        return externalId;
    }

    public BitmojiData getBitmojiData() {
        return bitmoji;
    }

    /** The user's Bitmoji. */
    public static class BitmojiData {
        private String avatar;
        private String id;
        private String packsJson;

        public String getAvatar() {
            return avatar;
        }

        public String getId() {
            return id;
        }

        public String getPacksJson() {
            return packsJson;
        }
    }
}
