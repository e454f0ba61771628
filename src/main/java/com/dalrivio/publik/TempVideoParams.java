/*
 * Holds, in one shared instance, the edit state that the export step reads back: caption, sticker,
 * media, collage, recording and sound lists, background music, and the timeline and music offsets.
 * Editing screens fill it through setters that copy into lists the instance owns, then shift or
 * cut content with offsetTimeline and trimAfter. The ...At and Finished getters filter those lists
 * against currentTime, so setCurrentTime has to come first. The ...At getters for words, stickers,
 * recordings and media clip copies of items that run past that time, while getCollageInfosAt and
 * getMediaObjects change stored items in place. clearAll recycles and empties the lists between
 * edits.
 */
package com.dalrivio.publik;

import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.models.DewatermarkObject;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.net.StickerUtils;
import com.pelvovik.utils.net.SubUtils;
import com.dalrivio.publik.net.TTFUtils;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 临时视频参数
 * 为了最后导出做临时存储参数，显示谨慎使用
 */

public class TempVideoParams {
    /**
     * Created eagerly and shared by every caller. The field is public and not final, so code can
     * read or replace it directly, and getInstance returns whatever it holds at that moment.
     */
    public static TempVideoParams instance = new TempVideoParams();

    public static TempVideoParams getInstance() {
        return instance;
    }

    public final String paramsKey = "vparams";
    public int timelineOffset = 0;//时间轴偏移
    public int musicOffset = 0;//音乐偏移
    /**
     * The lists are raw ArrayLists, so each getter and loop casts entries to the type it expects:
     * WordInfoExt for words, StickerInfo for stickers, MOInfo for media and CollageInfo for
     * collages.
     */
    public ArrayList wordInfos = new ArrayList();
    public ArrayList stickerInfos = new ArrayList();
    public ArrayList mediaObjects = new ArrayList();
    public ArrayList collageInfos = new ArrayList();//拼图
    public Music music;
    public double lastValue = -1;
    /**
     * Cut-off in milliseconds used by every time-filtering getter. getCollageInfos converts it to
     * seconds before comparing, which shows that the other getters compare it in milliseconds.
     */
    public int currentTime;
    /**
     * 录音
     */
    public ArrayList audioInfos = new ArrayList();
    /**
     * offsetTimeline and trimAfter change only soundInfos. extraSoundInfos is only replaced by
     * setExtraSoundInfos and emptied by clearAll.
     */
    public ArrayList soundInfos = new ArrayList();
    public ArrayList extraSoundInfos = new ArrayList();

    public void setWordInfos(List list) {
        // Replaces the contents rather than the list object, so a reference already returned by
        // getWordInfos keeps seeing the current captions.
        wordInfos.clear();
        wordInfos.addAll(list);
    }

    /**
     * 偏移
     *
     * @param timeLine 时间轴
     */
    public void offsetTimeline(int timeLine) {
        int count = wordInfos.size();
        // Shifts by the difference from the last applied offset, not by timeLine itself, so
        // repeated calls do not add up. With timelineOffset 1000, offsetTimeline(3000) moves every
        // item by 2000, and a later offsetTimeline(2500) moves them by -500.
        int offset = timeLine - timelineOffset;
        for (int i = 0; i < count; i++) {
            ((WordInfoExt) (wordInfos.get(i))).offTimeLine(offset);
        }
        count = stickerInfos.size();
        for (int i = 0; i < count; i++) {
            ((StickerInfo) (stickerInfos.get(i))).offTimeLine(offset);
        }
        AudioInfo temp;
        int size = audioInfos.size();
        for (int j = 0; j < size; j++) {
            temp = (AudioInfo) audioInfos.get(j);
            // Recordings get the shift converted with ms2s, while captions, stickers and sounds
            // get the raw offset value.
            temp.offset(Utils.ms2s(offset));
        }
        SoundInfo item;
        int num = soundInfos.size();
        for (int j = 0; j < num; j++) {
            item = (SoundInfo) soundInfos.get(j);
            item.offset(offset);
        }
        // Stored last, so the next call measures from this position. Music, media and collages are
        // not moved by this method.
        timelineOffset = timeLine;
    }

    public void setMusicOffset(int musicOffset) {
        this.musicOffset = musicOffset;
    }

