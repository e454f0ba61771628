/*
 * Shows the drafts of one draft type in a list and lets the user preview, edit, rename, delete,
 * back up and export them. Draft data flows from DraftFragmentViewModel's LiveData into draftList
 * and then into the DraftAdapter. reloadDrafts empties both and asks the view model to load again.
 * The list callbacks and menus first store the chosen index in position and the draft in
 * mSelectedDraft, and the edit, rename, delete and export helpers read those fields, so the fields
 * must be set before a helper runs. Only one export runs at a time, guarded by exportListener.
 * Results go to the host through DraftListener, but only when the host implements it.
 */
package com.pelvovik.demo.draft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.EditLiteContract;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.Select3Dialog;
import com.pelvovik.ui.SelectDialog;
import com.pelvovik.ui.dialog.ScreenRecordingDialog;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 草稿列表
 */
public class DraftFragment extends BaseFragment {
    /**
     * Argument keys read in onAttach: DRAFT_MODE picks the older style (0) or the new list style,
     * and DRAFT_TYPE picks the draft type to show.
     */
    public static final String DRAFT_MODE = "draft_mode";
    public static final String DRAFT_TYPE = "draft_type";

    /**
     * 列表模式
     */
    public int mode = 0;

    /**
     * 草稿监听器
     */
    public DraftListener listener;

    /**
     * 草稿更新适配器
     */
    public DraftAdapter draft2Adapter;
    /**
     * Kept so the rename listener can dismiss the dialog it belongs to; a new one is built on each
     * showRenameDialog call.
     */
    public DraftRenameDialog renameDialog;

    /**
     * 草稿操作菜单
     */
    public SelectDialog selectDialog;

    /**
     * 新样式的草稿操作菜单
     */
    public Select3Dialog select3Dialog;

    /**
     * 草稿数据
     */
    public List<IShortVideoInfo> draftList = new ArrayList<>();

    /**
     * 长按/更多列表选择对应的草稿数据
     */
    public IShortVideoInfo mSelectedDraft = null;

    /**
     * 草稿加载对话框
     */
    public LoadingDialog loadingDialog;
    /**
     * Index into draftList of the draft last picked from the list or a menu; both export helpers,
     * showRenameDialog and the menu listeners read it.
     */
    public int position;

    /**
     * 草稿类型
     */
    public int draftType;

    //无草稿
    public LinearLayout noneDraftLayout;

    /**
     * 选择模式
     */
    public boolean selectMode = false;

    public SwipeRefreshLayout refreshLayout;
    /**
     * A value above -1 makes openInitialDraft open that draft once, after which it is reset to -1.
     */
    public int initialDraftId = -1;//一切进来时默认应该打开的草转id

    public DraftFragmentViewModel viewModel;//草稿fragment的vm
    /**
     * Launches editing for drafts whose extended type is 2; it is registered in initView.
     */
    public ActivityResultLauncher editLauncher;

    /**
     * 会员支付
     */
    public ActivityResultLauncher paymentLauncher;

    /**
     * Offered to non-members before an export, and dismissed once a payment result or request 6233
     * finds the user is a member.
     */
    public ScreenRecordingDialog screenRecordingDialog;

    /**
     * 草稿导出监听
     */
    public class ExportVideoListener implements ExportListener {
        /**
         * Path returned by SdkEntry.onExportDraft, passed to the host when the export succeeds.
         */
        public String outputPath;
        /**
         * onExporting returns this flag, so after cancel the next progress callback returns
         * false.
         */
        public boolean exporting = true;

        public void cancel() {
            exporting = false;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        @Override
        public void onExportStart() {
            // Shows or reuses the loading dialog, whose cancel action calls cancel on this
            // listener.
            showLoading(getString(R.string.export_direct));
        }

        @Override
        public boolean onExporting(int current, int total) {
            if (null != loadingDialog) {
                // Progress as a percentage with one decimal, e.g. current 25 of total 200 gives
                // 12.5 %; float math keeps current < total from truncating to 0.
                loadingDialog.setProgress(getString(R.string.export) + String.format(
                        Locale.CHINA,
                        "%.1f %%", (current * 100f / total)));
            }

            return exporting;
        }

        @Override
        public void onExportEnd(int what, int extra, String info) {
            dismissLoading();
            // Cleared before the result is handled, so exportDraft and exportDraftWithoutWatermark
            // accept a new export.
            exportListener = null;
            // Codes at or above RESULT_SUCCESS count as success and hand the output path to the
            // host; the cancel code ends silently, and any other code shows a failure toast.
            if (what >= BaseVirtual.RESULT_SUCCESS) {
                if (null != listener)
                    listener.onDraftEdited(outputPath);
                return;
            } else if (what != BaseVirtual.WHAT_EXPORT_CANCEL) {
                showToast(getString(R.string.export_failed));
            }
        }

    }

