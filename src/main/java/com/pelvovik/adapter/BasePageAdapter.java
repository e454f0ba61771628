/*
 * Abstract paging adapter that reserves one extra row after the data in mlst for a footer, whose
 * state is kept in footState.
 */
package com.pelvovik.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAdapter<T> extends BaseRVAdapter<BasePageAdapter.ItemHolder> {

    public enum FootLoading {
        /**
         * 加载更多
         */
        LOADING,
        /**
         * 正在加载..
         */
        LOADING_ING,
        /**
         * 没有数据
         */
        LOADING_NO
    }

    public FootLoading footState = FootLoading.LOADING;

    public List mlst = new ArrayList<>();

    @Override
    public int getItemCount() {
        // One more than the data size, so an empty list still has a footer row.
        return mlst.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, index mlst.size(), gets type 1; every data row is type 0.
        if ((position + 1) >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        protected ItemHolder() {
            super(null);
        }
    }
    public static class FootHolder extends ItemHolder {
    }
}
