/*
 * Holds a theme's metadata and its lists of video, title, track, effect and music entries, and
 * turns those lists into one flat list of media objects. The list getters create an empty list on
 * first call, so callers can append to them without null checks. setFolder clears the cached icon
 * path so getIconPath rebuilds it under the new folder. toMediaObjects walks the lists in a fixed
 * order (videos, titles, tracks, effects, music), and the result keeps that order, with featured
 * videos and zero-scale titles given negative sort weights.
 */
package app.theme;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeConfig {
    public String name;
    public int version;
    public int category;
    public String iconPath;
    public long timestamp;
    public ArrayList<String> tags;

    public ArrayList<ThemeTitlesInfo> titles;
    public ArrayList<ThemeVideoInfo> videoInfos;
    public ArrayList<ThemeTrack> sections;
    public ArrayList<ThemeEffectInfo> effects;
    public ArrayList<ThemeMusicInfo> musics;
    public String description;// 描述
    public String folder;// 主题所在的文件路径
    /**
     * Defaults to 30 when never set; toMediaObjects hands it to the ThemeProject used to build
     * effects.
     */
    public int frameRate = 30;// 帧率

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFolder(String folder) {
        this.folder = folder;
        // Clears the cached path so the next getIconPath call derives it from the new folder
        // instead of returning the old one.
        iconPath = null;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Never returns null: the first call stores a new empty list, so later additions land in this
     * config's own field.
     */
    public List<ThemeTrack> getSections() {
        if (sections == null) {
            sections = new ArrayList<>();
        }
        return sections;
    }


    public void setVersion(int version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public List<ThemeEffectInfo> getEffects() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        return effects;
    }


    public void setCategory(int category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getFrameRate() {
        return frameRate;
    }

    public int getVersion() {
        return version;
    }

    public String getIconPath() {
        if (iconPath == null) {
            // Computed once and cached. If folder is null, the File constructor treats the name
            // alone as the path, so it resolves against the working directory.
            iconPath = new File(getFolder(), "icon.png").getAbsolutePath();
        }
        return iconPath;
    }

    public ArrayList<ThemeVideoInfo> getVideoInfos() {
        if (videoInfos == null) {
            videoInfos = new ArrayList<>();
        }
        return videoInfos;
    }


    public int getCategory() {
        return category;
    }


    public String getFolder() {
        return folder;
    }

    public String getDescription() {
        return description;
    }


    public List<ThemeMusicInfo> getMusics() {
        if (musics == null) {
            musics = new ArrayList<>();
        }
        return musics;
    }

    public String getName() {
        return name;
    }

    public List<ThemeTitlesInfo> getTitles() {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        return titles;
    }


    /**
     * Unlike the list getters above, this returns null when no tags were set.
     */
    public ArrayList<String> getTags() {
        return tags;
    }


    /**
     * Reads the fields directly, so lists that were never created are skipped rather than
     * allocated. preview picks createVisualAlt over createVisual, and mute forces the audio mix
     * factor to 0 instead of mix.
     */
    public ArrayList<M> toMediaObjects(boolean preview, boolean mute, int mix) {
        ArrayList<M> objects = new ArrayList<>();
        if (videoInfos != null) {
            M obj;
            // featured entries get descending negative sort weights
            int weight = 0;
            // Counts the prioritized entries first so their weights can count down. With three of
            // them, they get -3, -2 and -1 in list order.
            for (ThemeVideoInfo info : videoInfos) {
                if (info.isPrioritized()) {
                    weight++;
                }
            }
            for (ThemeVideoInfo info : videoInfos) {
                obj = info.buildMediaObject();
                if (obj != null) {
                    if (info.isPrioritized()) {
                        // The weight only steps down after a successful build, so if the first of
                        // three prioritized entries fails, the other two get -3 and -2.
                        obj.setSortWeight(-weight);
                        weight--;
                    }
                    // Timeline entries are still built and weighted but are left out of the
                    // returned list.
                    if (!info.isUseTimeline()) {
                        objects.add(obj);
                    }
                } else {
                    new StringBuilder().append("Theme image video:").append(info.toString())
                            .append(",toMediaObjects failed");
                }
            }
        }

        if (titles != null) {
            M obj;
            int weight = 0;
            for (ThemeTitlesInfo info : titles) {
                // Zero-scale titles are weighted the same way as prioritized videos, in their own
                // count starting from 0.
                if (info.getScale() == 0) {
                    weight++;
                }
            }
            for (ThemeTitlesInfo info : titles) {
                obj = info.toGroup();
                if (obj != null) {
                    if (info.getScale() == 0) {
                        obj.setSortWeight(-weight);
                        weight--;
                    }
                    objects.add(obj);
                } else {
                    new StringBuilder().append("Theme title:").append(info.toString())
                            .append(",toMediaObjects failed");
                }
            }
        }

        // section
        if (sections != null && sections.size() > 0) {
            for (ThemeTrack sub : sections) {
                // Each track builds its own objects from this config. A null result is skipped.
                List<M> os = sub.createAnimations(this);
                if (os != null) {
                    objects.addAll(os);
                }
            }
        }

        if (effects != null) {
            M obj;
            // One project object carries the folder and frame rate and is shared by every effect.
            ThemeProject project = new ThemeProject();
            project.setFolder(folder);
            project.setFrameRate(frameRate);
            for (ThemeEffectInfo effect : effects) {
                // The literal is on the left, so a null filter type does not throw; the match
                // ignores case.
                if ("buildin".equalsIgnoreCase(effect.getFilterType())) {
                    continue;// never show
                }
                obj = preview ? effect.createVisualAlt(project) : effect.createVisual(project);
                if (obj != null) {
                    objects.add(obj);
                } else {
                    new StringBuilder().append("Theme effect:").append(effect)
                            .append(",toMediaObjects failed");
                }
            }
        }
        // audio
        if (musics != null && musics.size() > 0) {
            for (ThemeMusicInfo info : musics) {
                // Only AudioObject instances get a mix factor. Any other non-null object is added
                // unchanged.
                M obj = info.toAudioObject(this);
                if (obj != null) {
                    if (obj instanceof AudioObject) {
                        ((AudioObject) obj).setMixFactor(!mute ? mix : 0);
                    }
                    objects.add(obj);
                }
            }
        }
        return objects;
    }

}
