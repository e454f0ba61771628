/*
 * Binds DialogRequestPermissionsTips to its layout. It fills the title and description text views
 * and the cancel and confirm text views, and routes clicks on cancel and confirm to the target's
 * onViewClicked. unbind nulls the four fields and both listeners, and it throws if called a second
 * time.
 */
package com.altavan.sportdv.widgets;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class DialogRequestPermissionsTips_ViewBinding implements Unbinder {
    public DialogRequestPermissionsTips target;

    public View viewTvCancel;
    public View viewTvConfirm;

    @UiThread
    public DialogRequestPermissionsTips_ViewBinding(final DialogRequestPermissionsTips target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvUseDescription = Utils.findRequiredViewAsType(source, R.id.tv_use_description, "field 'tvUseDescription'", TextView.class);
        // Cancel and confirm are TextViews that act as buttons; each is both a field and a click
        // source, so the lookup description names both.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        viewTvCancel = view;
        // The debouncing listener ignores repeat clicks in quick succession, so a double tap on
        // cancel or confirm is handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
        target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        viewTvConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogRequestPermissionsTips target = this.target;
        if (target == null) {
            // Thrown on a repeated unbind, since the first call already cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvUseDescription = null;
        target.tvCancel = null;
        target.tvConfirm = null;

        // Listeners are removed before the references are dropped, so the views stop calling into
        // the cleared target.
        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
        viewTvConfirm.setOnClickListener(null);
        viewTvConfirm = null;
    }
}
