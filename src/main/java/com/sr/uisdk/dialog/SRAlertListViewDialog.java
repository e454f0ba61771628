/*
 * Shows a full-screen dialog with a title and a vertical list of text items, marks one item as
 * selected and reports the tapped position to a DialogInterface.OnClickListener. The constructors
 * store the title, items, selection and listener. onCreate builds a RecyclerView around the inner
 * MAdapter, which reads selectedIndex and listener from the enclosing dialog. Tapping an item
 * cancels the dialog and then calls the listener; tapping the title or touching outside only
 * closes it.
 */
package com.sr.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sr.uisdk.R;

/**
 * 简单风格的对话框, 只有标题和List
 */
public class SRAlertListViewDialog extends Dialog {
    /**
     * Called with this dialog and the tapped position; it must be non-null before any item is
     * tapped.
     */
    public DialogInterface.OnClickListener listener;
    public CharSequence[] items;
    /**
     * Row that gets the sr_selected drawable; a value outside 0..items.length-1 leaves every row
     * unmarked.
     */
    public int selectedIndex = 0;
    public boolean useSelectStyle;
    public String title;

    /**
     * Delegates with useSelectStyle false, so this form always uses the sr_listviewDialog style.
     */
    public SRAlertListViewDialog(Context context, String title, CharSequence[] items, int selectedIndex,
                                 DialogInterface.OnClickListener listener) {
        this(context, title, items, listener, selectedIndex, false);
    }

    public SRAlertListViewDialog(Context context, String title, CharSequence[] items,
                                 DialogInterface.OnClickListener listener, int selectedIndex, boolean useSelectStyle) {
        // The style is fixed at construction: sr_selectDialog when useSelectStyle is true,
        // otherwise sr_listviewDialog.
        super(context, useSelectStyle ? R.style.sr_selectDialog : R.style.sr_listviewDialog);
        setCanceledOnTouchOutside(true);
        this.listener = listener;
        this.items = items;
        this.useSelectStyle = useSelectStyle;
        this.title = title;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_dialog_listview);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.title).setOnClickListener(view -> dismiss());
        RecyclerView lvContent = findViewById(R.id.lvContent);
        // The cast requires items to be a String[] at runtime; any other CharSequence[] throws
        // ClassCastException here.
        MAdapter mAdapter = new MAdapter((String[]) items);
        lvContent.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Adds a divider between rows, passing the sr_272727 color resource.
        RecycleViewDivider decoration = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, R.color.sr_272727);
        lvContent.addItemDecoration(decoration);
        lvContent.setAdapter(mAdapter);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public class MAdapter extends RecyclerView.Adapter<MAdapter.ViewHolder> {
        public LayoutInflater inflater;
        public String[] items;

        public MAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public void onBindViewHolder(@NonNull MAdapter.ViewHolder holder, int position) {
            holder.titleView.setText(items[position]);
            // The mark goes in the end (right) compound drawable slot, and 0 clears that slot, so
            // a recycled row that was once marked loses the mark. Example: with selectedIndex 2,
            // only row 2 shows sr_selected.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    selectedIndex == position ? R.drawable.sr_selected : 0, 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel() runs before the listener, so the dialog is already closing when the
                    // listener receives the position captured at bind time.
                    cancel();
                    listener.onClick(SRAlertListViewDialog.this, position);
                }
            });
        }

        @NonNull
        @Override
        public MAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflater is created once, from the first parent's context, and reused for every
            // later row.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View inflate = inflater.inflate(R.layout.sr_dialog_listview_item, parent, false);
            return new ViewHolder(inflate);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvDialogItem);
            }
        }
    }
}
