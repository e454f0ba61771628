/*
 * Holds a page-loaded list of items followed by one footer row that shows the loading state. The
 * footer is always the last position, with view type 1, and data rows have type 0. Subclasses
 * create and bind the data rows and use onCreateFootHolder and bindFootState for the footer.
 * appendItems adds a later page, replaceItems swaps in a new list, and updateFootState refreshes
 * the footer alone.
 */
package com.dalrivio.lite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分页加载底部的适配器
 */
public abstract class BasePageAdapter<T> extends BaseRVAdapter<BasePageAdapter.ItemHolder> {
    /**
     * LOADING invites the user to load more, LOADING_ING is shown while a page loads, and
     * LOADING_NO means no more data.
     */
    public enum FootLoading {
        LOADING, //默认的
        LOADING_ING,//正在加载
        LOADING_NO, //没有更多数据
    }

    public FootLoading loadingState = FootLoading.LOADING;

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }


    public static class FootHolder extends ItemHolder {
        public TextView promptText;
        public ProgressBar progressBar;

        public FootHolder(View itemView) {
            super(itemView);
            promptText = (TextView) Utils.findView(itemView, R.id.tv_prompt);
            progressBar = (ProgressBar) Utils.findView(itemView, R.id.progress);
        }
    }


    public List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, which is present even when there are no items.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 items the count is 4, so position 3 gives 3+1 >= 4 and is the
        // footer.
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    public void appendItems(List<T> list, FootLoading loadingState) {
        int start = items.size();
        items.addAll(list);
        // When the list was empty, the whole list is refreshed. Otherwise only the new range is
        // inserted, and the footer, now at items.size(), is updated on its own.
        if (start > 0) {
            notifyItemRangeInserted(start, list.size());
            updateFootState(loadingState);
        } else {
            this.loadingState = loadingState;
            notifyDataSetChanged();
        }
    }


    public FootHolder onCreateFootHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_foot,
                parent, false);
        return new FootHolder(view);
    }

    public void replaceItems(List<T> list, FootLoading loadingState) {
        this.loadingState = loadingState;
        // This keeps the caller's list itself, so a later appendItems adds into that same list
        // object.
        items = list;
        notifyDataSetChanged();
    }


    public void updateFootState(FootLoading loadingState) {
        this.loadingState = loadingState;
        // The footer sits at index items.size(). The payload lets a payload-aware bind update only
        // the footer.
        notifyItemChanged(items.size(), 3);
    }

    /**
     * The state is taken as a parameter, so callers must pass the current loadingState.
     */
    public void bindFootState(FootHolder holder, FootLoading loadingState) {
        if (loadingState == FootLoading.LOADING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.promptText.setText(com.dalrivio.publik.R.string.up_load_more);
        } else if (loadingState == FootLoading.LOADING_ING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.promptText.setText(com.dalrivio.publik.R.string.loading);
        } else if (loadingState == FootLoading.LOADING_NO) {
            holder.progressBar.setVisibility(View.GONE);
            holder.promptText.setText(com.dalrivio.publik.R.string.already_bottom);
        }
    }

}
