/*
 * Holds the state of a lightweight editing session across configuration changes: the VirtualVideo
 * being previewed, its scenes, and LiveData for the music, the selected pip and the edit state.
 * Load methods build scenes from media paths, fillVideo and buildPreview assemble those scenes,
 * audio and pips into a VirtualVideo, and the hit-testing methods pass through to NearFind and
 * clickJudge. setHandlers must be called before any method that uses editDataHandler or
 * videoHandlerListener, since both start out null.
 */
package com.pelvovik.activity.lite.model;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.activity.lite.helper.NearFind;
import com.pelvovik.activity.lite.helper.clickJudge;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.IPip;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

public class EditLiteActivityViewModel extends AndroidViewModel {


    public  VideoHandlerListener videoHandlerListener ;
    public  EditDataHandler editDataHandler ;

    // 视频编辑核心对象
    public  VirtualVideo virtualVideo;
    public  MutableLiveData<com.alvaza.Music> mediaLiveData;
    public  List<Scene> scenes;
    // 贴纸字幕信息
    public  MutableLiveData<IPip> selectedPipLiveData;
    // 编辑状态
    public  MutableLiveData<IPip> stateLiveData;





    /**
     * The model's own video starts in PIP mode; fillVideo enables it again after resetting
     * whichever video it fills.
     */
    public EditLiteActivityViewModel(@NonNull Application application) {
        super(application);
        virtualVideo = new VirtualVideo();
        mediaLiveData = new MutableLiveData<>(null);
        scenes= new ArrayList<>();
        // 贴纸字幕信息
        selectedPipLiveData= new MutableLiveData<>();
        // 编辑状态
        stateLiveData= new MutableLiveData<>();
        virtualVideo.enablePIPMode(true);
    }

    /**
     * Removes the selected pip from editDataHandler when it is a sticker or a word; other kinds
     * stay. The selection is cleared for any non-null pip, and nothing happens when there is no
     * selection.
     */
    public void commitSelectedPip(){
        IPip pip = selectedPipLiveData.getValue();
        if (null==pip){
            return;
        }
        if (pip instanceof StickerInfo) {
            //贴纸
            editDataHandler.removeSticker((StickerInfo) pip);
        } else  if (pip  instanceof WordInfoExt ){
            editDataHandler.removeWordExt((WordInfoExt) pip);
        }
        selectedPipLiveData.setValue(null);
    }

    public float getZoomLevel(){
        return editDataHandler.getProportion();
    }


    //分类对象
    public List<String> itemList = new ArrayList<>();
    public List<String> getItemList() {
        return itemList;
    }

    public PointF lastPoint= new PointF();

    /**
     * Throws IndexOutOfBoundsException if no scenes have been loaded; isImageMedia has the same
     * requirement.
     */
    public Scene getFirstScene() {
        return scenes.get(0);
    }

    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    public MutableLiveData<IPip> getStateLiveData() {
        return stateLiveData;
    }

    public MutableLiveData<IPip> getSelectedPipLiveData() {
        return selectedPipLiveData;
    }

