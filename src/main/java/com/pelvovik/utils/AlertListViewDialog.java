/*
 * Shows a list of choices, with an optional title and a cancel button, in a window 90% of the
 * screen wide. The compact flag picks a different style, hides the cancel button, pads the title
 * and centers the window instead of docking it at the bottom. Picking an item cancels the dialog
 * and then reports the position to the listener. The list is sized to show every row without
 * scrolling.
 */
package com.pelvovik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

class AlertListViewDialog extends Dialog {

    public final DialogInterface.OnClickListener itemListener;
    public final CharSequence[] items;
    public final String title;
    public final boolean compact;
    public SysAlertDialog.CancelListener cancelListener;

    public AlertListViewDialog(Context context, String title, CharSequence[] items,
                               DialogInterface.OnClickListener listener) {

        this(context, title, items, listener, false);
    }

    public AlertListViewDialog(Context context, String title, CharSequence[] items,
                               DialogInterface.OnClickListener listener, boolean compact) {
        super(context, compact ? R.style.vemultitrack_selectDialog : R.style.vemultitrack_listviewDialog);
        setCanceledOnTouchOutside(true);
        this.itemListener = listener;
        this.items = items;
        this.title = title;
        this.compact = compact;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.alert_listview_dialog, null);
        // An oversized minimum width makes the content fill whatever width the window allows.
        contentView.setMinimumWidth(10000);
        TextView tvTitle = ((TextView) Utils.findView(contentView, R.id.tvTitle));
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        ListView lvContent = (ListView) Utils.findView(contentView, R.id.lvContent);
        ArrayAdapter adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.alert_listview_dialog_item, items);
        lvContent.setAdapter(adapter);
        if (itemListener != null) {
            lvContent.setOnItemClickListener((parent, view, position, id) -> {
                AlertListViewDialog.this.cancel();
                itemListener.onClick(AlertListViewDialog.this, position);
            });
        }
        lvContent.setFooterDividersEnabled(false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvContent.getLayoutParams();
        int divideHeight = CoreUtils.dip2px(getContext(), 1);
        // Each row plus one divider, minus the trailing divider. With 50 px rows, 1 dp = 3 px and
        // 4 items, the list is 53 × 4 − 3 = 209 px tall.
        params.height = (getContext().getResources().getDimensionPixelSize(R.dimen.alert_listview_dialog_item_height) + divideHeight) * lvContent.getCount() - divideHeight;

        Button btnCancel = (Button) Utils.findView(contentView, R.id.btnAlertCancel);
        if (compact) {
            btnCancel.setVisibility(View.GONE);
        }
        // Cancels first, then notifies cancelListener. cancelListener is called only from this
        // button, not for outside taps or item picks.
        btnCancel.setOnClickListener(v -> {
            AlertListViewDialog.this.cancel();
            if (cancelListener != null) {
                cancelListener.cancel();
            }
        });

        if (compact) {
            Utils.findView(contentView, R.id.tvTitle).setPadding(10, 10, 10, 10);
        }
        setContentView(contentView);
        Window window = this.getWindow();
        DisplayMetrics display = CoreUtils.getMetrics();
        WindowManager.LayoutParams params1 = window.getAttributes();
        // For example, 972 px on a display 1080 px wide.
        params1.width = (int) (display.widthPixels * 0.9);
        params1.gravity = Gravity.CENTER_VERTICAL;
        // This value replaces the one set just above: compact dialogs center vertically and others
        // sit at the bottom.
        params1.gravity = compact ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        window.setAttributes(params1);

    }

}
