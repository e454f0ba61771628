package com.dalrivio.publik.net;

public class IconUtils {

    /**
     * Called after an icon archive is unpacked, before its icons are counted and saved.
     */
    public interface IconListener {
        void onFinished();
    }

}
