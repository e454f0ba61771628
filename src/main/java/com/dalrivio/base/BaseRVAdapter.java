package com.dalrivio.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.listener.OnItemClickListener;

/**
 * Shared selection state and click listener of the SDK's list adapters. selectedPosition -1 means
 * nothing is selected.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public String tag = BaseRVAdapter.class.getName();
    public OnItemClickListener onItemClickListener;
    public int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Refreshes the list only when the selection changes.
     */
    public void setChecked(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public View findView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Click listener of one row; the adapter sets its position on every bind.
     */
    public abstract class BaseItemClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * When true, a click on the already selected row is handled again.
     */
    public boolean forceSelect = false;
}
