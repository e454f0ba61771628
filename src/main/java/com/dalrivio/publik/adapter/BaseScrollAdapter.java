/*
 * Adds time-based activity to the base adapter: items expose a start and end, and updateTime marks
 * those whose inclusive range contains the given time as active while keeping the previous active
 * set. A redraw is requested only when the active set changes, and the returned index tells the
 * caller which item to scroll to.
 */
package com.dalrivio.publik.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.listener.ITimeLine;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScrollAdapter<E extends ITimeLine, VH extends RecyclerView.ViewHolder> extends BaseRVAdapter<VH> {
    public List items;
    public List activeIndices = new ArrayList();
    public List previousIndices = new ArrayList();
    public int currentTime;

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public final boolean containsIndex(List arrayList, int value) {
        return arrayList.contains(value);
    }

    public E getItem(int index) {
        // Only the empty case returns null; any other index goes straight to the list.
        if (items.size() == 0) return null;
        return (E) items.get(index);
    }

    public int countItemsAt(int currentTime) {
        int countAt = 0;
        for (int i = 0; i < items.size(); i++) {
            E item = (E) items.get(i);
            if (item.getStart() <= currentTime && currentTime <= item.getEnd()) {
                countAt++;
            }
        }
        return countAt;
    }

    /**
     * Both lists come from one pass over distinct indices, so equal sizes plus every previous
     * index still being active means the two sets are identical.
     */
    public final boolean indicesUnchanged() {
        boolean unchanged = (previousIndices.size() == activeIndices.size());
        if (!unchanged) return false;
        // 只需要验证是否包含原来的列表中的值
        for (int i = 0, count = previousIndices.size(); i < count; i++) {
            if (unchanged &= containsIndex(activeIndices, (int) previousIndices.get(i))) {
                continue;
            } else {
                break;
            }
        }
        // 更改前后无差异时
        return unchanged;
    }


    /**
     * For example, with items spanning 0–1000, 500–1500 and 2000–3000, time 800 activates 0 and 1
     * and returns (0+1)/2 = 0 by integer division; time 1800 activates none and returns 1, the
     * highest index already ended.
     */
    public int updateTime(int currentTime) {
        this.currentTime = currentTime;
        //清空上次数据
        previousIndices.clear();
        final int MAX = activeIndices.size();
        //更换新的
        if (MAX > 0) {
            for (int i = 0; i < MAX; i++) {
                previousIndices.add(activeIndices.get(i));
            }
            activeIndices.clear();
        }
        int lastIndex = 0;//已结束的最后一个项目的索引
        int totalIndex = 0;
        int activeCount = 0;
        E item = null;
        for (int index = 0; index < items.size(); index++) {
            item = (E) items.get(index);
            if (item.getStart() <= this.currentTime && this.currentTime <= item.getEnd()) {//在执行时间关系中
                activeIndices.add(index);
                activeCount++;
                totalIndex += index;
            } else if (item.getEnd() < currentTime) {

                lastIndex = index;
            }
        }
        //活动索引有变化时发出重绘通知
        if (!indicesUnchanged()) {
            notifyDataSetChanged();
        }

        if (activeCount > 0) {
            //取活动项索引的平均值
            return totalIndex / activeCount;
        } else {
            //退回最后一项
            return lastIndex;
        }
    }

}
