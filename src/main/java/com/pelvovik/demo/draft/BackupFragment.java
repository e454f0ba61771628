/*
 * Shows backed-up drafts in a vertical list and turns row actions into BackupListener calls on the
 * host context. initView wires a DraftAdapter in backup mode to backupList. Opening a row calls
 * onRestore. The more button opens a two-entry menu: delete asks for confirmation before onDelete,
 * and the second entry hands the row to the adapter's queued download. selectedPosition is the
 * state shared between the menu and the later delete or queue step, and pull-to-refresh only asks
 * the host to reload.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.SelectDialog;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;

public class BackupFragment extends BaseFragment {
    DraftAdapter adapter;
    private BackupListener listener;
    /**
     * Rows shown by the adapter. setDrafts copies the contents into the adapter's own list, so
     * later changes here reach the screen only after another setDrafts call.
     */
    final ArrayList<IShortVideoInfo> backupList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private SelectDialog selectDialog;
    /**
     * Row chosen in the more menu. deleteSelected and the queue option read it later, so it must
     * be set before either dialog callback runs.
     */
    private int selectedPosition = 0;
    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_backup;
    }

    @Override
    public int getDefaultLayoutId() {
        return super.getDefaultLayoutId();
    }

    @Override
    public void initView(View parent) {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_none_backup);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Backup mode makes the adapter bind every row with bindBackupItem. Style 0 picks the
        // item_draft row layout on phone-sized screens.
        adapter = new DraftAdapter(getContext(), DraftAdapter.RECYCLER_TYPE_BACKUP, Glide.with(this),0);
        adapter.setListener(new DraftAdapter.OnDraftRecyclerListener() {
            @Override
            public void onItemSelect(int position) {

            }

            @Override
            public void onItemOpen(int position, boolean forceOpen) {
                IShortVideoInfo info = backupList.get(position);
                // forceOpen is true only when the adapter opens a row whose download was queued
                // from the menu. It reaches the host as onRestore's second argument.
                listener.onRestore(info, forceOpen);
            }

            @Override
            public void onMoreClick(int position) {
                showMenuDialog(position);
            }

            @Override
            public void onSelectionChanged() {

            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setDrafts(backupList);
        // backupList is empty unless it was filled before initView runs, so a fresh fragment shows
        // the empty placeholder.
        if (backupList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(()->{
            listener.onRefresh();
            // The spinner is stopped straight after asking the host to reload, so it never waits
            // for the reload to finish.
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // listener is assigned only when the host context implements BackupListener.
        if (context instanceof BackupListener) {
            this.listener = (BackupListener) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing clears the adapter's in-progress row markers and calls
        // DownLoadUtils.forceCancelAll.
        adapter.release();
    }

    private void showMenuDialog(int position) {
        // Out-of-range rows are ignored, so selectedPosition indexes backupList at the moment the
        // menu opens.
        if (position < 0 || position >= backupList.size()) {
            return;
        }
        selectedPosition = position;

        Context context = getContext();
        if (context == null) return;

        ArrayList<SelectDialog.SelectOption> options = new ArrayList<>();
        // Each icon gets its intrinsic size as bounds, since a Drawable draws only inside its
        // bounds.
        Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_draft_cloud_delete);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_delete), deleteIcon));

        Drawable updateIcon = ContextCompat.getDrawable(context, R.drawable.ic_draft_upload);
        if (updateIcon != null) {
            updateIcon.setBounds(0, 0, updateIcon.getIntrinsicWidth(), updateIcon.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_update), updateIcon));

        selectDialog = new SelectDialog.Builder(context)
                .setOption(options)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(option -> {
                    selectDialog.dismiss();
                    // Option indexes follow the order the entries were added: 0 is delete and 1 is
                    // the update entry.
                    if (option == 0) {
                        showDeleteConfirm();
                    } else if (option == 1) {
                        // Queuing marks the row so that, when its download finishes, the adapter
                        // opens it with forceOpen true.
                        adapter.queueBackup(selectedPosition);
                    }
                })
                .create();
        selectDialog.show();
    }

    private void showDeleteConfirm() {
        // The cancel button only dismisses the dialog. The delete button dismisses it and then
        // calls deleteSelected.
        Dialog dialog = SysAlertDialog.createAlertDialog(getContext(),
                getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_draft_dialog_title_choice),
                getString(R.string.vemultitrack_cancel),
                R.color.confirm_exits,
                (d, which) -> d.dismiss(),
                getString(R.string.del),
                R.color.cancel,
                (d, which) -> {
                    d.dismiss();
                    deleteSelected();
                },
                false,
                null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void deleteSelected() {
        // The row stays in backupList here; only the host is told, through onDelete.
        IShortVideoInfo info  = backupList.get(selectedPosition);
        listener.onDelete(info);
    }
}
