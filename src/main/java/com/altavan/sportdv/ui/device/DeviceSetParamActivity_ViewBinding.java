/*
 * Binds DeviceSetParamActivity to its title text, parameter list and left button. Clicks on the
 * title and the button go to the activity's onViewClicked through debounced listeners. unbind
 * undoes this and throws if called twice.
 */
package com.altavan.sportdv.ui.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class DeviceSetParamActivity_ViewBinding implements Unbinder {
    public DeviceSetParamActivity target;
    public View viewTvTitle;
    /**
     * The left button has no activity field, so this reference is the only one kept for it.
     */
    public View viewIvLeftButton;

    @UiThread
    public DeviceSetParamActivity_ViewBinding(final DeviceSetParamActivity target, View view) {
        this.target = target;
        View tvTitle = Utils.findRequiredView(view, R.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
        target.tvTitle = Utils.castView(tvTitle, R.id.tv_title, "field 'tvTitle'", TextView.class);
        this.viewTvTitle = tvTitle;
        tvTitle.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.rvParams = Utils.findRequiredViewAsType(view, R.id.rv_params, "field 'rvParams'", RecyclerView.class);
        // Described only as the click method's view, since no field receives it and no cast is
        // made.
        View ivLeftButton = Utils.findRequiredView(view, R.id.iv_left_button, "method 'onViewClicked'");
        this.viewIvLeftButton = ivLeftButton;
        ivLeftButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        DeviceSetParamActivity deviceSetParamActivity = this.target;
        if (deviceSetParamActivity != null) {
            this.target = null;
            deviceSetParamActivity.tvTitle = null;
            deviceSetParamActivity.rvParams = null;
            // Both clickable views lose their listeners, including the left button that the
            // activity never held.
            this.viewTvTitle.setOnClickListener(null);
            this.viewTvTitle = null;
            this.viewIvLeftButton.setOnClickListener(null);
            this.viewIvLeftButton = null;
            return;
        }
        // Reached when target is already null, meaning this binding was released before.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
