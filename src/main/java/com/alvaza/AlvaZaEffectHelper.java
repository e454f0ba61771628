/*
 * Loads the AlvaZaEffect native library on demand, at most once, and skips the load when
 * CoreHelper reports the external load mode.
 */
package com.alvaza;

public class AlvaZaEffectHelper {

    /**
     * 加载VECoreEffect库。
     *
     * @see AlvaZa#setLoadLibraryMode(AlvaZa.LoadLibraryMode)
     */
    @SuppressWarnings("all")
    public static void loadLibrary() {
        if (sLibraryLoaded)
            return;
        try {
            // 外部加载模式下由使用者自行加载
            if (!CoreHelper.isLoadLibraryExternal()) {
                System.loadLibrary("AlvaZaEffect");
                sLibraryLoaded = true;
            }
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public static boolean sLibraryLoaded;
}
