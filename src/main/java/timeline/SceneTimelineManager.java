/*
 * Keeps each scene's MGroup placed back to back on the timeline in milliseconds and rebuilds the
 * transitions between neighbouring scenes. mGroups is expected to line up index for index with
 * sceneList.getScenes(). Insert, remove and update change both lists, move every later group by
 * the length that was gained or lost, and reattach transitions through the shared
 * TransitionHandler. Transitions are removed before timeline ranges change and added again
 * afterwards. When refresh is true, refresher.refresh() runs once the whole edit is done.
 */
package timeline;

import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.TransitionType;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class SceneTimelineManager {
    /**
     * Group i here is expected to belong to scene i of sceneList. addTransition reads the next
     * group from this list by index.
     */
    public List mGroups;
    public Refreshable refresher;
    public BaseVirtual context;
    public SceneEditor.SceneList sceneList;
    public SceneEditor.TransitionHandler transitionHandler;

    /**
     * Only references are stored, so edits made here to mGroups are seen by whoever passed the
     * list in.
     */
    public SceneTimelineManager(BaseVirtual context, SceneEditor.SceneList sceneList,
            Refreshable refresher,
            List mGroups,
            SceneEditor.TransitionHandler sharedState) {

        this.context = context;
        this.sceneList = sceneList;
        this.transitionHandler = sharedState;
        this.mGroups = mGroups;
        this.refresher = refresher;
    }

    /**
     * 将 startIndex 到列表末尾的场景 MGroup 时间平移 delta 毫秒，并移除这些场景上的旧转场。
     * <p/>
     * 之后从 startIndex 起按顺序重新应用转场。
     */
    public final void shiftScenes(int startIndex, int delta) {
        int size = sceneList.getScenes().size();
        // Every group from startIndex to the end moves by delta with its length unchanged, for
        // example 5000–8000 with delta 2000 becomes 7000–10000. Each moved scene also loses its
        // transition.
        for (int i = startIndex; i < size; i++) {
            Scene scene = (Scene) sceneList.getScenes().get(i);

            // MGroup 平移 delta，尺寸不变
            MGroup group = scene.getExtScene().getMGroup();
            group.setTimelineRange(
                    group.getTimelineFrom() + delta,
                    group.getTimelineTo() + delta);
            group.rebuild(false);

            // 移除旧转场
            removeTransition(scene, false);
        }

        // 按顺序重新应用转场
        try {
            // Transitions are added again only after every group has moved, so each one is built
            // against final positions. Scene i is paired with group i + 1, so the last scene gets
            // none. An exception is printed and stops the remaining re-adds.
            int newItemSize = sceneList.getScenes().size();
            for (int i = startIndex; i < newItemSize; i++) {
                Scene scene = (Scene) sceneList.getScenes().get(i);
                if (i + 1 < mGroups.size()) {
                    addTransition(scene.getExtScene().getMGroup(), (VisualM) mGroups.get(i + 1), scene, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 若当前场景设置了转场，在 scene(index) 与 scene(index+1) 之间应用转场。
     */
    public final void applyTransitionAt(int index, Scene currentScene, boolean refresh) {
        // Nothing happens when the scene has no transition or when index is the last group.
        if (currentScene.getTransition() != null && index + 1 < mGroups.size()) {
            addTransition((VisualM) mGroups.get(index),
                    (VisualM) mGroups.get(index + 1), currentScene,
                    refresh);
        }
    }

    public final void addTransition(VisualM v0, VisualM v1, Scene currentScene,
            boolean refresh) {
        // When applyTransition returns null, nothing is attached. Otherwise the transition is
        // inserted at the context's layer at index 1 if there is one, or appended at the end.
        TransitionObject transit = EditorUtils2.applyTransition(currentScene, v0,
                v1, currentScene.getTransition(), CoreHelper.isOverlap());
        if (transit != null) {
            VisualM attachTo = context
                    .getInsertAt(1);
            if (attachTo != null) {
                insertTransition(transit, attachTo, false, refresh);
            } else {
                addTransitionToEnd(transit, refresh);
            }
        }
    }

    /**
     * 将 MediaObject 的裁剪区间(trimStart/trimEnd) 写入 VisualM 的源媒体时长容器。
     */
    public final void applyTrim(VisualM vm, MediaObject ms, int ms2) {
        // Video objects always take the trim range as given. Motion images take it only when start
        // is before end and end is within the intrinsic duration, so intrinsic 3 with trim 1–4 is
        // skipped. Any other media is left alone.
        if (vm instanceof VideoObject) {
            vm.setTimeRange(
                    MiscUtils.s2ms(ms.getTrimStart()),
                    MiscUtils.s2ms(ms.getTrimEnd()));
            return;
        }
        if (ms.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                && ms.isMotionImage()) {
            float curTrimStart = ms.getTrimStart();
            float curTrimEnd = ms.getTrimEnd();
            float d = ms.getMotionIntrinsicDuration();
            if (curTrimStart < curTrimEnd && curTrimEnd <= d) {
                vm.setTimeRange(
                        MiscUtils.s2ms(curTrimStart),
                        MiscUtils.s2ms(curTrimEnd));
            }
        }
    }

    public final void removeTransition(Scene scene, boolean refresh) {

        // The scene's transition reference is cleared after the effect is removed, so calling this
        // again is a no-op.
        TransitionObject transitionObject = scene.getExtScene()
                .getTransition();
        if (transitionObject != null) {
            removeTransitionEffect(transitionObject, refresh);
            scene.getExtScene().setTransition(null);
        }
    }

    /**
     * This and the three linking methods below simply delegate to the shared TransitionHandler,
     * which owns the actual layer changes.
     */
    public final boolean insertTransition(TransitionObject transition,
            VisualM attachTo, boolean link, boolean refresh) {
        return transitionHandler.insertTransition(transition, attachTo, link,
                refresh);
    }

    public final boolean addTransitionToEnd(TransitionObject transitionObject,
            boolean refresh) {
        return transitionHandler
                .addTransitionToEnd(transitionObject, refresh);
    }

    public final boolean linkTransition(VisualM v0, VisualM v1, boolean swap,
            boolean refresh) {
        return transitionHandler.linkTransition(v0, v1, swap, refresh);
    }

    public final boolean unlinkTransition(VisualM v0, boolean refresh) {
        return transitionHandler.unlinkTransition(v0, refresh);
    }

    /**
     * 将指定 Scene 插入时间线 index 位置。 <br/>
     * 插入点后的所有场景时间线顺延。 <br/>
     * 追加到末尾时 MGroup 时间线从末尾场景的结束时间开始，否则从原 index 位置场景的开始时间开始。
     */
    public boolean insertScene(final Scene scene, int index, boolean refresh) {

        // When the handler cannot build a group, false is returned before either list is touched.
        MGroup curMGroup = transitionHandler.createSceneGroup(scene, index, false);
        if (curMGroup == null) {
            return false;
        }
        int sceneItemCount = mGroups.size();
        // Appending at the end, the group starts where the last group ends. A previous end of 8000
        // and a length of 3000 place it at 8000–11000. On an empty timeline it keeps its own range
        // and links to the head visual's first layer.
        if (index >= sceneItemCount) {
            sceneList.appendScene(scene);

            VisualM prevVg = null;
            int start = 0;
            if (sceneItemCount > 0) {
                prevVg = (VisualM) mGroups.get(sceneItemCount - 1);
                start = prevVg.getTimelineTo();
                curMGroup.setTimelineRange(start, start + curMGroup.getTimelineTo() - curMGroup.getTimelineFrom());
            } else {
                prevVg = sceneList.getHeadVisual().getInsertAt(0);
            }

            linkTransition(curMGroup, prevVg, false, refresh);
            mGroups.add(curMGroup);
            if (sceneItemCount > 0) {
                // The former last scene now has a neighbour, so its transition can be applied.
                applyTransitionAt(sceneItemCount - 1,
                        (Scene) sceneList.getScenes().get(sceneItemCount - 1), false);
            }

        } else {

            // For a middle insert, the scene goes into sceneList first. The previous scene's
            // transition is removed because its neighbour is about to change.
            sceneList.getScenes().add(index, scene);
            Scene toClean = null;

            if (index - 1 >= 0) {
                // 先移除前一场景的转场
                toClean = (Scene) sceneList.getScenes().get(index - 1);
                removeTransition(toClean, false);
            }

            VisualM origVg = (VisualM) mGroups.get(index);
            int timeFrom = origVg.getTimelineFrom();

            int length = curMGroup.getTimelineTo() - curMGroup.getTimelineFrom();

            // The new group takes the displaced group's start. An old start of 5000 and a new
            // length of 2000 give 5000–7000. shiftScenes then moves everything from index + 1,
            // including the displaced group, by 2000.
            curMGroup.setTimelineRange(timeFrom, timeFrom + length);

            linkTransition(curMGroup, origVg, false, refresh);
            mGroups.add(index, curMGroup);
            shiftScenes(index + 1, length);

            // The new scene's transition is applied toward the displaced group. The previous
            // scene's transition is then added again toward the new group.
            applyTransitionAt(index, scene, false);

            if (toClean != null) {
                if (mGroups.size() > index) {
                    addTransition(toClean.getExtScene().getMGroup(), (VisualM) mGroups.get(index), toClean, false);
                } else {
                    origVg.toString();
                }
            }
        }

        if (refresh) {
            refresher.refresh();
        }
        return true;
    }

    public final boolean removeTransitionEffect(TransitionObject transition, boolean refresh) {
        return transitionHandler.removeTransitionEffect(transition, refresh);
    }

    public boolean removeScene(Scene clip, boolean refresh) {
        if (clip == null) {
            return false;
        }
        // Returns false for a null clip or a clip with no group. A clip that is no longer in the
        // list returns true without changes.
        MGroup mgroup = clip.getExtScene().getMGroup();

        if (mgroup == null) {
            return false;
        }

        int index = sceneList.indexOf(clip);

        if (index >= 0) {
            Scene prevScene = null;
            if (index - 1 >= 0) {
                // 先移除前一场景的转场
                prevScene = (Scene) sceneList.getScenes().get(index - 1);
                removeTransition(prevScene, false);
            }
            removeTransition(clip, refresh);

            int srt = 0;
            // With overlapping transitions, other than the blink types, the scene's own transition
            // duration is left out of the shift. For example, 4000–9000 with a 1000 ms overlap
            // shifts later scenes by −4000.
            if (clip.getTransition() != null
                    && CoreHelper.isOverlap()
                    && clip.getTransition().getType() != TransitionType.TRANSITION_BLINK_BLACK
                    && clip.getTransition().getType() != TransitionType.TRANSITION_BLINK_WHITE) {
                srt = MiscUtils.s2ms(clip.getTransition().getDuration());
            }
            int start = mgroup.getTimelineFrom();
            int end = mgroup.getTimelineTo();
            int sourceLength = end - start - srt;
            // The group is unlinked, removed, recycled and detached in that order. After recycle
            // it must not be used.
            unlinkTransition(mgroup, refresh);

            mGroups.remove(mgroup);
            mgroup.recycle();
            clip.getExtScene().setMGroup(null);
            sceneList.detachScene(clip);
            // Shifting starts at index because the following scene now occupies the removed slot.
            shiftScenes(index, -sourceLength);

            if (index < sceneList.getScenes().size()) {
                Scene nextScene = (Scene) sceneList.getScenes().get(index);
                VisualM nextVisualM = nextScene.getExtScene().getMGroup();
                // 前一场景设置了转场时，与新的下一场景重新建立转场
                if (prevScene != null && prevScene.getTransition() != null) {
                    addTransition(prevScene.getExtScene().getMGroup(), nextVisualM, prevScene, false);
                }
            }
            if (refresh) {
                refresher.refresh();
            }
            // The first media's internal timeline is refreshed after the removal, even when
            // refresh is false.
            if (clip.getAllMedia().size() > 0) {
                MediaObject ms = clip.getAllMedia().get(0);
                ms.getInternalObj().refreshTimeline();
            }
        }
        return true;
    }

    public boolean updateScene(Scene scene, boolean refresh) {
        if (scene.getExtScene() == null) {
            return false;
        }

        // A scene missing from the list counts as success and nothing happens. A missing extension
        // or group returns false.
        int index = sceneList.indexOf(scene);

        if (index < 0) {
            return true;
        }
        MGroup curMGroup = scene.getExtScene().getMGroup();
        if (curMGroup == null) {
            return false;
        }

        int expectLength = MiscUtils.s2ms(scene.getTimeLineDuation());

        // 判断是否需要按新的参数重建
        boolean updateChild = false;
        if (scene.getAllMedia().size() > 0) {
            MediaObject ms = scene.getAllMedia().get(0);
            // The needs-refresh flag is consumed here, so the next update will not rebuild for the
            // same request.
            if (ms.getInternalObj().isNeedsRefresh()) {
                ms.getInternalObj().clearNeedsRefresh();
                updateChild = true;
            } else if (curMGroup.getChildCount() == 1) {
                VisualM vm = curMGroup.getChildAt(0);
                int oldShowAngle;
                int oldFilpValue;
                if (vm instanceof MGroup
                        && ((MGroup) vm).getChildCount() > 0) {
                    MGroup vmGroup = (MGroup) vm;
                    oldFilpValue = vm.getFlipType();
                    oldShowAngle = vm.getShowAngleStart();
                    vm = vmGroup.getChildAt(0);
                } else {
                    oldFilpValue = vm.getFlipType();
                    oldShowAngle = vm.getShowAngleStart();
                }

                Rect oldClipRect = vm.getClipRectangleStart();
                Rect newClipRect = ms.getClipRect();
                // The clip rect is compared only when the media has a non-empty one. A null or
                // empty new rect leaves updateChild unchanged.
                if (newClipRect != null && !newClipRect.isEmpty()) {
                    updateChild = !oldClipRect.equals(newClipRect);
                }
                if (vm.getAngle() != ms.getAngleInternal()) {
                    updateChild = true;
                }
                if (!updateChild) {
                    updateChild = oldShowAngle != ms.getShowAngle()
                            || !MediaRenderHelper.matchesFlip(oldFilpValue, ms.getFlipType());
                }
            }
        }

        // A changed length or a changed child triggers a full remove and re-insert at the same
        // index. Otherwise the group is updated in place, with its transition removed and then
        // applied again.
        if (curMGroup.getTimelineTo() - curMGroup.getTimelineFrom() != expectLength
                || updateChild) {
            removeScene(scene, false);
            insertScene(scene, index, false);
        } else {
            removeTransition(scene, false);
            transitionHandler.updateSceneGroup(scene, curMGroup, false);
            applyTransitionAt(index, scene, false);
        }
        if (refresh) {
            refresher.refresh();
        }
        return true;
    }

    /**
     * 更新场景时长：重新应用 Trim + 子图层时间线 + MGroup 时间线。
     * <p/>
     * 先移除转场再修改时间线，修改之后平移后续场景并重新添加转场。
     */
    public boolean updateSceneDuration(final Scene scene, boolean refresh) {
        if (scene.getExtScene() == null) {
            return false;
        }
        int index = sceneList.indexOf(scene);

        if (index < 0) {
            return true;
        }
        MGroup curMGroup = scene.getExtScene().getMGroup();

        if (curMGroup == null) {
            return false;
        }

        int expectLength = MiscUtils.s2ms(scene.getTimeLineDuation());
        int start = curMGroup.getTimelineFrom();
        int end = curMGroup.getTimelineTo();

        int sourceLength = end - start;

        // When the length is unchanged, nothing is rebuilt. Only the refresh, if requested, runs.
        if (sourceLength == expectLength) {
            // 没有变化
            LogUtil.i("ApplySceneHandler", "updateSceneTimeline: " + sourceLength + "==" + expectLength + "   "
                    + index);
            if (refresh) {
                refresher.refresh();
            }
            return true;
        }
        removeTransition(scene, false);

        // This is the signed change in length. Going from 5000 to 7000 gives +2000, which extends
        // this group and then shifts every later group by the same amount.
        int duration = expectLength - sourceLength;

        if (scene.getAllMedia().size() > 0) {
            MediaObject ms = scene.getAllMedia().get(0);
            // Every child layer is given the range 0 to the media duration. Children inside nested
            // groups first get the trim applied again.
            int property = MiscUtils.s2ms(ms.getDuration());
            for (int i = 0; i < curMGroup.getChildCount(); i++) {
                VisualM vm = curMGroup.getChildAt(i);
                if (vm instanceof MGroup) {
                    MGroup vmSub = (MGroup) vm;
                    // 调整图层时长
                    for (int childIndex = 0; childIndex < vmSub.getChildCount(); childIndex++) {
                        VisualM child = vmSub.getChildAt(childIndex);
                        applyTrim(child, ms, property);
                    }
                    vmSub.setTimelineRange(0, property);
                } else {
                    // 调整图层时长
                    vm.setTimelineRange(0, property);
                }
            }
        }

        // The start stays fixed and only the end moves. The own transition is applied after
        // shiftScenes has re-added those of the later scenes.
        curMGroup.setTimelineRange(start, end + duration);
        curMGroup.rebuild(false);

        shiftScenes(index + 1, duration);
        applyTransitionAt(index, scene, false);
        if (refresh) {
            refresher.refresh();
        }
        return true;
    }

}
