/*
 * Connects the adjustment panel to one effect and decides where each menu change goes: to a
 * keyframe near the playhead, to a new keyframe made on touch, or to the effect itself. The
 * playhead is converted by intMillisToSeconds and made relative to the effect start, then matched
 * against keyframe times within tolerance. setAdjustListener installs the listener that drives
 * this. It reads and replaces the shared selectedKeyFrame and sets adjusted, which goes to the
 * Callback on confirm. The static helpers write menu values into speed or uniform parameter
 * frames, and copy neighbour values into boundary keyframes.
 */
package com.pelvovik.utils.helper;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

/** 特效调整：关键帧查找、值调整、非关键帧自动创建
 *
 */
public class EffectAdjustHelper {


    public EffectInfo effectInfo;                  //当前的特效
    public EffectKeyFrame selectedKeyFrame;        //当前特效选中的关键帧
    public AdjustFragment adjustFragment;          //调整的fragment
    public VideoHandlerListener handlerListener;   //视频监听
    public DataGroupView dataGroupView;            //时间轴控制类
    public Context context;
    /**
     * Matching window in the same units as keyframe times, which is playhead seconds minus the
     * effect start; a keyframe counts as "at" the playhead only when strictly less than this away.
     */
    public final float tolerance = 0.1F; //关键帧查找容差范围，float型适用于浮点数时间比较
    /**
     * Only ever set to true, by onMenuChanged and onReset, and handed to Callback.onSure so the
     * caller knows whether anything changed.
     */
    public boolean adjusted = false; // 是否已调整



    public EffectAdjustHelper(Context context, EffectInfo info, AdjustFragment adjustFragment,
                              VideoHandlerListener handlerListener, DataGroupView dataGroupView) {
        this.effectInfo = info;
        this.adjustFragment = adjustFragment;
        this.handlerListener = handlerListener;
        this.context = context;
        this.dataGroupView = dataGroupView;
        // Initial selection depends on the playhead at construction time, so handlerListener and
        // info must already be usable here.
        selectedKeyFrame = findKeyFrameAtCurrentTime();
    }

    /** 查找当前时间容差范围内的最匹配关键帧
     */
    public EffectKeyFrame findKeyFrameAtCurrentTime() {
        List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();
        if (keyFrames ==null || keyFrames.size()<=0) return null;

        // Keyframe times are relative to the effect, so the playhead is shifted by the effect
        // start before any comparison.
        float relativeTime = Utils.intMillisToSeconds(handlerListener.getCurrentPosition())
                - effectInfo.getStartTime();
        EffectKeyFrame closest = keyFrames.get(0);
        int count = keyFrames.size();

        // The first keyframe is the starting candidate and is never checked against the upper
        // bound. A later frame replaces it only if it lies at most tolerance after the playhead
        // and is strictly closer. Example: frames at 1.0, 2.05 and 3.0 with relative time 2.0 give
        // 2.05; 3.0 is skipped because it exceeds 2.1.
        for (int i =1 ; i< count; i++) {
            EffectKeyFrame frame = keyFrames.get(i);
            if (frame.getAtTime() <= (relativeTime + tolerance)
                    && Math.abs(frame.getAtTime() - relativeTime) < Math.abs(closest.getAtTime() - relativeTime)) {
                closest = frame;
            }
        }
        // Continuing the example, |2.0 − 2.05| = 0.05 < 0.1, so 2.05 is returned; at relative time
        // 2.5 the same candidate is 0.45 away and the result is null.
        if (closest != null && Math.abs(relativeTime - closest.getAtTime()) < tolerance) return closest;
        return null;
    }

    /** 查找当前时间的最匹配关键帧
     */
    public EffectKeyFrame findClosestKeyFrame() {
        List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();
        if (keyFrames ==null || keyFrames.size()<=0) return null;

        float relativeTime = Utils.intMillisToSeconds(handlerListener.getCurrentPosition())
                - effectInfo.getStartTime();
        EffectKeyFrame closest = keyFrames.get(0);
        int count = keyFrames.size();

        for (int i =1 ; i< count; i++) {
            EffectKeyFrame frame = keyFrames.get(i);
            if (frame.getAtTime() <= (relativeTime + tolerance)
                    && Math.abs(frame.getAtTime() - relativeTime) < Math.abs(closest.getAtTime() - relativeTime)) {
                closest = frame;
            }
        }
        // Same search as findKeyFrameAtCurrentTime but without the final tolerance test, so any
        // non-empty list yields a frame, possibly far from the playhead or, for the first frame,
        // after it.
        if (closest != null) return closest;
        return null;
    }

