/*
 * Keeps a bounded undo/redo history of edit steps and drives it from two buttons. A tap undoes or
 * redoes one step, and a long press opens a popup list for jumping several steps at once. Each
 * UndoInfo sits on a deque with the newest at the front, and a parallel string list holds its
 * display name with the newest at the end, so every push or pop changes both together.
 * OnUndoListener performs the actual edit, and the opposite step it returns moves onto the other
 * deque. Recording a new step empties the redo history.
 */
package com.pelvovik.handler.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.StepAdapter;
import com.pelvovik.listener.VideoUndoHandlerListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.UndoInfo;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 撤销操作
 */
@SuppressLint("ClickableViewAccessibility")
public class EditUndoHandler implements VideoUndoHandlerListener {

    /**
     * Capacity of both deques; once the undo history reaches it, each new step evicts the oldest
     * one.
     */
    public final int MAX = 30;

    public final OnUndoListener listener;
    public final ImageView undoView;
    public final ImageView redoView;
    public GestureDetector undoDetector;
    public GestureDetector redoDetector;
    /**
     * Newest step at the front (offerFirst/pollFirst); because the deque is bounded to MAX,
     * offerFirst returns false instead of blocking when full.
     */
    public final Deque<UndoInfo> undoArrayDeque = new LinkedBlockingDeque<>(MAX);

    public final Deque<UndoInfo> redoArrayDeque = new LinkedBlockingDeque<>(MAX);
    /**
     * Names in recording order: the oldest is at index 0 and the last element names the deque's
     * first (newest) entry.
     */
    public final ArrayList<String> undoSteps = new ArrayList<>();
    public final ArrayList<String> redoSteps = new ArrayList<>();
    public final Context context;
    public StepAdapter adapter;

    /**
     * Both views are cast to ImageView. When undoView is non-null, redoView must be non-null too,
     * since both get touch listeners in the same block. With a null undoView, no gestures are
     * wired and refreshMenu is not called here.
     */
    public EditUndoHandler(Context context, View undoView, View redoView,
                           OnUndoListener listener) {
        this.listener = listener;
        this.context = context;
        this.undoView = (ImageView) undoView;
        this.redoView = (ImageView) redoView;

        if (undoView != null) {
            undoDetector = new GestureDetector(context, new UndoGestureDetector());
            redoDetector = new GestureDetector(context, new ReductionGestureDetector());
            this.undoView.setOnTouchListener((v, event) -> undoDetector.onTouchEvent(event));
            this.redoView.setOnTouchListener((v, event) -> redoDetector.onTouchEvent(event));
            refreshMenu();
        }
    }

