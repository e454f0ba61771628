/*
 * Runs the draft backup screen, where the button starts a sequential upload of the adapter's rows,
 * one currentUpload at a time. uploadCurrent hands the draft to the host's UploadListener, or
 * first asks through a dialog how to continue. Results come back through onUploadResult.
 * refreshUploadState then recounts statuses and picks the next row until none is left. autoUpload
 * selects between two strategies for picking rows and gates the backup button; onUploadResult and
 * the dialog handlers read currentUpload and need it set.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LineProView;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;

public class UploadFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public Button backupButton;
    public UploadListener listener;
    public UploadAdapter adapter;
    public TextView promptView;
    public LineProView progressView;
    // 已选中的待上传对象
    public DraftUpload currentUpload;
    // 当前是否自动上传
    public boolean autoUpload = true;
    // 用户选择标识
    public boolean userChose = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft_upload;
    }

    /**
     * Asks the host to close and returns -1; listener is only set in onAttach, so this needs a
     * host implementing UploadListener.
     */
    @Override
    public int getDefaultLayoutId() {
        listener.onClose();
        return -1;
    }

    @Override
    public void initView(View view) {
        findViewById(R.id.btnClose).setOnClickListener(v -> listener.onClose()); // 关闭
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.vemultitrack_backup)); // 设置Title
        findViewById(R.id.btnExport).setVisibility(View.GONE); // 隐藏Right
        backupButton = (Button) findViewById(R.id.btn_backup); // 备份
        backupButton.setOnClickListener(v -> startUpload());

        recyclerView = (RecyclerView) findViewById(R.id.rv_upload);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new UploadAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
        // Removing a waiting row in the adapter calls back into updatePrompt to recount the
        // totals.
        adapter.setListener(this::updatePrompt);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        progressView = (LineProView) findViewById(R.id.progress);
    }

    public final void updatePrompt() {
        if (adapter != null) {
            // Success means status 2 or 5, failure means 3. In auto mode the button stays enabled
            // only while some row is neither: 2 settled of 3 enables it, 3 of 3 disables it.
            int successCount = 0;
            int failedCount = 0;
            ArrayList<DraftUpload> uploads = adapter.getUploads();
            for (DraftUpload upload : uploads) {
                if (upload.isSuccess())
                    successCount++;
                else if (upload.isFailed())
                    failedCount++;
            }

            String prompt = getString(R.string.vemultitrack_upload_prompt,
                    successCount, failedCount);
            promptView.setText(prompt);
            if (autoUpload) {
                backupButton.setEnabled(successCount + failedCount < adapter.getItemCount());
            }
        }
    }

    public final void uploadCurrent(){
        // With no row selected, refreshUploadState picks one or ends the run.
        if (currentUpload == null) refreshUploadState();
        else {
            ShortVideoInfoImp info = currentUpload.getVideoInfo();
            // A draft that is backed up and has no pending upload flag is reported as a success at
            // once, without calling the host.
            if (info.isBackup() && !info.isUpload()) {
                onUploadResult(true, 0, null);
                return;
            }
            // The button stays off while this upload or the resume dialog is pending.
            backupButton.setEnabled(false);
            // An empty UBid leaves nothing to continue, so a fresh upload starts and the row shows
            // as uploading (1). Otherwise the dialog lets the user choose.
            if (TextUtils.isEmpty(info.getUBid())) {
                autoUpload = false; // 自动上传进行中，防止触发备份
                listener.startUpload(info);
                currentUpload.setStatus(1); // 上传中
                adapter.notifyDataSetChanged();
            } else {
                showResumeDialog();  // 继续上传 或 封面上传
            }
        }
    }

    /**
     * 上传结果
     *
     * @param success 是否成功
     * @param code    错误码
     * @param message 信息
     */
    public void onUploadResult(boolean success, int code, String message) {
        // Every path below dereferences currentUpload, so a result must only arrive while one is
        // selected.
        progressView.setVisibility(View.INVISIBLE);
        if (success) {
            ShortVideoInfoImp info = currentUpload.getVideoInfo();
            // Clearing and saving the upload flag lets a later uploadCurrent skip this draft when
            // it is also marked backed up.
            info.setUpload(false);
            DraftManager.getInstance().update(info);
            currentUpload.setStatus(2); // 成功
        } else {
            // Code -2 clears and saves the UBid, so the next attempt starts fresh instead of
            // offering to resume; the message becomes the localized text followed by the original
            // in parentheses.
            if (code == -2) {
                ShortVideoInfoImp info = currentUpload.getVideoInfo();
                info.setUBid(null);
                DraftManager.getInstance().update(info);
                message = getString(R.string.vemultitrack_draft_upload_none) + "(" + message + ")";
            }
            currentUpload.setStatus(3); // 失败
        }
        // Stored for both outcomes; the list shows it only on failed rows.
        currentUpload.setMessage(message);

        // Recounting then selecting the next row makes each result drive the next upload.
        updatePrompt();
        refreshUploadState();
    }

    /**
     * 刷新上传状态
     */
    public final void refreshUploadState() {
        // 更新上传成功、失败数
        int successCount = 0;
        // Retry rows (4) count as settled alongside successes and failures; uploading (1) and
        // waiting (0) rows do not.
        int failedCount = 0;
        int againCount = 0;

        ArrayList<DraftUpload> uploads = adapter.getUploads();
        for (DraftUpload upload : uploads) {
            if (upload.isSuccess())
                successCount++;
            else if (upload.isFailed())
                failedCount++;
            else if (upload.getStatus() == 4)
                againCount++;
        }
        String prompt = getString(R.string.vemultitrack_upload_prompt,
                successCount, failedCount);
        promptView.setText(prompt);

        adapter.notifyDataSetChanged();

        // 判断是否全部完成
        int i = failedCount + againCount + successCount;
        // Once every row is settled, the strategy decides. Auto mode turns failed rows into
        // retries and takes the first retry row that existed before the pass; the backup strategy
        // takes the first retry or waiting row. E.g. auto mode with [2,3] ends as [2,4] with
        // nothing chosen.
        if (i >= adapter.getItemCount()) {
            currentUpload = null;
            for (DraftUpload upload : uploads) {
                int status = upload.getStatus();
                if (autoUpload) { // 自动上传策略
                    if (status == 4) {//////// 重新
                        if (currentUpload == null)
                            currentUpload = upload;
                    } else if (status == 3) {/// 失败上传
                        upload.setStatus(4);
                    } else if (status == 0)/// 等待上传
                        currentUpload = upload;
                } else { // 备份策略
                    if (status == 4) {   /// 重新
                        currentUpload = upload;
                        break;
                    } else if (status == 0) {   /// 等待上传
                        currentUpload = upload;
                        break;
                    }
                }
            }
            if (currentUpload != null)
                uploadCurrent();
            else {
                // With no row left, auto mode is restored and the button disabled; an empty list
                // also ends here.
                autoUpload = true;
                backupButton.setEnabled(false);
            }
        } else {
            // Otherwise the row at the settled count is next: with 3 rows and the first 2 settled,
            // index 2. This is the next unsettled row while settled rows form a prefix.
            currentUpload = adapter.getUpload(failedCount + againCount + successCount);
            uploadCurrent();
        }
    }

    /**
     * 显示续传对话框
     */
    public void showResumeDialog() {
        // Reset so the cancel handler can tell a choice from a plain dismissal.
        userChose = false;
        Dialog dialog = SysAlertDialog.createAlertDialog(getContext(), getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_draft_upload_prompt_title),
                getString(R.string.vemultitrack_draft_upload_new), R.color.confirm_exits,
                (d, which) -> {
                    userChose = true;
                    d.dismiss();

                    autoUpload = false; // 全量上传进行中，防止触发备份
                    ShortVideoInfoImp info = currentUpload.getVideoInfo();
                    // Unlike the second choice, this clears the UBid before handing the draft to
                    // the host.
                    info.setUBid(null);
                    listener.startUpload(info);
                    currentUpload.setStatus(1);
                    adapter.notifyDataSetChanged();
                }, getString(R.string.vemultitrack_draft_upload_cover), R.color.cancel,
                (d, which) -> {
                    userChose = true;
                    d.dismiss();

                    autoUpload = false;
                    ShortVideoInfoImp info = currentUpload.getVideoInfo();
                    listener.startUpload(info);
                    currentUpload.setStatus(1);
                    adapter.notifyDataSetChanged();
                }, false, null);
        // Only a dismissal without a choice, by back key or outside touch, re-enables the button
        // that uploadCurrent disabled; the row keeps its status.
        dialog.setOnCancelListener(d -> {
            if (userChose) return;
            backupButton.setEnabled(true);
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 备份操作
     */
    public final void startUpload() {
        // Starts the run at row 0. On an empty list getUpload returns null, and refreshUploadState
        // ends the run at once.
        promptView.setVisibility(View.VISIBLE);
        updatePrompt();
        backupButton.setEnabled(false);
        currentUpload = adapter.getUpload(0);
        uploadCurrent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement UploadListener.
        if (context instanceof UploadListener)
            listener = (UploadListener) context;
    }
}
