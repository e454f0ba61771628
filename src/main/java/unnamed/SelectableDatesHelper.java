/*
 * Default answers for SelectableDates: every date given in UTC milliseconds and every year is
 * selectable, and neither argument is read.
 */
package unnamed;

import androidx.compose.material3.SelectableDates;

public abstract class SelectableDatesHelper {
    public static boolean isSelectableDate(SelectableDates $self, long utcTimeMillis) {
        return true;
    }

    public static boolean isSelectableYear(SelectableDates $self, int year) {
        return true;
    }
}
