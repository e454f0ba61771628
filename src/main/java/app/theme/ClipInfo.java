/*
 * Describes one media clip of a template: its theme resource, the theme project built from it, an
 * identifying key, a name and head and tail durations, all set from outside through public fields
 * or setters. getAspectRatio scans the resource's effects for a readable media file whose filter
 * name is "mask" or "screen" and caches the ratio it finds. getId is derived from the key.
 */
package app.theme;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;

import java.util.List;

/**
 * 模版媒体片段信息
 */
public class ClipInfo implements MVInfo {

    @Override
    public float getAspectRatio() {
        // A value of -1 means no ratio has been found yet; once a "mask" or "screen" effect yields
        // a ratio it is returned from here on.
        if (cachedAspectRatio != -1) {
            return cachedAspectRatio;
        }
        if (resource != null) {
            List<ThemeEffectInfo> filterInfos = resource.getEffects();
            if (filterInfos != null) {
                ThemeEffectInfo filterInfo;
                for (int i = 0; i < filterInfos.size(); i++) {
                    filterInfo = filterInfos.get(i);
                    String p = filterInfo.getPath();
                    if (FileUtils.isExist(p)) {
                        VideoConfig constructExportConfig = new VideoConfig();
                        // getMediaInfo fills the config with the file's dimensions, and a result
                        // above zero is taken as success; files that fail, and effects with any
                        // other filter name, are skipped and the scan moves to the next effect.
                        if (BaseVirtual.getMediaInfo(p, constructExportConfig) > 0) {
                            String blendMode = filterInfo.getFilterName();
                            if (TextUtils.equals("mask", blendMode)) {

                                // "mask" uses half the video width, so a 1440x720 file gives 720 /
                                // 720 = 1.0.
                                return cachedAspectRatio = (constructExportConfig.getVideoWidth() / 2f) / constructExportConfig.getVideoHeight();
                            }
                            if (TextUtils.equals("screen", blendMode)) {

                                // "screen" uses the full width, so a 1280x720 file gives about
                                // 1.78.
                                return cachedAspectRatio = (float) (constructExportConfig.getVideoWidth()) / constructExportConfig.getVideoHeight();
                            }
                        }
                    }
                }
            }
        }
        // The fallback of 1 is not cached, so every later call scans the effects again.
        return 1;
    }

    public float headDuration = 0, lastDuration = 0;
    public ThemeConfig resource;
    public ThemeProject theme;
    public String key;
    /**
     * -1 marks the ratio as not yet computed.
     */
    public float cachedAspectRatio = -1;
    public String name;

    /**
     * 媒体片段标记
     */
    public void setKey(String mediaKey) {
        this.key = mediaKey;
    }

    @Override
    public String getIcon() {
        return resource != null ? resource.getIconPath() : null;
    }

    @Override
    public int getId() {
        // A null or empty key gives -1; otherwise the String hash is used, so clips with equal
        // keys share an id.
        return TextUtils.isEmpty(key) ? -1 : key.hashCode();
    }

    public String getKey() {
        return key;
    }

    /**
     * 媒体属性信息
     */
    public void setResource(ThemeConfig info) {
        resource = info;
    }

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    /**
     * 尾部时长
     */
    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    /**
     * 头部时长
     */
    public void setHeadDuration(float mHeadDurarion) {
        this.headDuration = mHeadDurarion;
    }

    /**
     * 尾部时长
     */
    public void setLastDuration(float lastDuration) {
        this.lastDuration = lastDuration;
    }

    /**
     * 获取媒体属性信息
     */
    public ThemeConfig getResource() {
        return resource;
    }

    /**
     * The theme built from the resource's folder (the MV that registration made).
     */
    public ThemeProject getTheme() {
        return theme;
    }

    public void setTheme(ThemeProject theme) {
        this.theme = theme;
    }

    public void setName(String name) {
        this.name = name;

    }

    @Override
    public String getName() {
        return name;
    }
}
