/*
 * A plain Dialog that shows download progress with a title, a message, two progress bars and a
 * cancel button. onCreate inflates the layout, binds the views and turns off cancelling, so the
 * cancel button is the only close path this class provides. That button dismisses the dialog and
 * then notifies an OnViewClickListener.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altavan.sportdv.R;

public class DownloadProgressDialog extends Dialog {

  public TextView titleView;
  public TextView messageView;
  public ProgressBar progressBar;
  public ProgressBar downloadProgressBar;
  public Button cancelButton;

  public OnViewClickListener viewClickListener;

  /**
   * Protected, so instances come only from subclasses or code in this package.
   */
  protected DownloadProgressDialog(Context context) {
    super(context);
  }

  public interface OnViewClickListener {
    void onCancelClicked();
  }

  /**
   * Called from onCreate, which Dialog runs on the first show, so these view fields are null
   * before then.
   */
  public final void initViews() {
    titleView = findViewById(R.id.tvDialogTitle);
    messageView = findViewById(R.id.tvDialogMessage);
    progressBar = findViewById(R.id.pbDialogProgress);
    downloadProgressBar = findViewById(R.id.download_progressbar);

    // 设置监听器
    cancelButton = findViewById(R.id.btnDialogCancel);
    cancelButton.setOnClickListener(this::onCancelClick);
  }

  /**
   * Dismisses before notifying, so the listener sees the dialog already closing.
   */
  public final void onCancelClick(View v) {
    dismiss();
    if (viewClickListener != null) {
      viewClickListener.onCancelClicked();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_downing);
    initViews();
    // Blocks the back key and outside touches from closing the dialog.
    setCancelable(false); // 禁止取消操作
  }

  public void setOnViewCLickListener(OnViewClickListener clickListener) {
    this.viewClickListener = clickListener;
  }
}
