/*
 * Binds views from a MediaDetailsListActivity layout to the activity's fields and sends clicks on
 * the back button and the file-operation menu to the activity's onViewClicked. The constructor
 * finds each view by id in the source view and fails if one is missing. It also keeps the two
 * clickable views so unbind can later remove their listeners. unbind may run only once, after
 * construction.
 */
package com.altavan.sportdv.ui.media;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class MediaDetailsListActivity_ViewBinding implements Unbinder {
    public MediaDetailsListActivity target;

    /**
     * Held only so unbind can remove the click listener set in the constructor.
     */
    public View backButtonView;
    public View menuButtonView;

    @UiThread
    public MediaDetailsListActivity_ViewBinding(final MediaDetailsListActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_browser_back, "field 'btnBrowserBack' and method 'onViewClicked'");
        target.btnBrowserBack = Utils.castView(view, R.id.btn_browser_back, "field 'btnBrowserBack'", ImageButton.class);
        backButtonView = view;
        // The debouncing listener filters rapid repeated clicks before passing the tapped view on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.onViewClicked(view3);
            }
        });
        target.imageTitle = Utils.findRequiredViewAsType(source, R.id.image_title, "field 'imageTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.file_operation_menu, "field 'fileOperationMenu' and method 'onViewClicked'");
        target.fileOperationMenu = Utils.castView(view, R.id.file_operation_menu, "field 'fileOperationMenu'", ImageView.class);
        menuButtonView = view;
        // Shares onViewClicked with the back button, so that method must tell the two apart by the
        // view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.onViewClicked(view3);
            }
        });
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.browser_viewPager, "field 'mViewPager'", ViewPager2.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MediaDetailsListActivity target = this.target;
        // A null target means unbind already ran, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so any later call is caught by the check above.
        this.target = null;

        target.btnBrowserBack = null;
        target.imageTitle = null;
        target.fileOperationMenu = null;
        target.mViewPager = null;

        // Removing the listeners drops the anonymous handlers, which hold a reference to the
        // activity.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        menuButtonView.setOnClickListener(null);
        menuButtonView = null;
    }
}