    /**
     * 裁剪用
     */
    public void trimAfter(int trimDuration) {
        // Loops over a copy so entries can be removed from soundInfos inside the loop without a
        // ConcurrentModificationException.
        for (SoundInfo info : new ArrayList<SoundInfo>(soundInfos)) {
            // An item is dropped whenever its end passes trimDuration, even if it starts inside
            // the limit. Items are removed, never shortened; only the music below is shortened.
            if (info.getEnd() > trimDuration) {
                info.recycle();
                soundInfos.remove(info);
            }
        }
        for (int j = 0; j < audioInfos.size(); ) {
            AudioInfo temp = (AudioInfo) audioInfos.get(j);
            if (temp.getEndRecordTime() > trimDuration) {
                temp.recycle();
                // remove(j) moves the next item into slot j, so j-- cancels the j++ below and that
                // slot gets checked again.
                audioInfos.remove(j);
                j--;
            }
            j++;
        }
        for (int j = 0; j < wordInfos.size(); ) {
            WordInfoExt caption = (WordInfoExt) (wordInfos.get(j));
            if (caption.getEnd() > trimDuration) {
                // Captions and stickers past the limit are only removed from the lists, while
                // sounds and recordings are also recycled.
                wordInfos.remove(j);
                j--;
            }
            j++;
        }
        for (int j = 0; j < stickerInfos.size(); ) {
            StickerInfo caption = (StickerInfo) (stickerInfos.get(j));
            if (caption.getEnd() > trimDuration) {
                stickerInfos.remove(j);
                j--;
            }
            j++;
        }
        if (music != null) {
            // Music times are in seconds and trimDuration is compared in milliseconds. For
            // example, with a limit of 10000, music starting at 12 s is dropped, and music running
            // from 5 s to 15 s is cut to end at 10 s.
            int musicStart = Utils.s2ms(music.getTimelineStart());
            if (musicStart > trimDuration) {
                music = null;
            } else if (Utils.s2ms(music.getTimelineEnd()) > trimDuration) {
                music.setTimelineRange(music.getTimelineStart(),
                        Utils.ms2s(trimDuration));
            }
        }
    }

    public ArrayList getAudioInfos() {
        // Returns only the recordings that start before currentTime. With currentTime 5000, a
        // recording from 2000 to 8000 comes back as a copy ending at 5000, and one starting at
        // 6000 is left out.
        int time = getCurrentTime();
        ArrayList list = new ArrayList();
        AudioInfo item;
        int size = audioInfos.size();
        for (int j = 0; j < size; j++) {
            item = (AudioInfo) audioInfos.get(j);
            if (item.getStartRecordTime() < time) {
                if (item.getEndRecordTime() > time) {
                    // Clipping a copy leaves the stored recording whole, so a later call with a
                    // larger currentTime still sees its full end.
                    item = new AudioInfo(item);
                    item.setEndRecordTime(time);
                }
                list.add(item);
            }
        }
        return list;
    }

    public ArrayList getCollageInfos() {
        int time = getCurrentTime();
        // Collage media times are in seconds, so the millisecond currentTime is converted before
        // the comparison.
        float temp = Utils.ms2s(time);
        return getCollageInfosAt(temp);
    }

