/*
 * Base RecyclerView adapter holding the shared selection state, item click listener and
 * reselectable flag; subclasses install one BaseItemClickListener per item view, keep it as the
 * view's tag and set its position on each bind.
 */
package com.dalrivio.publik.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.listener.OnItemClickListener;

/**
 * 在原来的适配器基础上,增加了点击刷新和是否可重复点击
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public String className = BaseRVAdapter.class.getName();
    public OnItemClickListener listener;
    /**
     * -1 means nothing is selected, the value clearSelection restores.
     */
    public int selectedPosition = -1;

    public boolean reselectable = false;


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Selecting the current position returns without a refresh; subclasses may override this
        // rule.
        if (selectedPosition == position) return;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setReselectable(boolean flag) {
        this.reselectable = flag;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public <T extends View> T findView(View view, int viewId) {
        return view.findViewById(viewId);
    }

    public abstract class BaseItemClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

    }

}
