/*
 * Forwards content-description text and tooltip text to the SupportMenuItem's own setters, then
 * returns the MenuItem that those setters return.
 */
package unnamed;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuItemHelper {
    public static MenuItem setContentDescriptionCompat(SupportMenuItem $self, CharSequence contentDescription) {
        return $self.setContentDescription_2(contentDescription);
    }

    public static MenuItem setTooltipTextCompat(SupportMenuItem $self, CharSequence tooltipText) {
        return $self.setTooltipText_2(tooltipText);
    }
}