    public ArrayList getCollageInfosAt(float time) {
        ArrayList temp = new ArrayList();
        CollageInfo item;
        int size = collageInfos.size();
        for (int j = 0; j < size; j++) {
            item = (CollageInfo) collageInfos.get(j);
            MediaObject mo = item.getMediaObject();
            if (mo.getTimelineFrom() < time) {
                if (mo.getTimelineTo() > time) {
                    item.fixMediaLine(mo.getTimelineFrom(), time);
                }
                temp.add(item);
            }
        }
        return temp;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public ArrayList getMediaObjects() {
        // Returns engine objects only for media that ended at or before currentTime. Media still
        // running at that time is left out but has its stored end moved back to currentTime, and
        // media that starts at or after currentTime is ignored.
        ArrayList list = new ArrayList();
        if (mediaObjects != null && mediaObjects.size() > 0) {
            for (MOInfo mediaOject : (ArrayList<MOInfo>) mediaObjects) {
                /**
                 * 判断是否在当前时间之前结束
                 */
                if (mediaOject.getEnd() <= currentTime) {
                    list.add(mediaOject.getObject());
                } else {
                    int startTime = mediaOject.getStart();
                    /**
                     * 跨越当前时间时截断到当前时间
                     */
                    if (startTime < currentTime && currentTime <= mediaOject.getEnd()) {
                        // Changes the stored MOInfo, so a later call at the same currentTime finds
                        // its end no later than currentTime and returns its object.
                        mediaOject.setEnd(currentTime);
                    }
                }
            }
        }
        return list;
    }

    public ArrayList getMoInfosAt() {
        // Works like getAudioInfos: media starting before currentTime is returned, and any item
        // still running is copied and its end set to currentTime, leaving the stored list
        // untouched.
        int time = getCurrentTime();
        ArrayList list = new ArrayList();
        MOInfo item;
        int size = mediaObjects.size();
        for (int j = 0; j < size; j++) {
            item = (MOInfo) mediaObjects.get(j);
            if (item.getStart() < time) {
                if (item.getEnd() > time) {
                    item = new MOInfo(item);
                    item.setEnd(time);
                }
                list.add(item);
            }
        }
        return list;
    }

    public Music getMusicForExport() {
        if (music != null) {
            // Changes the stored Music itself. It passes the timeline offset in seconds as the
            // first argument and the music offset, negated and in seconds, as the second.
            music.setTimelineRange(Utils.ms2s(timelineOffset),
                    -Utils.ms2s(musicOffset));
            // Applies equal fade-in and fade-out values to the same stored object, so they remain
            // on it after export.
            music.setFadeInOut(1.5f, 1.5f);
            return music;
        }
        return null;
    }

    public ArrayList getFinishedStickers() {
        // Returns the stored stickers themselves, not copies, that end at or before currentTime,
        // and skips null entries.
        int time = currentTime;
        ArrayList list = new ArrayList();
        if (stickerInfos != null && stickerInfos.size() > 0) {
            for (StickerInfo TempStickerInfo : (ArrayList<StickerInfo>) (stickerInfos)) {
                if (TempStickerInfo == null) {
                    continue;
                }
                /**
                 * 判断是否在当前时间之前结束
                 */
                if (TempStickerInfo.getEnd() <= time) {
                    list.add(TempStickerInfo);
                }
            }
        }
        return list;
    }


    public ArrayList getStickerInfos() {
        // Returns the live list, so changes made through it go straight into the export state.
        return stickerInfos;
    }

    public ArrayList getStickerInfosAt() {
        // Stickers starting before currentTime are returned, and those still running are copied
        // with their end set to currentTime. For example, at 4000 a sticker from 1000 to 6000
        // comes back as a copy from 1000 to 4000.
        int time = this.currentTime;
        ArrayList list = new ArrayList();
        StickerInfo item;
        int size = stickerInfos.size();
        for (int j = 0; j < size; j++) {
            item = (StickerInfo) stickerInfos.get(j);
            if (item.getStart() < time) {
                if (item.getEnd() > time) {
                    item = new StickerInfo(item);
                    item.setEnd(time);
                }
                list.add(item);
            }
        }
        return list;
    }

    public ArrayList getWordInfosAt() {
        int time = getCurrentTime();
        ArrayList list = new ArrayList();
        WordInfoExt item;
        int size = wordInfos.size();
        for (int j = 0; j < size; j++) {
            item = (WordInfoExt) wordInfos.get(j);
            if (item.getStart() < time) {
                if (item.getEnd() > time) {
                    item = new WordInfoExt(item);
                    // Only the copy's range changes, to run from its own start to currentTime. The
                    // caption in wordInfos keeps its full range.
                    item.setTimeline(item.getStart(), time);
                }
                list.add(item);
            }
        }
        return list;
    }

    public int getTimelineOffset() {
        return timelineOffset;
    }

    public int getMusicOffset() {
        return musicOffset;
    }

    public ArrayList getFinishedWords() {
        // Returns the stored captions, not copies, whose end is at or before currentTime.
        int time = currentTime;
        ArrayList list = new ArrayList();
        if (wordInfos != null && wordInfos.size() > 0) {
            for (WordInfoExt TempCaption : (ArrayList<WordInfoExt>) (wordInfos)) {
                /**
                 * 判断是否在当前时间之前结束
                 */
                if (TempCaption.getEnd() <= time) {
                    list.add(TempCaption);
                } else {
                    int startTime = TempCaption.getStart();
                    if (startTime < time && time <= TempCaption.getEnd()) {
                    }
                }
            }
        }
        return list;
    }

    public ArrayList getWordInfos() {
        // Returns the live list that setWordInfos refills in place.
        return wordInfos;
    }

    public void clearAll() {
        wordInfos.clear();
        // Each MOInfo is recycled before the list is cleared, so the recycled entries are never
        // reached again through this holder.
        for (int i = 0; i < mediaObjects.size(); i++) {
            ((MOInfo) (mediaObjects.get(i))).recycle();
        }
        mediaObjects.clear();
        // Also clears the shared caption and sticker helpers and the font cache, so whatever they
        // hold goes with the edit. Offsets, current time and the duration fields keep their
        // values.
        SubUtils.getInstance().clear();
        StickerUtils.getInstance().clear();
        TTFUtils.clearCache();
        if (music != null) {
            //清除音乐
            music = null;
        }
        int count = audioInfos.size();
        for (int j = 0; j < count; j++) {
            ((AudioInfo) (audioInfos.get(j))).recycle();
        }
        audioInfos.clear();
        // Sounds and extra sounds are recycled before their lists are cleared. Captions and
        // collages are cleared without recycling.
        for (SoundInfo info : (ArrayList<SoundInfo>) soundInfos) {
            info.recycle();
        }
        soundInfos.clear();
        for (SoundInfo info : (ArrayList<SoundInfo>) extraSoundInfos) {
            info.recycle();
        }
        extraSoundInfos.clear();

        count = stickerInfos.size();
        for (int i = 0; i < count; i++) {
            ((StickerInfo) (stickerInfos.get(i))).recycle();
        }
        stickerInfos.clear();
        collageInfos.clear();
    }

    public void clearMusic() {
        // Only drops the reference to the music, leaving the Music object itself to its other
        // holders.
        if (music != null) {
            //清除音乐
            music = null;
        }
    }

    public void setAudioInfos(ArrayList list) {
        audioInfos.clear();
        audioInfos.addAll(list);
    }

    public void setCollageInfos(List list) {
        collageInfos.clear();
        collageInfos.addAll(list);
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setMediaObjects(ArrayList mediaObjects) {
        this.mediaObjects.clear();
        this.mediaObjects.addAll(mediaObjects);
    }

    public void setExtraSoundInfos(ArrayList extraSoundInfos) {
        this.extraSoundInfos.clear();
        // Accepts null or an empty list and leaves the list empty in that case.
        if (null != extraSoundInfos && extraSoundInfos.size() > 0)
            this.extraSoundInfos.addAll(extraSoundInfos);
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setStickerInfos(List stickerInfos) {
        this.stickerInfos.clear();
        this.stickerInfos.addAll(stickerInfos);
    }

    /**
     * Length in milliseconds of the video being edited, as the lite tools' players report it once prepared.
     */
    public int editingVideoDuration;

    public void setEditingVideoDuration(int duration) {
        this.editingVideoDuration = duration;
    }

    /**
     * Lengths (ms) of the theme's opening and ending on the timeline; 0 without a theme.
     */
    public int themeHeaderDuration;
    public int themeLastDuration;

    public int getThemeHeaderDuration() {
        return themeHeaderDuration;
    }

    public int getThemeLastDuration() {
        return themeLastDuration;
    }

    /**
     * Longest (ms) the edit may run, as a lite tool sets it from its clip.
     */
    public int maxDuration;

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * All the watermark covers of the lite tool (publik's MOInfo) laid on the video, whatever
     * their times.
     */
    public ArrayList<com.dalrivio.publik.model.MOInfo> getMosaics() {
        ArrayList<com.dalrivio.publik.model.MOInfo> list = new ArrayList<>();
        // Keeps only entries that are publik's own MOInfo, so other entries in mediaObjects are
        // skipped rather than cast.
        for (Object item : mediaObjects) {
            if (item instanceof com.dalrivio.publik.model.MOInfo) {
                list.add((com.dalrivio.publik.model.MOInfo) item);
            }
        }
        return list;
    }

    /**
     * The engine objects of all the mosaics, for a player or an export.
     */
    public List<DewatermarkObject> getDewatermarkList() {
        List<DewatermarkObject> list = new ArrayList<>();
        // Every entry is cast to the imported MOInfo and its engine object collected, with no time
        // filter.
        for (MOInfo info : (ArrayList<MOInfo>) mediaObjects) {
            list.add(info.getObject());
        }
        return list;
    }
}
