/*
 * Binds the views of the vemusic_fragment layout, a LinearLayout root holding a TabLayout,
 * tabMenu, and a ViewPager2, vpager2. inflate builds the layout, adds it to a parent if asked, and
 * passes its root to bind. bind looks up tabMenu first and then vpager2, and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.dalrivio.music.R;

public final class VemusicFragmentBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TabLayout tabMenu;

    @NonNull
    public final ViewPager2 vpager2;

    public VemusicFragmentBinding(@NonNull LinearLayout rootView,
            @NonNull TabLayout tabMenu, @NonNull ViewPager2 vpager2) {
        this.rootView = rootView;
        this.tabMenu = tabMenu;
        this.vpager2 = vpager2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VemusicFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand, so bind always gets the layout's
        // own root and not the parent; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.vemusic_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicFragmentBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            id = R.id.tabMenu;
            TabLayout tabMenu = ViewBindings.findChildViewById(rootView, id);
            if (tabMenu == null) {
                break missingId;
            }

            id = R.id.vpager2;
            ViewPager2 vpager2 = ViewBindings.findChildViewById(rootView, id);
            if (vpager2 == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new VemusicFragmentBinding((LinearLayout) rootView, tabMenu, vpager2);
        }
        // getResourceName turns the int id into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