    public MutableLiveData<com.alvaza.Music> getMediaLiveData() {
        return mediaLiveData;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    /**
     * Replaces all scenes with one scene holding this media and returns width over height; for
     * example, 1920 by 1080 gives about 1.78. A zero height gives a non-finite ratio.
     */
    public float loadMediaAspectRatio(String path) throws InvalidArgumentException {
        MediaObject mediaObject = new MediaObject(getApplication(), path);
        mediaObject.setClearImageDefaultAnimation(true);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        final List<Scene> scenes = new ArrayList<>();
        scenes.add(scene);
        setScenes(scenes);

        return  1.0F * mediaObject.getWidth() / mediaObject.getHeight();
    }

    /**
     * Builds one scene per path, replaces the scenes with them and returns the ratio of the first
     * path only; for example, 1080 by 1920 followed by 1920 by 1080 gives 0.5625. An empty list
     * leaves no scenes and returns -1.
     */
    public float loadMediaListAspectRatio(ArrayList<String> pathList) throws InvalidArgumentException {
        final List<Scene> scenes = new ArrayList<>();
        float ratio = -1;
        for (String path : pathList) {
            MediaObject mediaObject = new MediaObject(getApplication(), path);
            mediaObject.setClearImageDefaultAnimation(true);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            scenes.add(scene);
            if (ratio == -1) {
                ratio = 1.0F * mediaObject.getWidth() / mediaObject.getHeight();
            }
        }
        setScenes(scenes);
        return ratio;
    }

    /**
     * Copies into the existing list rather than replacing it, so a list obtained from getScenes
     * keeps seeing the current scenes. Passing that same list empties it, because it is cleared
     * before the copy.
     */
    public void setScenes(List<Scene> sceneList) {
        scenes.clear();
        scenes.addAll(sceneList);
    }

    /**
     * Looks only at the first media of the first scene.
     */
    public boolean isImageMedia() {
        Scene firstScene = scenes.get(0);
        MediaObject mediaObject = firstScene.getAllMedia().get(0);
        return mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    public boolean interactive = true;

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * Resets the target, then adds the scenes, the audio loaded by DataManager and every pip from
     * the editDataHandler snapshot that has an underlying pip object. When the target is not this
     * model's own video, scenes and pips are copied so the two videos do not share them. A null
     * snapshot adds no pips.
     */
    public void fillVideo(VirtualVideo virtualVideo) {
        virtualVideo.reset();
        virtualVideo.enablePIPMode(true);
        boolean makeCopy = this.virtualVideo != virtualVideo;
        for (Scene scene : scenes) {
            if (makeCopy) {
                scene = scene.copy();
            }
            virtualVideo.addScene(scene);
        }
        DataManager.loadAudio(virtualVideo, editDataHandler);
        final AbstractCollection<IPip> pips = editDataHandler.getPipSnapshot();
        if (null != pips) {
            for (IPip pip : pips) {
                if (pip.getPip() == null) {
                    continue;
                }
                if (makeCopy) {
                    pip = pip.copy();
                }
                virtualVideo.addPip(pip.getPip());
            }
        }
    }

    /**
     * An InvalidStateException from build is printed and not rethrown to the caller.
     */
    public void buildPreview(final VirtualVideoView videoView) {
        fillVideo(virtualVideo);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the scenes; unlike fillVideo, it adds no audio or pips.
     */
    public VirtualVideo createVideoCopy() {
        VirtualVideo vv = new VirtualVideo();
        for (Scene scene : scenes) {
            vv.addScene(scene.copy());
        }
        return vv;
    }

    /**
     * Touch area that NearFind compares with normalized 0-to-1 bounds for stickers and words; it
     * stays null until setTouchRect is called.
     */
    public RectF touchRect;
        //判断是否命中
        public boolean isSelectedPipHit() {
            IPip pip = selectedPipLiveData.getValue();
            if (null == pip) {
                return false;
            }
            if (touchRect != null){
                return NearFind.isPipIntersecting(videoHandlerListener,touchRect,pip);
            }else {
                return false;
            }
        }

    /**
     * Takes the touch point in container pixels and returns null when no pip other than
     * selectedPip lies under it.
     */
    public IPip findPipAt(VideoHandlerListener videoHandler, float x, float y, IPip selectedPip) {
        return clickJudge.findPipAtPoint(videoHandler,x ,y ,selectedPip);
    }


    public void releaseVideo() {
        virtualVideo.release();
    }

    public void setTouchRect(RectF rectF) {
        touchRect = rectF;
    }

    public void setHandlers(EditDataHandler editDataHandler, VideoHandlerListener videoHandlerListener) {
        this.editDataHandler = editDataHandler;
        this.videoHandlerListener = videoHandlerListener;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }
}
