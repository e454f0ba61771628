/*
 * Empty default bodies for the FragmentManager.OnBackStackChangedListener callbacks, so a listener
 * that calls them gets no side effects. Every argument, including the back event, fragment and pop
 * flag, is ignored.
 */
package unnamed;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentBackStackListenerHelper {
    public static void onBackStackBackEvent(FragmentManager.OnBackStackChangedListener listener, BackEventCompat backEventCompat) {
    }

    /**
     * Nothing is read, so null arguments cause no error.
     */
    public static void onBackStackChanged(FragmentManager.OnBackStackChangedListener listener) {
    }

    public static void onBackStackFragmentChanged(FragmentManager.OnBackStackChangedListener listener, Fragment fragment, boolean pop) {
    }

    public static void onBackStackFragmentDetached(FragmentManager.OnBackStackChangedListener listener, Fragment fragment, boolean pop) {
    }
}
