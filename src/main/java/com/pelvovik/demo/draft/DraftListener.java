package com.pelvovik.demo.draft;

import java.util.ArrayList;

/**
 * 草稿监听器
 */
public interface DraftListener {
    
    /**
     * 草稿编辑或导出后的回调
     * 
     * @param result 结果
     */
    void onDraftEdited(String result);
    
    /**
     * 选择模式状态变化回调
     * 
     * @param isMultiSelect 是否多选模式
     */
    void onSelectModeChanged(boolean isMultiSelect);
    
    /**
     * 选择草稿后的回调
     * 
     * @param drafts 选中的草稿列表
     */
    void onDraftsSelected(ArrayList drafts);
    
    /**
     * 刷新草稿列表的回调
     */
    void onRefresh();
}
