/*
 * Lists the picture-in-picture collages near the current transition and binds them to the two
 * scenes on either side of it. The transition index from the host's VideoHandlerListener picks
 * scene pos and pos + 1. getSceneRange turns those scenes into millisecond windows.
 * refreshCoverList uses the windows to build the cover list, and bindCollageToScene and
 * applyRoleBinding use them to split a collage at scene boundaries. Tapping a cover binds or
 * unbinds one collage at once through DataManager, while the role button rebinds every unbound
 * collage in the window on a background thread after recording an undo step.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.RoleAdapter;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 转场时，画中画与场景绑定
 */
public class TransitionRoleFragment extends BaseFragment {

    /**
     * Adapter for the horizontal cover list; created in initViews and refilled by
     * refreshCoverList, so it must exist before any refresh runs.
     */
    public RoleAdapter roleAdapter;
    /**
     * Host callbacks supplying the video listener, the loading dialog and the scene-update hook;
     * while null, refreshCoverList, applyRoleBinding and bindCollageToScene do nothing and
     * getCurrentSceneEnd returns -1.
     */
    public OnRoleListener roleListener;

    public static TransitionRoleFragment newInstance() {
        return new TransitionRoleFragment();
    }

    /**
     * Returns without wiring anything when the fragment has no context. The item click flips the
     * cover's chosen flag first and passes the new value to bindCollageToScene, so the checkmark
     * and the binding change together; the role button binds every eligible collage through
     * applyRoleBinding(true).
     */
    private void initViews() {
        Context context = getContext();
        if (context == null) return;
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_role);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        roleAdapter = new RoleAdapter(Glide.with(this), true);
        roleAdapter.setHideName(true);
        roleAdapter.setOnItemClickListener((OnItemClickListener<CoverInfo>) (position, coverInfo) -> {
            boolean choose = !coverInfo.isChoose();
            coverInfo.setChoose(choose);
            bindCollageToScene(coverInfo.getId(), choose);
        });
        recyclerView.setAdapter(roleAdapter);
        findView(R.id.btn_role).setOnClickListener(v -> applyRoleBinding(true));
        refreshCoverList();
    }


    /**
     * Collects collages whose start time lies in the window from the start of scene pos to the
     * later end of scenes pos and pos + 1. Example: scene lengths of 2000 and 3000 ms with pos 0
     * give the window [0, 5000), so collages starting at 0 or 4999 are listed and one starting at
     * 5000 is not. Each cover shows the collage's thumbnail, starts chosen when the collage is
     * already bound to a scene, and carries the collage id that the click handler later matches.
     */
    private void refreshCoverList() {
        if (roleListener == null) return;
        ArrayList<CoverInfo> coverInfos = new ArrayList<>();
        VideoHandlerListener videoListener = roleListener.getVideoListener();
        List<Scene> scenes = videoListener.getSceneList();
        int pos = videoListener.getTransitionIndex();
        // When the transition index points at the last scene there is no following scene, and the
        // adapter keeps whatever list it already had.
        if (pos < scenes.size() - 1) {
            int[] sceneRange = getSceneRange(scenes, pos);
            int[] scene2Range = getSceneRange(scenes, pos + 1);
            int start = sceneRange[0];
            int end = Math.max(sceneRange[1], scene2Range[1]);
            List<CollageInfo> collageInfos = videoListener.getCollageList();
            if (collageInfos != null && collageInfos.size() > 0) {
                for (CollageInfo next : collageInfos) {
                    int startMillis = next.getStart();
                    if (startMillis >= start && startMillis < end) {
                        CoverInfo coverInfo = new CoverInfo(getThumbnailPath(next.getMediaObject()), getString(R.string.edit_menu_pip));
                        boolean isBind = next.isBindScene();
                        coverInfo.setChoose(isBind);
                        coverInfo.setId(next.getId());
                        coverInfos.add(coverInfo);
                    }
                }
            }
            roleAdapter.setCovers(coverInfos);
        }
    }

    /**
     * Rebinds the collages at the current transition in one undoable step. Nothing happens, not
     * even the loading dialog, when the handler holds no collages. With choose true, unbound
     * collages starting inside the two-scene window are taken out of the list and split at scene
     * boundaries; with false, every collage in the list loses its binding.
     */
    public final void applyRoleBinding(boolean choose) {
        if (roleListener == null) return;
        VideoHandlerListener videoListener = roleListener.getVideoListener();
        ILoading loading = roleListener.getLoading();
        EditDataHandler paramHandler = videoListener.getParamHandler();
        ArrayList<CollageInfo> collageInfos = paramHandler.getCollages();
        if (collageInfos.size() > 0) {
            loading.showLoading();
            // The undo snapshot is recorded before the background work changes the collage list,
            // so undo returns to the state before any split.
            videoListener.getParamHandler().recordUndoWithMode(getString(R.string.vemultitrack_bind), 5);
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    if (choose) {
                        List<Scene> sceneList = videoListener.getSceneList();
                        int pos = videoListener.getTransitionIndex();
                        // Leaves the collages unchanged when the transition is at the last scene.
                        if (pos >= sceneList.size() - 1) return;

                        ArrayList<CollageInfo> outList = new ArrayList<>();
                        ArrayList<CollageInfo> inList = new ArrayList<>();

                        int[] sceneRange = getSceneRange(sceneList, pos);
                        int[] scene2Range = getSceneRange(sceneList, pos + 1);
                        int start = sceneRange[0];
                        int end = Math.max(sceneRange[1], scene2Range[1]);

                        // Matched collages are removed through the iterator so the loop stays
                        // valid; they return only through outList, so a piece that ends up too
                        // short is gone from the list for good.
                        Iterator<CollageInfo> iterator = collageInfos.iterator();
                        while (iterator.hasNext()) {
                            CollageInfo collageInfo = iterator.next();
                            // 已绑定的跳过
                            if (collageInfo.isBindScene()) continue;
                            if (collageInfo.getStart() >= start && collageInfo.getStart() < end) {
                                iterator.remove();
                                inList.add(collageInfo);
                            }
                        }

                        // Worked example: scenes of 2000 and 3000 ms at pos 0 give sceneRange [0,
                        // 2000] and scene2Range [2000, 5000]. A collage from 1500 to 6000 ends
                        // past 5000 and starts before 2000, so it becomes a 1500–2000 copy bound
                        // to scene pos, a 2000–5000 copy bound to pos + 1 and the original trimmed
                        // to 5000–6000. One from 2500 to 4000 keeps its times and is bound to pos
                        // + 1; one from 500 to 1800 is bound to pos.
                        for (CollageInfo collageInfo : inList) {
                            if (collageInfo.getEnd() > scene2Range[1]) {
                                if (collageInfo.getStart() < sceneRange[1]) {
                                    //第一段
                                    CollageInfo copy1 = collageInfo.copy();
                                    copy1.setId(Utils.getNanoSuffix());
                                    copy1.updateTrimTime(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(sceneRange[1]));
                                    copy1.setBindScene(sceneList.get(pos));
                                    // Copies get fresh ids from Utils.getNanoSuffix so they do not
                                    // clash with the original; any piece whose media duration
                                    // after trimming is not above 0.05 is left out.
                                    if (copy1.getMediaObject().getDuration() > 0.05F) {
                                        outList.add(copy1);
                                    }

                                    //第二段
                                    CollageInfo copy2 = collageInfo.copy();
                                    copy2.setId(Utils.getNanoSuffix());
                                    copy2.updateTrimTime(Utils.intMillisToSeconds(scene2Range[0]), Utils.intMillisToSeconds(scene2Range[1]));
                                    copy2.setBindScene(sceneList.get(pos + 1));
                                    if (copy2.getMediaObject().getDuration() > 0.05F) {
                                        outList.add(copy2);
                                    }
                                } else {
                                    // The collage starts after scene pos ends, so only one copy is
                                    // made, running from its start to the end of scene pos + 1 and
                                    // bound to that scene.
                                    CollageInfo copy1 = collageInfo.copy();
                                    copy1.setId(Utils.getNanoSuffix());
                                    copy1.updateTrimTime(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(scene2Range[1]));
                                    copy1.setBindScene(sceneList.get(pos + 1));
                                    if (copy1.getMediaObject().getDuration() > 0.05F) {
                                        outList.add(copy1);
                                    }
                                }
                                //与第三个场景重叠部分
                                collageInfo.updateTrimTime(Utils.intMillisToSeconds(scene2Range[1]), Utils.intMillisToSeconds(collageInfo.getEnd()));
                                if (collageInfo.getMediaObject().getDuration() > 0.05F) {
                                    outList.add(collageInfo);
                                }

                            } else if (collageInfo.getEnd() > sceneRange[1]) {
                                if (collageInfo.getStart() < sceneRange[1]) {
                                    CollageInfo copy1 = collageInfo.copy();
                                    copy1.setId(Utils.getNanoSuffix());
                                    copy1.updateTrimTime(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(sceneRange[1]));
                                    copy1.setBindScene(sceneList.get(pos));
                                    if (copy1.getMediaObject().getDuration() > 0.05F) {
                                        outList.add(copy1);
                                    }

                                    collageInfo.updateTrimTime(Utils.intMillisToSeconds(scene2Range[0]), Utils.intMillisToSeconds(collageInfo.getEnd()));
                                } else {
                                    // Starts at or after the end of scene pos, so its own times
                                    // are reapplied unchanged before it is bound to scene pos + 1.
                                    collageInfo.updateTrimTime(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(collageInfo.getEnd()));
                                }
                                collageInfo.setBindScene(sceneList.get(pos + 1));

                                if (collageInfo.getMediaObject().getDuration() > 0.05F) {
                                    outList.add(collageInfo);
                                }
                            } else {
                                // Ends within scene pos, so it is bound there whole, with no
                                // duration check.
                                collageInfo.setBindScene(sceneList.get(pos));
                                outList.add(collageInfo);
                            }
                        }
                        // All kept pieces, originals included, go back on the handler's collage
                        // list in one call after the loop.
                        paramHandler.getCollages().addAll(outList);
                    } else {
                        // Unbinding touches every collage in the list, not only those near the
                        // transition.
                        for (CollageInfo collageInfo : collageInfos) {
                            collageInfo.setBindScene(null);
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    loading.dismiss2();
                    refreshCoverList();
                    int position = videoListener.getCurrentPosition();
                    videoListener.reload(true);
                    roleListener.onSceneUpdate(position, getCurrentSceneEnd());
                }
            });
        }
    }

    /**
     * 获取自定义封面
     */
    public final String getThumbnailPath(MediaObject mediaObject) {
        String thumbnailPath = PathUtils.getThumbnailPath(mediaObject.getMediaPath());
        if (!PathUtils.fileExists(thumbnailPath)) {
            float scale = EditValueUtils.thumbWidth * 1.0f / EditValueUtils.iconWidth;
            int iconTime = (int) (Utils.floatToMillis(1.0f) * scale);//多少毫秒
            int thumbTime = iconTime / 2;
            int rangeTime = Utils.floatToMillis(mediaObject.getDurationNoneSpeed());
            Bitmap thumbBitmap = null;
            while (thumbTime < rangeTime) {
                String path = MD5.getMD5(mediaObject.getMediaPath() + thumbTime);
                thumbBitmap = ThumbNailCache.getInstance().getBitmap(path);
                if (thumbBitmap != null) {
                    break;
                }
                thumbTime += iconTime;
            }
            if (thumbBitmap != null) {
                // The found bitmap is written to thumbnailPath so later calls take the file-exists
                // shortcut.
                BitmapUtils.saveBitmap(thumbBitmap, thumbnailPath, true);
            } else {
                return mediaObject.getMediaPath();
            }
        }
        return thumbnailPath;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initViews, which looks up the list and button through
        // findView; the confirm button goes through onBackPressed, so the button and the back key
        // both reach the listener's onSure.
        rootView = inflater.inflate(R.layout.fragment_edit_role_transition, container, false);
        applyTopMenuHeight();
        findView(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();
        });
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_level);
        initViews();
        return rootView;
    }


    /**
     * 获取场景时间范围
     */
    public final int[] getSceneRange(List<Scene> scenes, int sceneIndex) {
        sceneIndex = Math.max(0, Math.min(sceneIndex, scenes.size() - 1));
        int offset = 0;
        for (int i = 0; i < sceneIndex; i++) {
            offset += Utils.floatToMillis(scenes.get(i).getDuration());
        }
        return new int[]{offset, offset + Utils.floatToMillis(scenes.get(sceneIndex).getDuration())};
    }

    /**
     * Gives the end of scene pos in milliseconds as the seek target for onSceneUpdate, or -1 when
     * there is no listener or the transition is at the last scene.
     */
    public final int getCurrentSceneEnd() {
        if (roleListener == null) return -1;
        VideoHandlerListener handlerListener = roleListener.getVideoListener();
        List<Scene> sceneList = handlerListener.getSceneList();
        int pos = handlerListener.getTransitionIndex();
        if (pos >= sceneList.size() - 1) return -1;
        int[] sceneRange = getSceneRange(sceneList, pos);
        return sceneRange[1];
    }

    /**
     * 弹窗确认点击
     */
    @Override
    public int onBackPressed() {
        // With a listener attached, confirmation is handed to onSure and -1 is returned in place
        // of the base class result.
        if (roleListener != null) {
            roleListener.onSure();
            return -1;
        }
        return super.onBackPressed();
    }

    public void setListener(OnRoleListener roleListener) {
        this.roleListener = roleListener;
    }

    /**
     * Walks the scenes adding up getDuration values and returns the first scene whose half-open
     * span [sum, sum + duration) holds the value, or null when the value is negative or at or past
     * the total. Example: durations 2 and 3 put 1.9 in the first scene, 2 in the second and 5 in
     * none.
     */
    public final Scene findSceneAt(List<Scene> scenes, float millSecond) {
        float duration = 0;
        for (Scene scene : scenes) {
            if (millSecond >= duration && millSecond < (duration + scene.getDuration())) {
                return scene;
            }
            duration += scene.getDuration();
        }
        return null;
    }

    /**
     * Binds or unbinds one collage, found by id, right away on the calling thread. The collage is
     * removed from the editor first and upserted again at the end with its new times and binding;
     * split copies are upserted as soon as they are made. Only the first collage with that id is
     * handled, because the loop breaks after it.
     */
    public final void bindCollageToScene(int id, boolean choose) {
        if (roleListener == null) return;
        VideoHandlerListener videoListener = roleListener.getVideoListener();
        List<CollageInfo> collageInfos = videoListener.getCollageList();
        for (CollageInfo collageInfo : collageInfos) {
            if (collageInfo.getId() == id) {
                DataManager.removeCollage(videoListener.getEditorVideo(), collageInfo);
                //绑定到转场
                if (choose) {
                    List<Scene> sceneList = videoListener.getSceneList();
                    int currentPosition = videoListener.getTransitionIndex();
                    // 最后一个场景
                    if (currentPosition >= sceneList.size() - 1) {
                        collageInfo.setBindScene(findSceneAt(sceneList, collageInfo.getMediaObject().getTimelineFrom()));
                    } else {
                        //绑定到转场中的，重新分段
                        int[] sceneRange = getSceneRange(sceneList, currentPosition);
                        int[] scene2Range = getSceneRange(sceneList, currentPosition + 1);
                        ArrayList<CollageInfo> outList = new ArrayList<>();
                        // 前一个在现有场景中
                        if (collageInfo.getStart() < scene2Range[0]) {
                            // 超出现有场景后一个片段
                            if (collageInfo.getEnd() > scene2Range[1]) {
                                //第一段
                                CollageInfo copy1 = collageInfo.copy();
                                copy1.setId(Utils.getNanoSuffix());
                                copy1.updateTrimTime(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(sceneRange[1]));
                                copy1.setBindScene(sceneList.get(currentPosition));
                                if (copy1.getMediaObject().getDuration() > 0.05F) {
                                    outList.add(copy1);
                                    DataManager.upInsertCollage(videoListener.getEditorVideo(), copy1);
                                }
                                //第二段
                                CollageInfo copy2 = collageInfo.copy();
                                copy2.setId(Utils.getNanoSuffix());
                                copy2.updateTrimTime(Utils.intMillisToSeconds(scene2Range[0]), Utils.intMillisToSeconds(scene2Range[1]));
                                copy2.setBindScene(sceneList.get(currentPosition + 1));
                                if (copy2.getMediaObject().getDuration() > 0.05F) {
                                    outList.add(copy2);
                                    DataManager.upInsertCollage(videoListener.getEditorVideo(), copy2);
                                }
                                //与第三个场景重叠部分
                                collageInfo.updateTrimTime(Utils.intMillisToSeconds(scene2Range[1]), Utils.intMillisToSeconds(collageInfo.getEnd()));

                            } else if (collageInfo.getEnd() > scene2Range[0]) {
                                //跨越
                                CollageInfo copy1 = collageInfo.copy();
                                copy1.setId(Utils.getNanoSuffix());
                                copy1.updateTrimTime(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(sceneRange[1]));
                                copy1.setBindScene(sceneList.get(currentPosition));
                                if (copy1.getMediaObject().getDuration() > 0.05F) {
                                    outList.add(copy1);
                                    DataManager.upInsertCollage(videoListener.getEditorVideo(), copy1);
                                }
                                //第二段
                                collageInfo.updateTrimTime(Utils.intMillisToSeconds(scene2Range[0]), Utils.intMillisToSeconds(collageInfo.getEnd()));
                                collageInfo.setBindScene(sceneList.get(currentPosition + 1));
                            } else {
                                //不跨越转场，放在前段
                                collageInfo.setBindScene(findSceneAt(sceneList, collageInfo.getMediaObject().getTimelineFrom()));
                            }
                        } else {
                            // 在现有场景后一个片段内
                            if (collageInfo.getEnd() > scene2Range[1]) {
                                CollageInfo copy1 = collageInfo.copy();
                                copy1.setId(Utils.getNanoSuffix());
                                copy1.updateTrimTime(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(scene2Range[1]));
                                copy1.setBindScene(sceneList.get(currentPosition + 1));
                                if (copy1.getMediaObject().getDuration() > 0.05F) {
                                    outList.add(copy1);
                                    DataManager.upInsertCollage(videoListener.getEditorVideo(), copy1);
                                }
                                //与第三个场景重叠部分
                                collageInfo.updateTrimTime(Utils.intMillisToSeconds(scene2Range[1]), Utils.intMillisToSeconds(collageInfo.getEnd()));
                            } else {
                                //不跨越转场，放在后端
                                collageInfo.setBindScene(findSceneAt(sceneList, collageInfo.getMediaObject().getTimelineFrom()));
                            }
                        }
                        // New copies join the listener's collage list, and the covers are rebuilt
                        // so they show up; the original is not added here because it was never
                        // taken out of the list.
                        videoListener.getCollageList().addAll(outList);
                        refreshCoverList();
                    }

                } else {
                    // 解绑
                    collageInfo.setBindScene(null);
                }
                // Unlike applyRoleBinding, this records no undo step and does not reload the
                // player itself; it only sends onSceneUpdate with the current position and the
                // scene end.
                DataManager.upInsertCollage(videoListener.getEditorVideo(), collageInfo);
                roleListener.onSceneUpdate(videoListener.getCurrentPosition(), getCurrentSceneEnd());
                break;
            }
        }
    }

    /**
     * Implemented by the host: supplies the video listener and the loading dialog, receives
     * onSceneUpdate with the playback position and a seek target that is -1 when no scene end
     * applies, and receives onSure when the user confirms.
     */
    public interface OnRoleListener {
        void onSceneUpdate(int position, int seek);

        VideoHandlerListener getVideoListener();

        ILoading getLoading();

        void onSure();
    }
}