    /**
     * Non-null while an export is running; getDefaultLayoutId also checks it to find an export to
     * cancel.
     */
    public ExportVideoListener exportListener;

    /**
     * 导出草稿
     */
    private void exportDraft() {
        // Ignores the request while another export is still running.
        if (null != exportListener) {
            return;
        }
        // Exports the draft at the stored position, not mSelectedDraft.
        IShortVideoInfo draftData = draftList.get(position);
        exportListener = new ExportVideoListener();
        try {
            String result = SdkEntry.onExportDraft(getContext(), draftData, exportListener, false);
            // The path is stored after the call returns, and onExportEnd reads it for the success
            // callback.
            exportListener.setOutputPath(result);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            showToast(e.getMessage());
            // Dropping the listener after a rejected argument lets the user try again.
            exportListener = null;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示草稿菜单
     *
     * @param position 位置索引
     */
    private void showDraftMenu(int position) {
        // Out-of-range indexes are ignored, so a stale adapter position cannot open a menu.
        if (position < 0 || position >= draftList.size()) return;

        // 保存当前操作的草稿位置和数据
        this.position = position;
        mSelectedDraft = draftList.get(position);

        // 创建菜单选项列表
        final ArrayList<SelectDialog.SelectOption> options = new ArrayList<>();

        // 导出按钮
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_menu_export);
        //备份
        Drawable shareDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_upload);

        if (null != shareDrawable) {
            shareDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        SelectDialog.SelectOption shareOption = new SelectDialog.SelectOption(getString(R.string.vemultitrack_backup), shareDrawable);
        // The order of options defines the indexes the menu listener checks: 0 backup, 1 export, 2
        // edit, 3 rename, 4 delete.
        options.add(shareOption);
        //导出
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        SelectDialog.SelectOption exportOption = new SelectDialog.SelectOption(getString(R.string.export), drawable);
        options.add(exportOption);

        // 编辑按钮
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_go);
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_edit_level_2), drawable));

        // 重命名按钮
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_menu_rename);
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_rename), drawable));

        // 删除按钮
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_delete);
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_delete), drawable));

        // A new menu is built on every call, unlike select3Dialog, which is cached.
        selectDialog = new SelectDialog.Builder(getContext())
                .setOption(options)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(pos -> {
                    selectDialog.dismiss();
                    // Read again from the stored position when the option is clicked.
                    mSelectedDraft = draftList.get(this.position);
                    if (pos == 0) {
                        // Backup selects only this draft by its index as a string, the form
                        // confirmBatchSelection parses, and sends it to the host as a one-item
                        // selection.
                        ArrayList<String> strings = new ArrayList<>();
                        strings.add(String.valueOf(this.position));
                        draft2Adapter.setSelectedItems(strings);
                        confirmBatchSelection();
                    } else if (pos == 1) {
                        exportDraft();
                    } else if (pos == 2) { // 编辑
                        editDraft();
                    } else if (pos == 3) { // 重命名
                        showRenameDialog(false);
                    } else if (pos == 4) { // 删除
                        showDeleteConfirm();
                    }
                })
                .create();
        selectDialog.show();
    }

    /**
     * 编辑草稿
     */
    public final void editDraft() {
        if (null == mSelectedDraft) {
            return;
        }
        // Extended type 1 opens the template editor, type 2 goes through editLauncher with only
        // the draft id set, and other types use the SDK editor; 500 is the request code
        // onActivityResult checks.
        if (mSelectedDraft.getExtDraftType() == 1) {
            TemplateEntry.editTemplateDraft(requireActivity(), mSelectedDraft, 500);
        } else if (mSelectedDraft.getExtDraftType() == 2) {
            editLauncher.launch(new ShortVideoInfo(null, null, mSelectedDraft.getId(), null));
        } else {
            // A false return from the SDK editor only shows a toast.
            if (!SdkEntry.onEditDraft(getContext(), mSelectedDraft, 500)) {
                showToast("Error");
            }
        }
    }

    /**
     * 刷新草稿列表
     */
    public void refreshDrafts() {
        // Same as reloadDrafts, but public so the host can call it.
        reloadDrafts();
    }

    /**
     * 显示加载对话框
     */
    public void showLoading(String msg) {
        // Built once and reused. Its cancel action stops the running export through cancel and
        // drops the dialog, so the next call builds a new one.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog.Builder(getContext())
                    .setCancelable(true)
                    .setListener(() -> {
                        exportListener.cancel();
                        dismissLoading();
                        loadingDialog = null;
                    })
                    .setCanceledOnTouchOutside(false).create();
        }
        // show is called only when the dialog is hidden, so repeated progress updates reuse the
        // open dialog.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        loadingDialog.setProgress(msg);
    }

    @Override
    public void initView(View rootView) {
        // Edit results: a non-null cover path is played as a video, and any non-null result
        // reloads the list.
        editLauncher =
                registerForActivityResult(new EditLiteContract(), (result) -> {
                    if (null != result) {
                        if (null != result.getCoverPath()) {
                            SdkEntry.playVideo(getActivity(), result.getCoverPath());
                        } else {
                            result.getTitle();
                        }
                        reloadDrafts();
                    }
                });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // mode, read from the arguments in onAttach, is passed on so the items match the chosen
        // list style.
        draft2Adapter = new DraftAdapter(getContext(), 1, Glide.with(this), mode);
        draft2Adapter.setListener(new DraftAdapter.OnDraftRecyclerListener() {

            @Override
            public void onItemSelect(int position) {
                // Tapping an item stores it and opens a preview by draft id.
                DraftFragment.this.position = position;
                mSelectedDraft = draftList.get(DraftFragment.this.position);
                SdkEntry.draftPreview(DraftFragment.this.getActivity(), mSelectedDraft.getId());
            }

            @Override
            public void onMoreClick(int position) {
                // Mode 0 uses the older SelectDialog menu, and other modes use the Select3Dialog
                // menu.
                if (mode == 0) {
                    showDraftMenu(position);
                } else {
                    showDraftActionMenu(position);
                }
            }

            @Override
            public void onSelectionChanged() {
                // Reports to the host whether at least one item is selected.
                List<String> strings = draft2Adapter.getSelectedItems();
                if (null != listener)
                    listener.onSelectModeChanged(strings.size() > 0);
            }

            @Override
            public void onItemOpen(int position, boolean isNew) {
                // Opening an item stores it and goes straight to editDraft.
                DraftFragment.this.position = position;
                mSelectedDraft = draftList.get(DraftFragment.this.position);
                editDraft();
            }
        });

        recyclerView.setAdapter(draft2Adapter);

        noneDraftLayout = (LinearLayout) findViewById(R.id.ll_none_draft);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // Pulling down reloads the list; the LiveData observer stops the spinner when data
        // arrives.
        refreshLayout.setOnRefreshListener(this::reloadDrafts);

    }

    /**
     * 显示新样式的草稿操作菜单
     *
     * @param position 位置
     */
    public final void showDraftActionMenu(int position) {
        // Out-of-range indexes are ignored here too.
        if (position < 0 || position >= draftList.size()) return;

        // 保存当前位置和草稿
        this.position = position;
        mSelectedDraft = draftList.get(DraftFragment.this.position);

        // Built once and reused; its listener reads this.position at click time, so it acts on the
        // draft of the latest call.
        if (null == select3Dialog) {
            select3Dialog = new Select3Dialog.Builder(getContext()).setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setListener((which) -> {
                        select3Dialog.dismiss();
                        mSelectedDraft = draftList.get(this.position);
                        // Index 0 does nothing; 1 exports, 2 edits, 3 renames with the new dialog
                        // style and 4 deletes.
                        if (which == 0) {
                            // 无操作
                        } else if (which == 1) {//导出
                            // Members export at once; others first see ScreenRecordingDialog,
                            // where they can export directly or go to payment.
                            if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                                exportDraft();
                            } else {
                                screenRecordingDialog = new ScreenRecordingDialog.Builder(getContext(), false).setListener(new ScreenRecordingDialog.OnClickListener() {
                                    @Override
                                    public void onExportDirectly() {
                                        screenRecordingDialog.dismiss();
                                        exportDraft();
                                    }

                                    @Override
                                    public void onVip() {
                                        // paymentLauncher is null when the SDK provides no payment
                                        // contract, and then the VIP choice does nothing.
                                        if (null != paymentLauncher) {
                                            paymentLauncher.launch(null);
                                        }
                                    }
                                }).create();
                                screenRecordingDialog.setCanceledOnTouchOutside(true);
                                screenRecordingDialog.show();
                            }
                        } else if (which == 2) { // 编辑
                            editDraft();
                        } else if (which == 3) { // 重命名
                            showRenameDialog(true);
                        } else if (which == 4) { // 删除
                            showDeleteConfirm();
                        }
                    }).create();
        }
        select3Dialog.show();
    }

    @Override
    public int getDefaultLayoutId() {
        // Handles one step per call. First it leaves select mode and reports it, then it cancels a
        // running export, and each of these returns 0. Only when neither applies does it defer to
        // the base class.
        if (selectMode) {
            selectMode = false;
            notifySelectMode();
            return 0;
        }
        if (exportListener != null) {
            exportListener.cancel();
            return 0;
        }
        return super.getDefaultLayoutId();
    }

    @Override
    public int getLayoutId() {
        // Mode 0 uses fragment_draft, and any other value uses fragment_draft_new.
        return mode == 0 ? R.layout.fragment_draft : R.layout.fragment_draft_new;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6233: if the user is now a member, the recording dialog is closed and the draft
        // is exported without a watermark; this branch then falls through to the refresh below.
        if (requestCode == 6233) {
            if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                screenRecordingDialog.dismiss();
                exportDraftWithoutWatermark();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 500 && null != data) {

            // A successful edit (request 500) with a non-empty edit_result hands that value to the
            // host and returns without a refresh.
            String isDraftFlag = data.getStringExtra("edit_result");
            if (!TextUtils.isEmpty(isDraftFlag)) {
                if (null != listener) {
                    listener.onDraftEdited(isDraftFlag);
                }
                return;
            }
        }
        // All other results notify the host and reload the list.
        if (null != listener) {
            listener.onRefresh();
        }
        refreshDrafts();
    }

    public final void exportDraftWithoutWatermark() {
        if (null != exportListener) {
            return;
        }
        // The draft at position must be a ShortVideoInfoImp; the watermark is cleared on the
        // object held in draftList before the export starts.
        ShortVideoInfoImp shortVideoInfoImp = (ShortVideoInfoImp) draftList.get(position);
        shortVideoInfoImp.setWatermark(null);
        exportListener = new ExportVideoListener();
        try {
            String result =
                    SdkEntry.onExportDraft(getContext(), shortVideoInfoImp, exportListener, false);
            exportListener.setOutputPath(result);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            showToast(e.getMessage());
            exportListener = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements DraftListener; otherwise every
        // callback to it is skipped.
        if (context instanceof DraftListener) {
            DraftFragment.this.listener = (DraftListener) context;
        }
        if (getArguments() != null) {
            // Missing keys give -1 for draft_id and 0 for mode and type.
            initialDraftId = getArguments().getInt("draft_id", -1);
            mode = getArguments().getInt(DRAFT_MODE);
        }
        if (getArguments() != null) {
            draftType = getArguments().getInt(DRAFT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Scoped to this fragment, so it lives as long as the fragment does, across configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(DraftFragmentViewModel.class);
        // Set before the first load, because loadDrafts filters by it.
        viewModel.setDraftType(draftType);
        viewModel.getDraftLiveData().observe(getViewLifecycleOwner(), drafts -> {
            // draftList keeps its identity; each posted list replaces its contents.
            draftList.clear();
            if (null != drafts && !drafts.isEmpty()) {
                draftList.addAll(drafts);
            }
            // Before the adapter exists only the data is kept, and the views are not touched.
            if (null == draft2Adapter) {
                return;
            }
            draft2Adapter.setDrafts(draftList);
            refreshLayout.setRefreshing(false);
            // The empty-state layout shows exactly when no drafts of this type exist.
            if (draftList.isEmpty()) {
                noneDraftLayout.setVisibility(View.VISIBLE);
            } else {
                noneDraftLayout.setVisibility(View.GONE);
            }
        });
        // Opens the draft named in the arguments, if there is one, and starts the first load.
        openInitialDraft();
        ActivityResultContract paymentContract = SdkEntryHandler.getInstance().getPaymentContract();
        if (null != paymentContract) {
            // When the payment screen returns and the user is a member, the recording dialog is
            // closed and the draft is exported without a watermark.
            paymentLauncher = registerForActivityResult(paymentContract, (result) -> {
                if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                    screenRecordingDialog.dismiss();
                    exportDraftWithoutWatermark();
                }
            });
        }
        return rootView;
    }

    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void notifySelectMode() {
        if (null != listener) {
            // The adapter's edit mode follows selectMode only when a listener is attached.
            listener.onSelectModeChanged(selectMode);
            if (draft2Adapter != null) {
                draft2Adapter.setEditMode(selectMode);
            }
        }
    }


    /**
     * 打开初始草稿
     */
    private void openInitialDraft() {
        // The id is used once: it is reset and removed from the arguments so the draft is not
        // opened again later. The draft opens only if its type matches this fragment's type.
        if (initialDraftId > -1) {
            mSelectedDraft = SdkEntry.queryOne(getContext(), initialDraftId);
            initialDraftId = -1;
            if (getArguments() != null) {
                getArguments().remove("draft_id");
            }
            if (mSelectedDraft != null && mSelectedDraft.getExtDraftType() == draftType) {
                editDraft();
            }
        }
        // Runs whether or not an initial draft was given.
        reloadDrafts();

    }

    /**
     * 显示重命名对话框
     */
    public final void showRenameDialog(boolean newStyle) {
        // Uses the stored position to pick the draft to rename.
        mSelectedDraft = draftList.get(position);
        renameDialog = new DraftRenameDialog.Builder(getContext(), newStyle)
                .setName(mSelectedDraft.getName())
                .setListener(new DraftRenameDialog.OnClickRenameListener() {
                    @Override
                    public void onRename(String name) {
                        // The dialog stays open when the rename fails; on success the list is
                        // redrawn and the dialog closes.
                        if (SdkEntry.updateNameDraft(name, mSelectedDraft)) {
                            draft2Adapter.notifyDataSetChanged();
                            renameDialog.dismiss();
                        }
                    }

                    @Override
                    public void cancel() {
                        renameDialog.dismiss();
                    }
                })
                .create();
        renameDialog.show();
    }

    /**
     * 确认删除对话框
     */
    private void showDeleteConfirm() {
        Dialog d = SysAlertDialog.showAlertDialog(getContext(), getString(R.string.dialog_tips), getString(R.string.vemultitrack_draft_dialog_title_choice),
                getString(R.string.vemultitrack_cancel), R.color.confirm_exits, (dialog, i) -> dialog.dismiss(),
                getString(R.string.del), R.color.cancel, (dialog, i) -> {
                    dialog.dismiss();
                    // Deletes the draft stored when the menu was opened.
                    deleteDraft(mSelectedDraft);
                }, false, null);
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * 重新加载草稿数据 - 使用ViewModel
     */
    private void reloadDrafts() {
        // The list and the adapter are emptied at once, and the view model's asynchronous load
        // fills them again through the observer; without a view model they stay empty.
        draftList.clear();
        if (null != draft2Adapter) {
            draft2Adapter.setDrafts(draftList);
        }
        if (viewModel != null) {
            viewModel.loadDrafts();
        }
    }

    /**
     * 确认批量选择
     */
    public void confirmBatchSelection() {
        // Selected items are draftList indexes held as strings, e.g. ["2","0"] yields draft 2 and
        // then draft 0.
        List<String> indexes = draft2Adapter.getSelectedItems();
        // An empty selection only leaves select mode.
        if (indexes.size() <= 0) {
            selectMode = false;
            notifySelectMode();
            return;
        }
        ArrayList<IShortVideoInfo> result = new ArrayList<>();
        for (String index : indexes) {
            result.add(draftList.get(Integer.parseInt(index)));
        }
        // Only an attached listener receives the selection.
        if (null != listener) {
            listener.onDraftsSelected(result);
        }
        // Edit mode is switched off on the adapter after the selection is sent.
        draft2Adapter.setEditMode(false);
    }

    public final void deleteDraft(IShortVideoInfo draft) {
        // The list reloads and the host is told to refresh whether or not the delete succeeded.
        boolean isSuccess = SdkEntry.deleteDraft(getContext(), draft);
        Toast.makeText(getContext(), getString(isSuccess ? R.string.vemultitrack_delete_success : R.string.vemultitrack_delete_failed),
                Toast.LENGTH_SHORT).show();
        reloadDrafts();
        if (null != listener) {
            listener.onRefresh();
        }
    }
}
