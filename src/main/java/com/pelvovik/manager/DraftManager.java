/*
 * Keeps one shared record of the draft being edited and stores it through DraftData on a single
 * background worker. Each edit calls onSaveDraft with an action code. The first such call builds a
 * full ShortVideoInfoImp from the listener's scenes and the EditDataHandler and inserts it. Later
 * calls copy only the fields that code touches and then update the row. onSaveDraftAll and its
 * compulsory variants queue one full snapshot, drop pending partial saves and block new ones
 * through the saving flag, and finish by calling the listener's onEnd. init must run first,
 * because every database call and the preference write need its context.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.DraftData;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DraftManager {
    /**
     * Double-checked singleton. It is volatile so other threads see a fully built instance.
     * onExitApp sets it back to null, so the next getInstance builds a new manager that needs init
     * again.
     */
    public static volatile DraftManager instance;
    /**
     * The draft being edited. It is null until setShortInfo supplies one or the first save builds
     * one. Worker tasks read and replace it, and callers' threads also set it.
     */
    public ShortVideoInfoImp draft;
    /**
     * Set when there is something to store: an opened draft, a partial save or a compulsory save.
     * When it is false, onSaveDraftAll writes nothing and only calls onEnd.
     */
    public boolean updating = false;
    /**
     * Set when a full save is queued and cleared at the end of saveDraft. While it is set,
     * onSaveDraft returns at once.
     */
    public boolean saving = false;
    /**
     * Priority queue that feeds the executor. Order follows RunnablePriority: full saves and the
     * listener release are queued at 10, partial saves at 1.
     */
    public BlockingQueue taskQueue;
    public ThreadPoolExecutor executor;
    /**
     * Supplies the editor view, scenes and handler that every save reads on the worker thread. It
     * must outlive the queued saves, which is why onExit releases it through a queued task.
     */
    public OnDraftListener listener;
    /**
     * Application context, or null before init and after onExitApp. While it is null, the database
     * helpers return 0 or null and no draft id is written.
     */
    public Context context;
    // Set by the lite compulsory save; the worker clears the draft before the full save runs.
    private volatile boolean freshDraft = false;

    /**
     * Callbacks from the editing screen. Save tasks call getScene and getHandler on the worker.
     * onEnd runs on the worker after a full save, or on the caller's thread when nothing needed
     * saving.
     */
    public interface OnDraftListener {
        VirtualVideoView getEditor();

        int getWidth();

        int getHeight();

        //获取视频片段
        List<Scene> getScene();

        //获取处理操作的辅助类
        EditDataHandler getHandler();

        //退出
        void onEnd();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a manager.
     */
    public static DraftManager getInstance() {
        if (instance == null) {
            synchronized (DraftManager.class) {
                if (instance == null)
                    instance = new DraftManager();
            }
        }
        return instance;
    }

    /**
     * Stores the id under draft_id in the private draft_save preferences. apply writes it in the
     * background. onExit stores -1.
     */
    public static void setDraftId(Context context, int id) {
        SharedPreferences settings = context.getSharedPreferences("draft_save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("draft_id", id);
        editor.apply();
    }

    public boolean isUpdate() {
        return updating;
    }

    /**
     * Keeps the application context and creates a new queue and executor, replacing any that
     * exist.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        initExecutor();
    }

    /**
     * A non-null draft is marked as updating and its id is recorded. Null queues a partial save
     * instead, which builds and inserts a new draft on the worker. That save is skipped if no
     * listener is set yet.
     */
    public void setShortInfo(ShortVideoInfoImp shortInfo) {
        this.draft = shortInfo;

        if (draft != null) {
            updating = true;
            saveDraftId(draft.getId());
        } else {
            onSaveDraft(1);
        }
    }

    /**
     * Clears pending saves, lets the save already running finish, and then releases the listener.
     * Clearing the queue first leaves the release task as the only queued work.
     */
    public void onExit() {
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }

        if (executor != null) {
            // A save that is already running finishes; the listener is released after it.
            final OnDraftListener exiting = listener;
            // The task releases the listener only if it is still the one captured here. A listener
            // that a new screen set in the meantime is kept.
            executor.execute(new RunnablePriority(10, () -> {
                if (listener == exiting) {
                    listener = null;
                }
            }));
            // shutdown lets the running task and the release task finish but accepts nothing new.
            // The field is nulled so the next save creates a new executor.
            executor.shutdown();
            executor = null;
        } else {
            listener = null;
        }

        // Records -1 in preferences as the current draft id.
        saveDraftId(-1);

        updating = false;
    }

    /**
     * Hard teardown. shutdownNow tries to interrupt a running save and returns queued tasks unrun.
     * The database is closed and the singleton dropped.
     */
    public void onExitApp() {
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        listener = null;

        DraftData.getInstance().close();
        draft = null;
        updating = false;
        instance = null;
        context = null;
    }

    public void setListener(OnDraftListener listener) {
        this.listener = listener;
    }

    public ShortVideoInfoImp getShortVideoInfoImp() {
        return this.draft;
    }

    public void onLiteSaveDraftAllCompulsory() {
        // The full save clears the draft on the worker thread, then builds a new ShortVideoInfoImp
        // and saveDraft inserts it as a new record instead of updating the current one.
        freshDraft = true;
        updating = true;
        onSaveDraftAll();
    }

    public void onSaveDraftAllCompulsory() {
        // Forces a full save even when no edit set updating. An existing draft keeps its id and
        // its row is updated.
        updating = true;
        onSaveDraftAll();
    }

    /**
     * Full save used on leaving the editor. When updating is set, it queues one snapshot task at
     * priority 10 and onEnd runs on the worker after it. Otherwise onEnd runs at once on the
     * calling thread.
     */
    public void onSaveDraftAll() {
        if (executor == null) {
            initExecutor();
        }

        if (updating) {
            saving = true;
            // Partial saves that have not started are dropped, since the snapshot below rewrites
            // the fields they would write.
            taskQueue.clear();
            executor.execute(new RunnablePriority(10, () -> {
                EditDataHandler handler = listener.getHandler();
                float time = Utils.intMillisToSeconds(handler.getDuration());
                boolean newDraft = false;
                if (freshDraft) {
                    freshDraft = false;
                    draft = null;
                }
                // A new draft gets the SDK's export and UI configuration and its draft directory
                // before saveDraft fills it. newDraft makes saveDraft insert instead of update.
                if (draft == null) {
                    draft = new ShortVideoInfoImp(System.currentTimeMillis(), time);
                    draft.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
                    draft.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
                    //移动到草稿箱
                    draft.moveToDraft(context);
                    newDraft = true;
                } else {
                    draft.setDuration(time);
                    draft.setUpdateTime(System.currentTimeMillis());
                }

                // saveDraft never sets the pip list, so the full save takes it here from the
                // handler's snapshot.
                PipSortList pipSortList = handler.getPipSnapshot();
                draft.setPipList(pipSortList);

                saveDraft(newDraft, handler);
                // Called only after saveDraft has run its insert or update.
                listener.onEnd();
            }));
        } else {
            listener.onEnd();
        }
    }

    //更新草稿箱
    public void onSaveDraft(final int action) {
        if (listener == null || saving)
            return;

        if (executor == null) {
            initExecutor();
        }

        updating = true;
        executor.execute(new RunnablePriority(1, (int) System.currentTimeMillis(), task -> {
            EditDataHandler handler = listener.getHandler();
            float time = Utils.intMillisToSeconds(handler.getDuration());

            // First save of this draft: the whole record is built and inserted.
            if (draft == null) {
                draft = new ShortVideoInfoImp(System.currentTimeMillis(), time);
                draft.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
                draft.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
                //草稿箱
                ArrayList<Scene> scenes = new ArrayList<>();
                List<Scene> list = listener.getScene();
                // With no scene list there is nothing to store, so the half-built draft is dropped
                // and the next save starts over.
                if (list == null) {
                    draft = null;
                    return;
                }

                for (int i = 0; i < list.size(); i++) {
                    scenes.add(list.get(i).copy());
                }

                // The last scene is removed whenever the handler reports ending media. setEnding
                // stores only whether there was one.
                MediaObject ending = handler.getEndingMedia();
                if (ending != null) {
                    scenes.remove(scenes.size() - 1);
                }
                draft.setSceneList(scenes);

                //预览容器的宽度和高度
                updatePreviewSize();

                draft.setAudioInfoList(handler.getAudioList());
                draft.setSoundInfos(handler.getSoundEffects());
                //set tts
                draft.setFictitiousCvInfos(handler.getTtsList());
                //set music
                draft.setMusicInfos(handler.getMusicList());
                draft.setSoundEffectId(handler.getVoiceType());
                draft.setMusic(handler.getVolume(), handler.isMediaMute());
                draft.setProportion(handler.getProportion());
                draft.setWatermark(handler.getWatermark());
                draft.setMusicPitch(handler.getMusicPitch());
                draft.setBgColor(handler.getBgColor());
                draft.setThemeInfo(handler.getThemeData());
                draft.setPreviousAsp(handler.getPreviousAspect());
                draft.setEnding(null, handler.getEndingMedia() != null);
                draft.setPipList(handler.getPipList());
                //移动到草稿箱
                draft.moveToDraft(context);

                // Without a cover from the handler, captureCover renders one now. Otherwise the
                // handler's cover caption is stored.
                if (handler.getCover() == null) {
                    captureCover();
                } else {
                    draft.setCoverCaption(handler.getCover());
                }
                draft.setCoverInfo(handler.getCoverInfo());
                draft.setPackingData(handler.getPackingData());
                // When insert returns -1, the draft is dropped so the next save tries the insert
                // again. Otherwise the row id goes on the draft and into preferences.
                int result = insert(draft);
                if (result == -1) {
                    draft = null;
                    return;
                }
                draft.setId(result);
                saveDraftId(result);

            } else {
                // Existing draft: the duration and update time are always refreshed. Then only the
                // fields the action code touches are copied before update writes the row.
                draft.setDuration(time);
                draft.setUpdateTime(System.currentTimeMillis());
                draft.setBackupRecover(false);
                // Codes 61, 62, 33, 34, 32 and 10 each refresh one field and leave the pip list
                // alone. Every other code first stores the pip list with its label rects applied.
                if (action == 61) {
                    draft.setMusicPitch(handler.getMusicPitch());
                } else if (action == 62) {
                    draft.setSoundEffectId(handler.getVoiceType());
                } else if (action == 33) {
                    draft.setSoundInfos(handler.getSoundEffects());
                } else if (action == 34) {
                    draft.setAudioInfoList(handler.getAudioList());
                } else if (action == 32) {
                    draft.setMusicInfos(handler.getMusicList());
                } else if (action == 10) {
                    draft.setWatermark(handler.getWatermark());
                } else {
                    PipSortList pipList = handler.getPipList();
                    pipList.applyLabelShowRectF();
                    draft.setPipList(pipList);
                    // Codes 1, 14, 11 and 8 copy the scene list again, dropping the ending scene
                    // as on the first save. Code 23 does the same and also refreshes the music
                    // list.
                    if (action == 1 || action == 14 || action == 11 || action == 8) {
                        ArrayList<Scene> scenes = new ArrayList<>();
                        List<Scene> list = listener.getScene();
                        for (int i = 0; i < list.size(); i++) {
                            scenes.add(list.get(i).copy());
                        }
                        MediaObject ending = handler.getEndingMedia();
                        if (ending != null) {
                            scenes.remove(scenes.size() - 1);
                        }
                        draft.setEnding(null, handler.getEndingMedia() != null);
                        draft.setSceneList(scenes);
                    } else if (action == 23) {
                        ArrayList<Scene> scenes = new ArrayList<>();
                        List<Scene> list = listener.getScene();
                        for (int i = 0; i < list.size(); i++) {
                            scenes.add(list.get(i).copy());
                        }
                        MediaObject ending = handler.getEndingMedia();
                        if (ending != null) {
                            scenes.remove(scenes.size() - 1);
                        }
                        draft.setEnding(null, handler.getEndingMedia() != null);
                        draft.setSceneList(scenes);
                        draft.setMusicInfos(handler.getMusicList());
                    } else if (action == 6 || action == 20 || action == 9 || action == 999
                            || action == 9999 || action == 12 || action == 122
                            || action == 30 || action == 3002) {
                        //参数未变动,不处理
                    } else if (action == 3003) {
                        // Codes 3003 and 25 refresh only the packing data. Codes listed with no
                        // action keep the fields as they were but still get new timestamps and an
                        // update.
                        draft.setPackingData(handler.getPackingData());
                    } else if (action == 3001 || action == 31 || action == 5) {
                        //参数未变动,不处理
                    } else if (action == 24) {
                        draft.setMusicInfos(handler.getMusicList());
                    } else if (action == 300) {
                        draft.setFictitiousCvInfos(handler.getTtsList());
                    } else if (action == 7) {
                        //参数未变动,不处理
                    } else if (action == 13) {
                        draft.setCoverInfo(handler.getCoverInfo());
                    } else if (action == 15) {
                        draft.setEnding(null, handler.getEndingMedia() != null);
                    } else if (action == 2) {
                        draft.setProportion(handler.getProportion());
                    } else if (action == 16) {
                        //参数未变动,不处理
                    } else if (action == 18) {
                        draft.setThemeInfo(handler.getThemeData());
                        draft.setPreviousAsp(handler.getPreviousAspect());
                    } else if (action == 25) {
                        draft.setPackingData(handler.getPackingData());
                    }  else {
                        // Any code not listed falls back to a full rewrite through saveDraft,
                        // which updates the row unless the id is negative. update below then
                        // writes the row again. saveDraft also clears saving.
                        saveDraft(false, handler);
                    }
                }
                update(draft);
            }
        }));
    }

    /**
     * Uses the editor view's preview size when the view exists, otherwise the width and height the
     * listener reports.
     */
    public final void updatePreviewSize() {
        BaseVirtualView editor = listener.getEditor();
        if (editor != null) {
            draft.setPreviewSize(editor.getPreviewWidth(), editor.getPreviewHeight());
        } else {
            draft.setPreviewSize(listener.getWidth(), listener.getHeight());
        }
    }

    /**
     * Rewrites every draft field except the pip list from the listener and handler. Both the full
     * save and unlisted action codes use it. Clearing saving at the end lets partial saves run
     * again.
     */
    public final void saveDraft(boolean newDraft, EditDataHandler handler) {
        ArrayList<Scene> scenes = new ArrayList<>();
        List<Scene> list = listener.getScene();

        updatePreviewSize();
        // Preview aspect used to fit media that lack a layout. For example, a 1080 by 1920 preview
        // gives 0.5625. A zero height gives infinity, or NaN when the width is also zero.
        float proportion = draft.getPreviewWidth() * 1.0f / draft.getPreviewHeight();

        for (int i = 0; i < list.size(); i++) {
            Scene scene = list.get(i).copy();
            List<MediaObject> medias = scene.getAllMedia();
            // Each copied medium whose show rect is null or empty gets one fitted to the preview
            // aspect, so every stored clip has a layout.
            for (MediaObject media : medias) {
                RectF showRectf = media.getShowRectF();
                if (showRectf == null || showRectf.isEmpty()) {
                    Utils.fitShowRect(media, proportion);
                }
            }
            scenes.add(scene);
        }

        MediaObject ending = handler.getEndingMedia();
        if (ending != null) {
            scenes.remove(scenes.size() - 1);
        }

        draft.setSceneList(scenes);

        draft.setAudioInfoList(handler.getAudioList());
        draft.setSoundInfos(handler.getSoundEffects());
        //set tts
        draft.setFictitiousCvInfos(handler.getTtsList());
        //set music
        draft.setMusicInfos(handler.getMusicList());
        draft.setEffectInfos(handler.getExtEffects());

        draft.setSoundEffectId(handler.getVoiceType());
        draft.setMusic(handler.getVolume(), handler.isMediaMute());

        draft.setProportion(handler.getProportion());
        draft.setMusicPitch(handler.getMusicPitch());
        draft.setBgColor(handler.getBgColor());
        draft.setThemeInfo(handler.getThemeData());
        draft.setPreviousAsp(handler.getPreviousAspect());
        draft.setEnding(null, handler.getEndingMedia() != null);
        draft.setCoverInfo(handler.getCoverInfo());

        draft.setPackingData(handler.getPackingData());

        // A cover is rendered only when none is stored yet and an editor view exists.
        if (draft.getCoverCaptionLiteObject() == null) {
            if (listener.getEditor() != null) {
                captureCover();
            }

        }

        draft.setRestored(false);

        // moveToDraft and calculateDraftSize run after every field is set, so the size counts the
        // final content.
        draft.moveToDraft(context);
        draft.calculateDraftSize(context);
        draft.setMute(handler.isMediaMute());

        // not backup
        draft.setBackupRecover(false);

        // A negative id means the draft was never inserted. Whatever insert returns becomes the
        // id.
        if (newDraft || draft.getId() < 0) {
            int id = insert(draft);
            draft.setId(id);

        } else {
            update(draft);
        }

        saving = false;
    }

    /**
     * Renders one frame of the project to a JPEG and stores it as the cover. The long side is 1280
     * px: aspect 1.778 gives 1280 by 720, and 0.5625 gives 720 by 1280. An aspect of 0, or NaN,
     * gives a zero side, so nothing is rendered. Synchronized so two captures never run at once on
     * this manager.
     */
    public synchronized void captureCover() {
        float proportion = getCoverAspect();
        EnhanceVideoEditor.Size size = new BaseVirtual.Size(0, 0);
        if (proportion > 1.0f) {
            size.width = 1280;
            size.height = (int) (1280 / proportion);
        } else {
            size.width = (int) (1280 * proportion);
            size.height = 1280;
        }
        if (size.width > 0 && size.height > 0) {
            VirtualVideo virtualVideo = buildExportVideo();
            virtualVideo.setPreviewAspectRatio(proportion);
            Bitmap target = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);

            float position = 0;
            float duration = virtualVideo.getDuration();
            // The frame at 2/30 s (about 0.067 s) is used when the video is longer than that.
            // Shorter videos use time 0.
            float time = 2 / 30.0f;
            if (time < duration) {
                position = time;
            }
            boolean result = virtualVideo.getSnapshot(context, position, target, true);

            if (result) {
                // With no draft base path the file goes to a temp path. Otherwise it gets a new
                // path under the base path.
                String root = draft.getBasePath();
                String filename;
                if (TextUtils.isEmpty(root)) {
                    filename = PathUtils.createTempPath("cover", "jpg");
                } else {
                    filename = PathUtils.createTimestampedPath(root, "cover", "jpg");
                }

                BitmapUtils.saveBitmap(target, filename, false);
                draft.setCover(filename);
                draft.setCoverCaption(new CaptionLiteObject(null, filename));
                // The handler also receives the cover path and the time of the captured frame.
                listener.getHandler().setCoverImage(filename, position);
            }

            // The bitmap and the temporary video are released whether or not the snapshot
            // succeeded.
            target.recycle();
            virtualVideo.release();
        }
    }

    /**
     * A handler proportion of 0 falls back first to the preview width over height, when both are
     * positive, and then to the first medium of the first scene. A 1920 by 1080 clip gives 1.778.
     * With neither, 0 is returned and captureCover renders nothing.
     */
    public final float getCoverAspect() {
        float proportion = listener.getHandler().getProportion();
        if (proportion == 0) {//自适应
            BaseVirtualView virtualVideoView = listener.getEditor();
            if (virtualVideoView != null && virtualVideoView.getPreviewWidth() > 0 && virtualVideoView.getPreviewHeight() > 0) {
                return virtualVideoView.getPreviewWidth() * 1.0f / virtualVideoView.getPreviewHeight();
            } else {
                List<Scene> scenes = listener.getScene();
                if (scenes != null && !scenes.isEmpty()) {
                    Scene firstScene = scenes.get(0);
                    MediaObject mediaObject = firstScene.getAllMedia().get(0);
                    return mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                }
            }
        }

        return proportion;
    }

    /**
     * Builds a reduced video for cover rendering. Scene copies without effects or transitions are
     * added until their summed duration passes two thirds of EditValueUtils.scaleStep. Then every
     * collage's pip is added, along with the cover's words and stickers, each spread over that
     * summed duration.
     */
    public final VirtualVideo buildExportVideo() {
        VirtualVideo virtualVideo = new VirtualVideo();

        int duration = 0;

        List<Scene> list = listener.getScene();
        for (Scene scene : list) {
            Scene copy = scene.copy();

            List<MediaObject> mediaObjects = copy.getAllMedia();
            int size = mediaObjects.size();
            for (int i = 0; i < size; i++) {
                MediaObject mediaObject = mediaObjects.get(i);
                mediaObject.setEffectInfos(null);
            }

            copy.setTransition(null);
            virtualVideo.addScene(copy);

            // The scene that crosses the limit is still added. If the limit were 3000, scenes of
            // 2000 each would add two scenes and leave duration at 4000.
            duration += scene.getDuration();
            if(duration > (EditValueUtils.scaleStep * 2.0f / 3.0f)){
                break;
            }
        }

            ArrayList<CollageInfo> pipList = listener.getHandler().getCollages();
            for (CollageInfo collageInfo : pipList) {
                CollageInfo copy = collageInfo.copy();
                virtualVideo.addPip(copy.getPip());
            }

            MediaCoverInfo coverInfo = listener.getHandler().getCoverInfo();

            if (coverInfo != null) {
                ArrayList<WordInfoExt> ext = coverInfo.getWordInfoExtList();
                if (ext != null && !ext.isEmpty()) {
                    for (WordInfoExt word : ext) {
                        // The timeline is set on the handler's own word and sticker objects before
                        // they are copied, so those objects keep the new range.
                        word.setTimeline(0, duration);
                        virtualVideo.addSubTemplate(word.copy().getCaption());
                    }
                }

                List<StickerInfo> stickers = coverInfo.getStickerList();
                if (stickers != null && !stickers.isEmpty()) {
                    for (StickerInfo sticker : stickers) {
                        sticker.setTimelineRange(0L, duration);
                        for (CaptionLiteObject clo : sticker.getList()) {
                            clo.setTimelineRange(0.0f, duration);
                            virtualVideo.addSubtitle(clo.copy());
                        }
                    }
                }
            }

        return virtualVideo;
    }

    /**
     * 查询草稿箱中指定id的数据
     *
     * @param key 草稿箱id
     */
    public ShortVideoInfoImp queryOne(int key) {
        // Each database helper below works the same way. Without a context it returns null or 0
        // and skips the database. Otherwise it calls DraftData.init with the application context
        // before each access.
        if (context == null) {
            return null;
        }

        DraftData.getInstance().init(context);
        return DraftData.getInstance().queryOne(key);
    }

    /**
     * 查询所有数据
     *
     * @return List<IShortVideoInfo> 草稿箱数据集合
     */
    public ArrayList<IShortVideoInfo> getAll() {
        if (context == null) {
            return null;
        }

        DraftData.getInstance().init(context);
        return DraftData.getInstance().getAll();
    }

    public ShortVideoInfoImp getLast() {
        if (context == null) {
            return null;
        }

        DraftData.getInstance().init(context);
        return DraftData.getInstance().getLast();
    }

    /**
     * 插入草稿箱
     *
     * @param data 草稿箱 数据对象
     * @return int 0,未初始化; -1,说明插入草稿箱失败
     */
    public int insert(ShortVideoInfoImp data) {
        if (context == null) {
            return 0;
        }

        DraftData.getInstance().init(context);
        // onSaveDraft and saveDraft store the returned value as the draft id.
        return DraftData.getInstance().insert(data);
    }

    /**
     * 删除草稿箱中指定id的数据
     *
     * @param id 草稿箱id
     */
    public int delete(int id) {
        if (context == null) {
            return 0;
        }

        DraftData.getInstance().init(context);
        return DraftData.getInstance().delete(id);
    }

    /**
     * 更新草稿箱中数据
     *
     * @param data 草稿箱 数据对象
     */
    public int update(ShortVideoInfoImp data) {
        if (context == null) {
            return 0;
        }

        DraftData.getInstance().init(context);
        return (int) DraftData.getInstance().update(data);
    }

    /**
     * 删除草稿箱中所有数据
     */
    public void allDelete() {
        if (context == null) return;

        DraftData.getInstance().init(context);
        DraftData.getInstance().deleteAll();
    }

    /**
     * 记录草稿箱ID
     *
     * @param id 草稿箱ID
     */
    public final void saveDraftId(int id) {
        // Before init there is no context for the preferences, so nothing is recorded.
        if (context == null) return;
        setDraftId(context, id);
    }

    /**
     * The executor reads tasks from this queue, so clearing taskQueue elsewhere drops pending
     * tasks. The queue is unbounded, so tasks are rejected only after shutdown, and this policy
     * then drops them silently.
     */
    public final void initExecutor() {
        taskQueue = new PriorityBlockingQueue();
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Runs other work on the same single worker as the saves, creating the executor if onExit
     * removed it. A task that has to wait in the priority queue must be Comparable, as the save
     * tasks here are built from RunnablePriority.
     */
    public void execute(Runnable runnable) {
        if (executor == null) {
            initExecutor();
        }
        executor.execute(runnable);
    }

}
