package com.pelvovik.demo.splice;

import android.graphics.RectF;

import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;

import java.util.List;

/**
 * 数据更新回调
 */
public interface Callback {

    /**
     * 交换数据
     *
     * @param itemInfo
     * @param toItemInfo
     */
    void onItemsSwapped(SpliceGridMediaInfo itemInfo, SpliceGridMediaInfo toItemInfo);

    /**
     * 位置更新
     *
     * @param itemInfo
     * @param content
     * @param clipRect
     */
    void onItemChanged(SpliceGridMediaInfo itemInfo, RectF content, RectF clipRect, boolean isTap);

    /**
     * 项目被删除
     *
     * @param itemInfo
     */
    void onItemRemoved(SpliceGridMediaInfo itemInfo);


    /**
     * Unlike onListChanged, this also passes a single item, replaceBean, alongside the list.
     */
    void onGroupChanged(SpliceGridMediaInfo replaceBean, List<Integer> spliceList);

    /**
     * 数据改变 调用
     *
     * @param newMediaInfos
     */
    void onListChanged(List<Integer> newMediaInfos);

    /**
     * 流程执行完调用
     */
    void onFinished();

    /**
     * 检查
     *
     * @param selectIndex
     */
    void checkItem(int selectIndex);
}
