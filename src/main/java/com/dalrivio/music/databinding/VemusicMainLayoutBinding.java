/*
 * Binds the music screen's vemusic_main_layout: a root LinearLayout with the close and search
 * ImageViews, the mainContent LinearLayout, the mainParent FrameLayout, the TabLayout and the
 * ViewPager2. bind looks each child up by id in a fixed order and builds the binding only when all
 * six are found. Both inflate methods go through bind.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrivio.music.R;

/**
 * Typed holder for vemusic_main_layout: the music screen: close and search buttons, the tab pages and the container the search page replaces them with.
 */
public final class VemusicMainLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivSearch;

    @NonNull
    public final LinearLayout mainContent;

    @NonNull
    public final FrameLayout mainParent;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    public VemusicMainLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose, @NonNull ImageView ivSearch, @NonNull LinearLayout mainContent, @NonNull FrameLayout mainParent, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.ivSearch = ivSearch;
        this.mainContent = mainContent;
        this.mainParent = mainParent;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VemusicMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params are not resolved against any
        // container and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VemusicMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added by hand afterward, so the parent still supplies layout
        // params; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.vemusic_main_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicMainLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookups go in the order ivClose, ivSearch, mainContent, mainParent, tabLayout,
        // viewpager2. The first one that returns null breaks out with id still holding it, so only
        // that one is reported.
        missingId: {
            id = R.id.ivClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivSearch;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.mainContent;
            LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
            if (mainContent == null) {
                break missingId;
            }

            id = R.id.mainParent;
            FrameLayout mainParent = ViewBindings.findChildViewById(rootView, id);
            if (mainParent == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            // The ViewPager2 is found by R.id.viewpager2 although its field is named viewPager;
            // renaming the layout id means changing this line.
            id = R.id.viewpager2;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; any other root type throws ClassCastException
            // here.
            return new VemusicMainLayoutBinding((LinearLayout) rootView, ivClose, ivSearch, mainContent, mainParent, tabLayout, viewPager);
        }
        // Turns the missing id into its full resource name for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
