/*
 * Base for the adapters here, sharing a selection index, a reselect flag and an item click
 * listener, plus small helpers for view lookup and alerts.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.utils.SysAlertDialog;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public String className = BaseRVAdapter.class.getName();

    /**
     * When true, subclasses still act on a tap on the item that is already selected.
     */
    public boolean allowReselect = false;

    /**
     * 外部设置的  选中
     */
    public int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public OnItemClickListener itemClickListener;

    public void setSelectedPosition(int selectedPosition) {
        // Redraws only when the value changes, so setting the same index does not rebind the list.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public void setAllowReselect(boolean allowReselect) {
        this.allowReselect = allowReselect;
    }

    public <T extends View> T findView(View view, int id) {
        return view.findViewById(id);
    }

    public void showAlert(Context con, String msg) {
        SysAlertDialog.showAlertMessage(con, "", msg, 0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
