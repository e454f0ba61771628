/*
 * Connects the download manager layout's views to fields of a DownloadManagerActivity. Clicks on
 * the back icon, the title and the video clip icon go to the activity's onViewClicked method,
 * while the tips text and the task list are bound as plain fields. It follows the same contract as
 * the album screen binding: construct once on the UI thread, then unbind once to clear the fields
 * and listeners.
 */
package com.altavan.sportdv.ui.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class DownloadManagerActivity_ViewBinding implements Unbinder {
    public DownloadManagerActivity target;

    /**
     * These keep the three clickable views so unbind can detach their listeners after the typed
     * fields on the activity are nulled.
     */
    public View ivBackView;
    public View tvTitleView;
    public View ivVideoClipView;

    @UiThread
    public DownloadManagerActivity_ViewBinding(DownloadManagerActivity target, View source) {
        this.target = target;

        // Throws with the quoted field description if the layout lacks this id or holds another
        // view type, so every field is non-null once the constructor returns.
        View view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // The debouncing listener ignores a click that follows another too closely before it calls
        // onViewClicked with the clicked view.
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
        // The tips text and task list get no listener, so unbind only nulls them.
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.rvTaskList = Utils.findRequiredViewAsType(source, R.id.rv_taskList, "field 'rvTaskList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_video_clip, "field 'ivVideoClip' and method 'onViewClicked'");
        target.ivVideoClip = Utils.castView(view, R.id.iv_video_clip, "field 'ivVideoClip'", ImageView.class);
        ivVideoClipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Nulling target right after the check makes a second unbind throw instead of clearing
        // fields again.
        DownloadManagerActivity downloadManagerActivity = target;
        if (downloadManagerActivity == null)
            throw new IllegalStateException("Bindings already cleared.");
        target = null;

        downloadManagerActivity.ivBack = null;
        downloadManagerActivity.tvTitle = null;
        downloadManagerActivity.tvTips = null;
        downloadManagerActivity.rvTaskList = null;
        downloadManagerActivity.ivVideoClip = null;

        // Removing the listeners drops the captured references to the activity that each anonymous
        // listener holds.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvTitleView.setOnClickListener(null);
        tvTitleView = null;
        ivVideoClipView.setOnClickListener(null);
        ivVideoClipView = null;
    }
}
