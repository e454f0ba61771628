package fonts;

import com.alvaza.libpag.PAGFont;

import java.util.HashMap;
import java.util.Map;

/**
 * Font keys (font file paths) resolved to PAG fonts, each file registered once.
 */
public final class PagFontLookup {
    private static PagFontLookup instance;
    private final Map<String, PAGFont> fonts = new HashMap<>();

    private PagFontLookup() {
    }

    public static synchronized PagFontLookup getInstance() {
        if (instance == null) {
            instance = new PagFontLookup();
        }
        return instance;
    }

    /**
     * Null when the font file cannot be registered.
     */
    public synchronized PAGFont findFont(String font) {
        PAGFont pagFont = fonts.get(font);
        if (pagFont == null) {
            pagFont = PAGFont.RegisterFont(font);
            if (pagFont != null) {
                fonts.put(font, pagFont);
            }
        }
        return pagFont;
    }
}
