/*
 * Connects the views of the album screen's layout to fields of a DeviceAlbumActivity and sends
 * clicks on seven of them to that activity's single onViewClicked method. The constructor searches
 * the given source view by id for each view, casts it to the field's type and stores it on the
 * target. For each clickable view it also keeps the untyped View in its own field here, so the
 * listener can be detached later. unbind undoes all of this: it clears the target's fields and
 * removes every listener, and it may run only once, since a second call throws.
 */
package com.altavan.sportdv.ui.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.commlib.widget.StatusBarHolderView;
import com.altavan.sportdv.R;

public class DeviceAlbumActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value is how unbind detects that the
     * bindings were already cleared.
     */
    public DeviceAlbumActivity target;

    /**
     * These hold the clickable views apart from the activity's typed fields, because unbind nulls
     * those fields first and still needs the views to remove their listeners.
     */
    public View ivLeftButtonView;
    public View tvCancelView;
    public View tvTitleView;
    public View ivSelectMenuView;
    public View tvSelectAllView;
    public View ivDeleteView;
    public View ivDownloadView;

    /**
     * Must run on the UI thread because it attaches listeners to views. Each required lookup fails
     * with an exception carrying the quoted description if the id is missing from source or the
     * view has another type. A layout that drops or retypes one of these ids therefore fails here
     * rather than leaving a null field for later code.
     */
    @UiThread
    public DeviceAlbumActivity_ViewBinding(DeviceAlbumActivity target, View source) {
        this.target = target;

        target.rvMedia = Utils.findRequiredViewAsType(source, R.id.rv_media, "field 'rvMedia'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.statebar = Utils.findRequiredViewAsType(source, R.id.statebar, "field 'statebar'", StatusBarHolderView.class);
        // The single local view is reused for every clickable view: it is found untyped first,
        // then cast into the target field, kept for unbind and given a listener.
        View view = Utils.findRequiredView(source, R.id.iv_left_button, "field 'ivLeftButton' and method 'onViewClicked'");
        target.ivLeftButton = Utils.castView(view, R.id.iv_left_button, "field 'ivLeftButton'", ImageView.class);
        ivLeftButtonView = view;
        // The debouncing listener ignores a click that follows another too closely, so a quick
        // double tap does not run onViewClicked twice. Every listener here calls the same handler
        // and passes it the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        tvCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        tvTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_select_menu, "field 'ivSelectMenu' and method 'onViewClicked'");
        target.ivSelectMenu = Utils.castView(view, R.id.iv_select_menu, "field 'ivSelectMenu'", ImageView.class);
        ivSelectMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onViewClicked'");
        target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
        tvSelectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The barrier, the bottom menu group and the selected-count text get no listener, so
        // unbind only nulls them.
        target.barrier = Utils.findRequiredViewAsType(source, R.id.barrier, "field 'barrier'", Barrier.class);
        target.groupBottomMenu = Utils.findRequiredViewAsType(source, R.id.group_bottom_menu, "field 'groupBottomMenu'", Group.class);
        target.tvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'tvSelectedCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
        target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
        ivDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_download, "field 'ivDownload' and method 'onViewClicked'");
        target.ivDownload = Utils.castView(view, R.id.iv_download, "field 'ivDownload'", ImageView.class);
        ivDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    /**
     * Subclasses that override unbind must call this version so the activity's fields and
     * listeners are still cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copying target to a local and nulling the field before any other work means a repeated
        // call stops at the null check with "Bindings already cleared." instead of touching views
        // that were already released.
        DeviceAlbumActivity deviceAlbumActivity = target;
        if (deviceAlbumActivity == null)
            throw new IllegalStateException("Bindings already cleared.");
        target = null;

        deviceAlbumActivity.rvMedia = null;
        deviceAlbumActivity.refreshLayout = null;
        deviceAlbumActivity.statebar = null;
        deviceAlbumActivity.ivLeftButton = null;
        deviceAlbumActivity.tvCancel = null;
        deviceAlbumActivity.tvTitle = null;
        deviceAlbumActivity.ivSelectMenu = null;
        deviceAlbumActivity.tvSelectAll = null;
        deviceAlbumActivity.barrier = null;
        deviceAlbumActivity.groupBottomMenu = null;
        deviceAlbumActivity.tvSelectedCount = null;
        deviceAlbumActivity.ivDelete = null;
        deviceAlbumActivity.ivDownload = null;

        // Each anonymous listener holds the activity through the captured target parameter, so
        // removing the listeners drops the views' remaining path back to the activity.
        ivLeftButtonView.setOnClickListener(null);
        ivLeftButtonView = null;
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
        tvTitleView.setOnClickListener(null);
        tvTitleView = null;
        ivSelectMenuView.setOnClickListener(null);
        ivSelectMenuView = null;
        tvSelectAllView.setOnClickListener(null);
        tvSelectAllView = null;
        ivDeleteView.setOnClickListener(null);
        ivDeleteView = null;
        ivDownloadView.setOnClickListener(null);
        ivDownloadView = null;
    }
}