    /**
     * 手势处理
     */
    public class UndoGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            showPop(true);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout rules out a second tap; isMenu false marks
            // an undo started from the button.
            undo(false);
            return true;
        }

        /**
         * Consuming the down event makes the touch listener return true, so the view keeps
         * delivering the rest of the gesture and taps and long presses can be recognized.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }

    /**
     * 手势处理
     */
    public class ReductionGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            showPop(false);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            redo(false);
            return true;
        }

        /**
         * Same reason as in UndoGestureDetector: consuming the down event keeps the gesture
         * flowing to this detector.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }


    /**
     * edit steps
     *
     * @param mode single selector
     * @param name stepName
     * @param ret  obj array
     */
    public void addUndo(int mode, String name, ArrayList ret) {
        // A null payload records nothing and leaves the redo history intact.
        if (ret == null) {
            return;
        }
        // A new edit branches the history, so steps undone earlier can no longer be redone.
        redoArrayDeque.clear();
        redoSteps.clear();
        // Evicts the oldest step (deque tail, list head) to make room; with 30 stored, the 31st
        // push drops the first one recorded.
        if (undoArrayDeque.size() >= MAX) {
            undoArrayDeque.pollLast();
            undoSteps.remove(0);
        }
        UndoInfo undoInfo = new UndoInfo(mode, name, ret);
        //从前面插
        if (!undoArrayDeque.offerFirst(undoInfo)) {
            //尾巴删除
            undoArrayDeque.pollLast();
            // Fallback if offerFirst still fails: evict one more oldest entry and retry, adding
            // the name only if the retry succeeds so both collections stay the same length.
            undoSteps.remove(0);
            if (undoArrayDeque.offerFirst(undoInfo)) {
                undoSteps.add(getStepName(undoInfo));
            }
        } else {
            undoSteps.add(getStepName(undoInfo));
        }
        refreshMenu();
    }

    /**
     * pop latest step
     */
    public void removeLastUndo() {
        // Discards the newest step without applying it and without moving it to redo.
        if (!undoArrayDeque.isEmpty()) {
            undoArrayDeque.pollFirst();
            if (!undoSteps.isEmpty()) {
                undoSteps.remove(undoSteps.size() - 1);
            }
        }
        refreshMenu();
    }

    public UndoInfo getLastUndo() {
        if (!undoArrayDeque.isEmpty()) {
            // Peeks at the newest step without removing it; returns null when the history is
            // empty.
            return undoArrayDeque.getFirst();
        }
        return null;
    }

    /**
     * Builds a popup label from a localized prefix chosen by the step's mode, a tab, then the
     * step's name. For example, mode 31 with name "Star" gives the sticker label, a tab, and
     * "Star". Modes not listed leave the prefix empty, so the label starts with the tab.
     */
    public final String getStepName(UndoInfo info) {
        int mode = info.getMode();
        StringBuilder sb = new StringBuilder();

        // 按步骤类型选择名称前缀
        switch (mode) {
            case 1:
            case 36:
            case 37:
            case 39:
                sb.append(context.getString(R.string.media));
                break;
            case 30:
            case 3002:
                sb.append(context.getString(R.string.edit_menu_text));
                break;
            case 3003:
                sb.append(context.getString(R.string.edit_menu_caption));
                break;
            case 3001:
                sb.append(context.getString(R.string.edit_menu_subtitle_template));
                break;
            case 31:
                sb.append(context.getString(R.string.edit_menu_sticker));
                break;
            case 32:
                sb.append(context.getString(R.string.edit_menu_music));
                break;
            case 33:
                sb.append(context.getString(R.string.edit_menu_sound_effects));
                break;
            case 300:
                sb.append(context.getString(R.string.sub_menu_text_to_speech));
                break;
            case 34:
                sb.append(context.getString(R.string.edit_menu_audio));
                break;
            case 5:
            case 38:
                sb.append(context.getString(R.string.edit_menu_pip));
                break;
            case 12:
                sb.append(context.getString(R.string.edit_menu_doodle));
                break;
            case 9:
                sb.append(context.getString(R.string.edit_menu_mosaic));
                break;
            case 999:
                sb.append(context.getString(R.string.edit_menu_watermark_delete));
                break;
            case 6:
                sb.append(context.getString(R.string.edit_menu_effect));
                break;
            case 20:
                sb.append(context.getString(R.string.edit_menu_magnifier));
                break;
            case 35:
                sb.append(context.getString(R.string.edit_menu_adjust));
                break;
            case 7:
                sb.append(context.getString(R.string.edit_menu_filter));
                break;
            case 13:
                sb.append(context.getString(R.string.edit_menu_cover));
                break;
            case 14:
                sb.append(context.getString(R.string.edit_menu_ending));
                break;
            case 15:
                sb.append(context.getString(R.string.edit_menu_ending));
                break;
            case 10:
                sb.append(context.getString(R.string.edit_menu_watermark_add));
                break;
            case 60:
                sb.append(context.getString(R.string.volume));
                break;
            case 2:
                sb.append(context.getString(R.string.edit_menu_proportion));
                break;
            case 61:
            case 62:
                sb.append(context.getString(R.string.edit_menu_voice_changer));
                break;
            case 19:
                sb.append(context.getString(R.string.edit_menu_level));
                break;
        }
        sb.append("\t").append(info.getName());
        return sb.toString();
    }

    public String getUndoLabel() {
        // Emptiness is checked on the deque but the value is read from the list, which relies on
        // both holding the same count; the result is the newest step's label.
        if (!undoArrayDeque.isEmpty()) {
            return undoSteps.get(undoSteps.size() - 1);
        }
        return null;
    }

    /**
     * Enables each button only when its deque has entries, and dims its background to alpha 50 of
     * 255 when empty; called after every history change.
     */
    public final void refreshMenu() {
        if (undoView != null) {
            undoView.setEnabled(!undoArrayDeque.isEmpty());
            if (undoView.getBackground() != null) {
                undoView.getBackground().setAlpha(undoArrayDeque.isEmpty() ? 50 : 255);
            }
        }
        if (redoView != null) {
            redoView.setEnabled(!redoArrayDeque.isEmpty());
            if (redoView.getBackground() != null) {
                redoView.getBackground().setAlpha(redoArrayDeque.isEmpty() ? 50 : 255);
            }
        }
    }

    /**
     * 恢复
     */
    public void redo(boolean isMenu) {
        // Does nothing when there is no listener or the listener reports undo as disabled.
        if (listener != null && listener.isUndoEnabled()) {
            if (!redoArrayDeque.isEmpty()) {
                UndoInfo undoInfo = redoArrayDeque.pollFirst();
                // The listener re-applies the step and returns its opposite, which becomes the new
                // undo entry; a null return drops the step from the history altogether.
                undoInfo = listener.applyStep(false, undoInfo, isMenu);
                if (!redoSteps.isEmpty()) {
                    //remove latest
                    redoSteps.remove(redoSteps.size() - 1);
                }
                if (undoInfo != null) {
                    if (undoArrayDeque.offerFirst(undoInfo)) {
                        undoSteps.add(getStepName(undoInfo));
                    }
                }
                refreshMenu();
            }
        }
    }

    /**
     * Mirror of redo: takes the newest undo entry, lets the listener revert it with undo=true, and
     * pushes the returned opposite onto the redo deque.
     */
    public void undo(boolean isMenu) {
        if (listener != null && listener.isUndoEnabled()) {
            if (!undoArrayDeque.isEmpty()) {
                //最近一步
                UndoInfo undoInfo = undoArrayDeque.pollFirst();
                //返回原数据
                undoInfo = listener.applyStep(true, undoInfo, isMenu);
                if (!undoSteps.isEmpty()) {
                    undoSteps.remove(undoSteps.size() - 1);
                }
                if (undoInfo != null) {
                    if (redoArrayDeque.offerFirst(undoInfo)) {
                        redoSteps.add(getStepName(undoInfo));
                    }
                }
                refreshMenu();
            }
        }
    }

    /**
     * Empties both deques and both name lists and drops the gesture detectors.
     */
    public void release() {
        redoSteps.clear();
        undoSteps.clear();
        redoDetector = null;
        undoDetector = null;
        redoArrayDeque.clear();
        undoArrayDeque.clear();
    }

    /**
     * Shows the undo and redo names in a popup anchored to the pressed button and dims the
     * Activity window while it is open. The context must be an Activity, since it is cast to reach
     * the window. The adapter is created once and reused by later popups.
     */
    public final void showPop(boolean isUndo) {

        if (listener.isUndoEnabled()) {
            if (adapter == null) {
                adapter = new StepAdapter(context);
            }
            PopupWindow popupWindow = new PopupWindow();
            View popView = LayoutInflater.from(context).inflate(R.layout.popup_undo, null);
            RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.rv_undo);

            WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            // A click on position p leaves exactly p+1 entries on the undo deque, moving steps
            // between the deques in whichever direction is needed.
            adapter.setOnItemClickListener((position, item) -> {
                int locat = undoArrayDeque.size();
                int tempSize = locat - 1;
                // Example for this branch: undo size 5 and position 1 give tempSize 4. The loop
                // moves two steps to redo (tempSize 4→2), and since 1 < 2, undo(true) reverts a
                // third, leaving 2. Position 4 moves nothing.
                if (position < locat) {
                    // move to another node
                    while (tempSize > position + 1) {
                        // Intermediate steps pass through transformStep and only the final one
                        // through applyStep via undo(true) or redo(true); these loop moves do not
                        // check isUndoEnabled.
                        UndoInfo undoInfo = listener.transformStep(undoArrayDeque.pollFirst());
                        if (!undoSteps.isEmpty()) {
                            //remove latest
                            undoSteps.remove(undoSteps.size() - 1);
                        }
                        if (undoInfo != null) {
                            if (redoArrayDeque.offerFirst(undoInfo)) {
                                redoSteps.add(getStepName(undoInfo));
                            }
                        }
                        tempSize--;
                    }
                    if (position < tempSize) {
                        undo(true);
                    }
                } else {
                    // Example: undo size 3 and position 5 give ringCode 2. Two redo entries move
                    // over through transformStep, then redo(true) applies a third, so the undo
                    // deque grows to 6.
                    int ringCode = position - locat;
                    for (int i = 0; i < ringCode; i++) {
                        UndoInfo undoInfo = listener.transformStep(redoArrayDeque.pollFirst());
                        if (!redoSteps.isEmpty()) {
                            redoSteps.remove(redoSteps.size() - 1);
                        }
                        if (undoInfo != null) {
                            if (undoArrayDeque.offerFirst(undoInfo)) {
                                undoSteps.add(getStepName(undoInfo));
                            }
                        }
                    }
                    redo(true);
                }
                refreshMenu();
                // Hands the updated name lists back to the adapter so the open popup reflects the
                // jump.
                adapter.updateSteps(undoSteps, redoSteps);
            });
            adapter.updateSteps(undoSteps, redoSteps);
            //清空历史
            popView.findViewById(R.id.btn_history).setOnClickListener(v -> {
                // Moves all but one undo entry to redo through transformStep, then undo(true)
                // reverts the last, leaving the undo history empty if that succeeds. With 4
                // entries, three are moved and one is undone.
                int position = undoArrayDeque.size();
                int tempSize = position - 1;
                while (tempSize > 0) {
                    UndoInfo undoInfo = listener.transformStep(undoArrayDeque.pollFirst());
                    if (undoSteps.size() > 0) {
                        //remove latest
                        undoSteps.remove(undoSteps.size() - 1);
                    }
                    if (undoInfo != null) {
                        if (redoArrayDeque.offerFirst(undoInfo)) {
                            redoSteps.add(getStepName(undoInfo));
                        }
                    }
                    tempSize--;
                }
                if (position > 0) {
                    undo(true);
                }
                refreshMenu();
                adapter.updateSteps(undoSteps, redoSteps);
                // Clears the adapter's highlighted row.
                adapter.setSelectedPosition(-1);
            });
            popupWindow.setContentView(popView);
            popupWindow.setWidth(CoreUtils.dip2px(context, 140));
            popupWindow.setHeight(CoreUtils.dip2px(context, 200));
            popupWindow.setAnimationStyle(R.style.vemultitrack_popup);

            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            //设置背景半透明
            Window win = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.alpha = 0.6f;
            win.setAttributes(lp);
            popupWindow.setOnDismissListener(() -> {
                Window win1 = ((Activity) context).getWindow();
                WindowManager.LayoutParams lp1 = win1.getAttributes();
                lp1.alpha = 1f;
                win1.setAttributes(lp1);
            });
            //点击其他区域可收起popupWindow
            popupWindow.setOutsideTouchable(true);

            // Being focusable and outside-touchable lets an outside touch or the back key dismiss
            // the popup, which also triggers the alpha restore.
            popupWindow.setFocusable(true);
            // The 140×200 dp popup is shifted 95 dp left and 225 dp up from the anchor's
            // lower-left corner.
            if (isUndo) {
                if (undoView != null)
                    popupWindow.showAsDropDown(undoView, -CoreUtils.dip2px(context, 95), -CoreUtils.dip2px(context, 225));
            } else {
                if (redoView != null)
                    popupWindow.showAsDropDown(redoView, -CoreUtils.dip2px(context, 95), -CoreUtils.dip2px(context, 225));
            }
        }
    }

    /**
     * applyStep reverts (undo=true) or re-applies a step and returns the opposite step to store.
     * transformStep handles the intermediate steps of multi-step jumps, and its result goes onto
     * the opposite deque. isUndoEnabled gates single taps, undo, redo and the popup.
     */
    public interface OnUndoListener {

        /**
         * @param undo   is undo
         * @param info   step
         * @param isMenu
         * @return 相反的一步
         */
        UndoInfo applyStep(boolean undo, UndoInfo info, boolean isMenu);

        UndoInfo transformStep(UndoInfo info);

        boolean isUndoEnabled();
    }
}
