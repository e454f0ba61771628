/*
 * Finds a LoginCoverFragment's views in an inflated layout, stores them in the fragment's fields,
 * and sends clicks on the close icon and the more_third view to the fragment's onViewClicked. The
 * constructor does every lookup and sets both listeners in one pass. a() undoes this once: it
 * nulls the fragment's fields and detaches both listeners, and a second call throws.
 */
package com.altavan.sportdv.ui.account;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;
import com.youth.banner.Banner;

public class LoginCoverFragment_ViewBinding implements Unbinder {
    public LoginCoverFragment target;

    /**
     * Kept here so a() can detach click listeners, including on more_third, which has no field on
     * the fragment.
     */
    public View viewIvClose;
    public View viewMoreThird;

    @UiThread
    public LoginCoverFragment_ViewBinding(final LoginCoverFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails when its id is missing from source or has the wrong type; the
        // quoted text names the field or method in that error.
        target.thirdImageList = Utils.findRequiredViewAsType(
                source, R.id.third_image_list, "field 'thirdImageList'", RecyclerView.class);
        target.tvAgreement = Utils.findRequiredViewAsType(
                source, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
        target.mBanner =
                Utils.findRequiredViewAsType(
                        source,
                        R.id.bg_banner,
                        "field 'mBanner'",
                        Banner.class);
        target.listLayout = Utils.findRequiredView(source, R.id.list_layout, "field 'listLayout'");
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = view;
        viewIvClose = view;
        // The debouncing listener drops repeat clicks that come in too quickly, so a fast double
        // tap gives a single onViewClicked call.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClicked(clickedView);
                    }
                });
        target.mCheckAgreementBox = Utils.findRequiredViewAsType(source, R.id.check_agreement, "field 'mCheckAgreementBox'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.more_third, "method 'onViewClicked'");
        viewMoreThird = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClicked(clickedView);
                    }
                });
    }

    @Override
    @CallSuper
    public void a() {
        // target is cleared before the fields are reset, so any later call hits the guard and
        // throws instead of clearing twice.
        LoginCoverFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.thirdImageList = null;
        target.tvAgreement = null;
        target.mBanner = null;
        target.listLayout = null;
        target.ivClose = null;
        target.mCheckAgreementBox = null;

        // Without this, the close and more_third views would still call into the fragment after
        // its bindings are gone.
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
        viewMoreThird.setOnClickListener(null);
        viewMoreThird = null;
    }
}