    /** 替换当前关键帧
     */
    public void replaceSelectedKeyFrame(EffectKeyFrame newFrame) {
        if(selectedKeyFrame!=newFrame){
            selectedKeyFrame=newFrame;
        }
    }

    /** 设置调整fragment监听
      */
    public void setAdjustListener(final Callback callback) {
        adjustFragment.setListener(new AdjustFragment.OnAdjustListener() {
            @Override
            public ArrayList getItems() {
                // The menu is built from the selected keyframe first. Otherwise, when there are at
                // least two keyframes, it uses the closest one. Otherwise it uses the effect
                // itself, so a single keyframe alone still shows the effect's values.
                ArrayList list = new ArrayList<>();
                if(selectedKeyFrame != null){
                    list.addAll(EffectManager.getAdjustMenuList(context, selectedKeyFrame));
                    return list;
                }
                if(effectInfo != null){
                    if(effectInfo.getKeyFrames() != null && effectInfo.getKeyFrames().size() > 1){
                        EffectKeyFrame keyFrame = findClosestKeyFrame();
                        if(keyFrame != null){
                            list.addAll(EffectManager.getAdjustMenuList(context, keyFrame));
                            return list;
                        }
                    }
                    list.addAll(EffectManager.getAdjustMenuList(context, effectInfo));
                }
                return list;
            }

            @Override
            public void onMenuChanged(AdjustMenu menu, boolean isTouch) {
                adjusted = true;

                // Playback is paused first, so curTime below is read from a stopped playhead.
                handlerListener.onVideoPause();

                float curTime = Utils.intMillisToSeconds(handlerListener.getCurrentPosition())
                        - effectInfo.getStartTime();
                // 检查是否需要清除选中的关键帧
                if (selectedKeyFrame != null &&
                        Math.abs(curTime - selectedKeyFrame.getAtTime()) > tolerance) {
                    // A selection that the playhead has left by more than tolerance is dropped and
                    // searched for again at the new position.
                    selectedKeyFrame = null;
                }
                if (selectedKeyFrame == null) {
                    selectedKeyFrame = findKeyFrameAtCurrentTime();
                }
                if(selectedKeyFrame != null){
                    // Mark "0" is the speed entry; a speed change also stamps the effect's
                    // duration onto the keyframe.
                    if ("0".equals(menu.getMark())) {
                        selectedKeyFrame.setSpeed(menu.getValue());
                        selectedKeyFrame.setDuration(effectInfo.getDuration());
                    } else {
                        applyMenu(menu, selectedKeyFrame.getUniformParamList());
                    }
                    // Boundary keyframes are re-copied from their neighbours after every edit,
                    // using the effect length as end time minus start time.
                    clampKeyFrames(effectInfo.getKeyFrames(),
                            effectInfo.getEndTime() - effectInfo.getStartTime());
                    // 应用效果
                    handlerListener.getEditorVideo().updatePip(effectInfo);
                    // Returning here means an edit at an existing keyframe never creates a new
                    // one.
                    return;
                }

                // 获取关键帧
                List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();

                //无关键帧时直接调整特效本身
                if(keyFrames==null || keyFrames.size()<=0){
                    // With no keyframes at all, the value goes straight into the effect's own
                    // speed or parameters.
                    applyMenuToEffect(menu,effectInfo);
                    //重新应用特效效果
                    handlerListener.getEditorVideo().updatePip(effectInfo);
                    return ;
                }

                //触摸调整时在当前时间创建新关键帧
                if(isTouch) {

                    // Only a touch adjustment reaches this point and creates a keyframe; a
                    // non-touch change away from every keyframe only pauses and sets adjusted. The
                    // undo step is recorded before the list is changed.
                    handlerListener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_keyframe), 6);
                    //创建关键帧
                    selectedKeyFrame = new EffectKeyFrame(curTime);
                    //获取参数
                    selectedKeyFrame.setParam(effectInfo);
                    //设置变动项
                    if("0".equals(menu.getMark())){
                        selectedKeyFrame.setSpeed(menu.getValue());
                        selectedKeyFrame.setDuration(effectInfo.getDuration());
                    }

                    // The new keyframe first copies all current effect parameters through
                    // setParam, so only the touched entry differs from the effect's values.
                    applyMenu(menu, selectedKeyFrame.getUniformParamList());
                    keyFrames.add(selectedKeyFrame);
                    // Sorting by time must come before clampKeyFrames, which treats index 0 and
                    // the last index as the boundary frames.
                    CollectionsHelper.sortKeyFrames(keyFrames);

                    //首尾关键帧取相邻关键帧的值
                    clampKeyFrames(keyFrames, effectInfo.getEndTime() - effectInfo.getStartTime());

                    effectInfo.setKeyFrames(keyFrames);

                    // Redraws the timeline so the new keyframe marker appears.
                    dataGroupView.invalidate();
                    //重新应用特效效果
                    handlerListener.getEditorVideo().updatePip(effectInfo);
                }
            }

            @Override
            public void onSure() {
                callback.onSure(adjusted);
            }

            @Override
            public void onReset() {
                adjusted = true;
                // Reset applies only to the selected keyframe when one exists: speed goes back to
                // 1 and each uniform parameter is reset. The effect itself is reset only when
                // nothing is selected.
                if (selectedKeyFrame != null) {
                    selectedKeyFrame.setSpeed(1.0f);
                    for (UniformParam param : selectedKeyFrame.getUniformParamList()) {
                        param.onReset();
                    }
                } else {
                    resetEffect(effectInfo);
                }
                handlerListener.getEditorVideo().updatePip(effectInfo);
            }
        });
    }

    /** 关键帧处理：首尾关键帧取相邻关键帧的值
    **/
    public static void clampKeyFrames(List<EffectKeyFrame> keyFrames, float duration) {
        // Needs at least three keyframes. A first frame at exactly time 0 takes a copy of the
        // second frame's values, and a last frame at or beyond duration takes the
        // second-to-last's. Example: frames at 0, 1.5, 3 and 4 with duration 4 become copies of
        // 1.5 and 3 at the ends. With two frames nothing changes.
        if (keyFrames != null && keyFrames.size() > 0) {
            int size = keyFrames.size();
            if (size >= 3) {
                EffectKeyFrame first = keyFrames.get(0);
                if (first.getAtTime() == 0) {
                    first.resetValue(keyFrames.get(1).copy());
                }
                EffectKeyFrame last = keyFrames.get(size - 1);
                if (last.getAtTime() >= duration) {
                    last.resetValue(keyFrames.get(size - 2).copy());
                }
            }
        }
    }

    public static void resetEffect(EffectInfo info) {
        info.setSpeed(1.0f);
        for (UniformParam param : info.getUniformParamList()) {
            param.onReset();
        }
    }

    public static void applyMenuToEffect(AdjustMenu menu, EffectInfo info) {
        if ("0".equals(menu.getMark())) {
            info.setSpeed(menu.getValue());
        } else {
            applyMenu(menu, info.getUniformParamList());
        }
    }

    public static void applyMenu(AdjustMenu menu, ArrayList<UniformParam> params) {
        // A single-frame parameter matches the menu mark exactly. A two-frame parameter matches
        // mark+"1" for frame 0 or mark+"2" for frame 1. Frames of any other count are ignored.
        for (UniformParam param : params) {
            ArrayList<UniformParam.Frame> frames = param.getFrameArray();
            // The loop stops after a single-frame or "1" match; after a "2" match it keeps
            // scanning the remaining parameters.
            if (frames.size() == 1) {
                if (menu.getMark().equals(param.getMark())) {
                    frames.get(0).value = menu.getValue();
                    break;
                }
            } else if (frames.size() == 2) {
                if ("fullBlendTexSize".equals(param.getParamName())) {
                    if (menu.getMark().equals(param.getMark() + "1")) {
                        float defValue = param.getFrameArray().get(0).getDefaultValue();
                        // For fullBlendTexSize the menu value is a multiplier of the frame
                        // default: 0.5 with default 200 stores 100.
                        frames.get(0).value = menu.getValue() * defValue;
                        break;
                    } else if (menu.getMark().equals(param.getMark() + "2")) {
                        float defValue = param.getFrameArray().get(1).getDefaultValue();
                        frames.get(1).value = menu.getValue() * defValue;
                    }
                } else {
                    if (menu.getMark().equals(param.getMark() + "1")) {
                        frames.get(0).value = menu.getValue();
                        break;
                    } else if (menu.getMark().equals(param.getMark() + "2")) {
                        frames.get(1).value = menu.getValue();
                    }
                }
            }
        }
    }

    /**
     * Receives the adjusted flag when the user confirms.
     */
    public interface Callback {
        void onSure(boolean value);
    }
}
