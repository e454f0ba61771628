/*
 * Exposes the AccessibilityNodeInfo getter as a static call returning a java.time.Duration; a null
 * node throws NullPointerException.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;


import java.time.Duration;

public abstract class AccessibilityDurationMapper {
    /**
     * The platform's minimum duration between content changes.
     */
    public static Duration getMinContentChangeDuration(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getMinDurationBetweenContentChanges();
    }
}
