/*
 * Deletes a caption from the edit data and lets the rest of the app know. deleteCaption can record
 * an undo step, then removes the caption, refreshes the player and signals a data change, all
 * under the code 3003. deleteCaptionFromDrag first clears the drag handler's selection and takes
 * the data handler and editor from the listener before delegating. sendDeleteBroadcast is
 * separate: the delete methods never send it themselves.
 */
package com.pelvovik.handler.caption;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.BaseVideoHandlerListener;
import com.pelvovik.model.WordBaseExt;
import com.alvaza.VirtualVideoView;

/**
 * 字幕删除和广播辅助类
 * 负责处理字幕的删除操作和发送删除通知
 * 
 * 设计说明：
 * - deleteCaption：直接删除字幕
 * - deleteCaptionFromDrag：清除拖动选中状态后删除字幕
 * - sendDeleteBroadcast：发送删除通知广播
 */
public class DeleteCaptionHelper {

    /**
     * 删除字幕
     * 直接删除指定的字幕项
     * 
     * @param paramHandler 参数处理器（用于数据管理）
     * @param editor 视频编辑器（用于刷新）
     * @param captionInfo 要删除的字幕信息
     * @param needRecordUndo 是否需要记录撤销操作
     */
    public static void deleteCaption(EditDataHandler paramHandler, VirtualVideoView editor,
                                      WordBaseExt captionInfo, boolean needRecordUndo) {
        if (captionInfo == null) {
            return;
        }

        // The undo record is taken while the caption still exists, before removeCaption runs.
        if (needRecordUndo) {
            //记录删除操作(可撤销)
            paramHandler.recordUndoWithMode(EditDataHandler.promptDelete, 3003);
        }

        paramHandler.removeCaption(captionInfo);
        // The view is refreshed after removal so it redraws without the caption, and only then is
        // the data change announced.
        editor.refresh();
        paramHandler.onDataChanged(3003, true);
    }

    /**
     * 从拖动处理器删除字幕
     * 先清除拖动处理器的选中状态，再删除字幕
     * 
     * @param editDragHandler 拖动处理器
     * @param editDataHandlerListener 编辑数据处理监听器
     * @param captionInfo 要删除的字幕信息
     * @param needRecordUndo 是否需要记录撤销操作
     */
    public static void deleteCaptionFromDrag(EditDragHandler editDragHandler,
                                              BaseVideoHandlerListener editDataHandlerListener,
                                              WordBaseExt captionInfo, boolean needRecordUndo) {
        // A null drag handler is allowed. Otherwise its selection is cleared first so nothing
        // stays selected on the removed caption.
        if (editDragHandler != null) {
            editDragHandler.clearSelection();
        }
        deleteCaption(editDataHandlerListener.getParamHandler(), editDataHandlerListener.getEditor(),
                captionInfo, needRecordUndo);
    }

    /**
     * 发送删除通知广播
     * 
     * @param context Android Context
     */
    public static void sendDeleteBroadcast(Context context) {
        Intent it = new Intent("action_delete_caption");
        // LocalBroadcastManager delivers the intent only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(it);
    }
}
