/*
 * Static helpers for the video editor. captureFreezeFrame renders one frame of a scene at its
 * first media's size and saves it as a temporary JPEG. createMediaObject wraps an image path as a
 * still clip. upsertCollage finds the collage that follows a given one in the handler's pip list
 * and passes both to DataManager. replacePipMediaForCollage swaps in a new media object on every
 * pip linked to a collage and pushes each changed pip to the VirtualVideo.
 */
package com.pelvovik.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页面辅助类
 * <p>
 * 提供视频编辑过程中常用的工具方法，
 * 包括静帧截取、媒体对象创建和拼图更新。
 */
public class EditHelper {
    /**
     * 从视频帧捕获静帧图片
     * <p>
     * 从指定时间点的视频帧中提取静态图片，用于创建静帧效果。
     *
     * @param context 上下文对象
     * @param ratio   未使用
     * @param scene   场景对象
     * @param time    捕获时间点
     * @return 保存的图片路径，如果捕获失败则返回 null
     */
    public static String captureFreezeFrame(Context context, float ratio, Scene scene, float time) {
        SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        // 使用源分辨率 截取时间
        Bitmap bitmap = Bitmap.createBitmap(scene.getAllMedia().get(0).getWidth(), scene.getAllMedia().get(0).getHeight(), Bitmap.Config.ARGB_8888);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);

        // The snapshot is drawn into the bitmap allocated above; a false result means nothing is
        // saved and null is returned.
        boolean result = virtualVideo.getSnapshot(context, time, bitmap, true);
        String freezePicPath = null;
        if (result) {
            freezePicPath = PathUtils.createTempPath("freeze", "jpg");
            BitmapUtils.saveBitmap(bitmap, freezePicPath);
        }
        // The bitmap is recycled whether or not it was saved, so the returned path is the only
        // output.
        bitmap.recycle();
        return freezePicPath;
    }

    /**
     * 创建媒体对象
     * <p>
     * 从图片路径创建一个 MediaObject 实例，设置 3 秒的默认时长
     * 并启用清除图片默认动画。
     *
     * @param imagePath 图片文件路径
     * @return 创建的媒体对象，如果创建失败则返回 null
     */
    public static MediaObject createMediaObject(String imagePath) {
        MediaObject mediaObject = null;
        try {
            mediaObject = new MediaObject(imagePath);
            // Per the method's contract this gives the still image a default length of 3 seconds.
            mediaObject.setIntrinsicDuration(3);
            mediaObject.setClearImageDefaultAnimation(true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return mediaObject;
    }

    /**
     * 更新或插入拼图效果
     *
     * @param dataProvider 数据提供者
     * @param collageInfo 拼图信息
     * @param virtualVideo 虚拟视频对象
     */
    public static void upsertCollage(EditDataHandler dataProvider,
                                   CollageInfo collageInfo, VirtualVideo virtualVideo) {
        // 查找下一个拼图用于排序
        IPip nextCollage = null;
        int index = dataProvider.getPipList().indexOf(collageInfo);
        // The next collage exists only when collageInfo is present and not last. For a list [A, B,
        // C], passing B gives C, while passing C or a collage not in the list gives null.
        if (index >= 0 && index < dataProvider.getPipList().size() - 1) {
            nextCollage = dataProvider.getPipList().get(index + 1);
        }

        // 更新或插入拼图效果
        DataManager.upInsertCollage(virtualVideo, collageInfo, nextCollage);
    }

    /**
     * 替换拼图中的媒体对象
     *
     * @param pips          片段列表
     * @param pipObject     要替换的拼图
     * @param collageInfo   拼图信息
     * @param virtualVideo  虚拟视频对象
     */
    public static void replacePipMediaForCollage(ArrayList<ExtEffectInfo> pips,
                                          MediaObject pipObject,
                                          CollageInfo collageInfo,
                                          VirtualVideo virtualVideo) {
        // A null or empty list does nothing.
        if (pips != null && pips.size() > 0) {
            int replaceId = collageInfo.getId();
            List<ExtEffectInfo> replaceList = new ArrayList<>();
            MediaObject media = null;
            for (ExtEffectInfo pip : pips) {
                media = pip.getPIPMediaobject();
                // Pips without a media object are skipped, so they are never replaced.
                if (media == null) {
                    continue;
                }
                // The tag must be an EffectsTag or null, or this cast throws.
                EffectsTag tag = (EffectsTag) pip.getTag();
                if (tag == null) {
                    // An untagged pip matches when its media id equals the collage id; a tagged
                    // pip matches on its tag's pip id.
                    if (media.getId() == replaceId) {
                        pip.setPIPMediaobject(pipObject);
                        replaceList.add(pip);
                    }
                    continue;
                } else {
                    if (tag.getPipId() == collageInfo.getId()) {
                        pip.setPIPMediaobject(pipObject);
                        replaceList.add(pip);
                    }
                }
            }
            if (replaceList.size() > 0) {
                // Matches are collected first and pushed afterwards, so each matching pip is
                // updated exactly once after all replacements are made.
                for (ExtEffectInfo pip : replaceList) {
                    virtualVideo.updatePip(pip);
                }
            }
        }
    }
}
