/*
 * Decides whether text should be laid out right to left from java.lang.Character directionality
 * classes, with the mode choosing the rule. Null or empty text is never right to left in any mode,
 * and an unknown mode gives false.
 */
package timeline;

import android.text.TextUtils;

import java.util.Locale;

public class TextDirectionUtils {

    public static boolean isRtl(String text) {
        // Mode 1 lets the first strongly directional character decide.
        return isRtlByMode(text, 1);
    }

    public static boolean isRtlByMode(String text, int mode) {
        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            if (mode == 1) {
                byte directionality = Character.DIRECTIONALITY_UNDEFINED;

                for (int i = 0; i < text.length(); ++i) {
                    directionality = Character.getDirectionality(text.charAt(i));
                    // Classes 0, 14 and 15 are left-to-right, left-to-right embedding and
                    // left-to-right override, and reaching one ends the scan with false. Classes
                    // 1, 2, 16 and 17 are the right-to-left counterparts and Arabic, and give
                    // true. Other classes, such as digits and spaces, are skipped, so "123 abc"
                    // gives false.
                    if (directionality != 0 &&
                            directionality != 14 &&
                            directionality != 15) {
                        if (directionality == 1 || directionality == 16 ||
                                directionality == 17 || directionality == 2) {
                            result = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else if (mode == 2) {
                // Mode 2 returns true if a right-to-left character appears anywhere in the text.
                for (int i = 0; i < text.length(); ++i) {
                    byte directionality = Character.getDirectionality(text.charAt(i));
                    if (directionality == 1 || directionality == 16 ||
                            directionality == 17 || directionality == 2) {
                        result = true;
                        break;
                    }
                }
            } else if (mode == 4) {
                // Mode 4 forces true, and mode 5 follows the default locale, where 1 is the
                // right-to-left layout direction.
                result = true;
            } else if (mode == 5) {
                result = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
            }
        }
        return result;
    }
}
