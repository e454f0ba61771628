/*
 * Keeps the editable state of one video project. That state is a set of per-kind lists of overlay
 * items (text, captions, stickers, filters, effects, magnifiers, mosaics, collages, graffiti,
 * doodles, particles), the shared pipList that mirrors them, and four sound lists. Most mutators
 * follow one pattern: record an undo snapshot with recordUndoWithMode, change the kind list and
 * pipList together, then call onDataChanged to notify the listener and save a draft. The TimeData
 * builders wrap each item for the timeline, and their listeners send deletes and re-adds back into
 * these mutators. EditUndoHandler calls applyStep and transformStep with a stored snapshot; each
 * mode captures the current state in the same layout, restores the stored one and returns the
 * captured state as the inverse step. Most methods dereference listener and context, so
 * setListener must run before use, and nothing should be called after clearAll.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.caption.DeleteCaptionHelper;
import com.pelvovik.handler.edit.internal.ILNCheck;
import com.pelvovik.listener.OnStepListener;
import com.pelvovik.listener.TimeDataListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.UndoInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.pk.PackingData;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataAudio;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataDoodle;
import com.pelvovik.model.timedata.TimeDataEffect;
import com.pelvovik.model.timedata.TimeDataEffectMagnifier;
import com.pelvovik.model.timedata.TimeDataExtCaption;
import com.pelvovik.model.timedata.TimeDataExtWord;
import com.pelvovik.model.timedata.TimeDataFilter;
import com.pelvovik.model.timedata.TimeDataGraffiti;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataMOInfo;
import com.pelvovik.model.timedata.TimeDataPagCaption;
import com.pelvovik.model.timedata.TimeDataParticle;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.BaseVirtualView;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EditDataHandler implements OnStepListener, EditUndoHandler.OnUndoListener, ILNCheck {
    /**
     * These prompts are static, so each new handler overwrites them with strings from its own
     * Context; they name undo steps as delete, add or adjust and are passed to recordUndoWithMode.
     */
    public static String promptDelete;
    public static String promptAdd;
    public static String promptAdjust;
    /**
     * proportion is captured and restored by undo modes 18 and 2. loadFromShortVideoInfo fills
     * both values, and only the setters and the undo paths change them later.
     */
    public float previousAspect = 0.0F, proportion = 0.0F;
    /**
     * Final: undo mode 13, setCoverInfo and loadFromShortVideoInfo all change its contents through
     * setData, so callers holding the getCoverInfo reference always see the current cover.
     */
    public final MediaCoverInfo coverInfo = new MediaCoverInfo();
    /**
     * Project length in milliseconds, as loadFromShortVideoInfo sets it through
     * Utils.floatToMillis. It bounds the stickers, mosaics and graffiti returned by the clipping
     * getters, and the watermark's media line.
     */
    public int duration;
    /**
     * Null when the project has no watermark; undo mode 10 swaps this field and re-inserts it into
     * the video.
     */
    public CollageInfo watermark;


    public int bgColor = Color.BLACK;
    public MediaObject endingMedia = null;
    public WordInfo endingText;
    /**
     * getTimeDataByMode picks which timeline items to build from this value, and
     * refreshCurrentMode passes it to refreshAndSeek.
     */
    public int displayMode = 0;//显示模式 展示模式时 根据这个值来刷新模式



    /**
     * setEditMode refuses to store 4; isSeekMode reads this value to tell seek modes (1, 4, 5)
     * from normal editing.
     */
    public int editMode = 0;
    /**
     * Plain public state with no reader in this class; setSelectIndex writes it.
     */
    public int selectIndex = 0;
    public final ArrayList<DoodleInfo> doodles = new ArrayList<DoodleInfo>();
    public final ArrayList<ParticleInfo> particles = new ArrayList<ParticleInfo>();
    public final ArrayList<ExtEffectInfo> extEffects = new ArrayList<ExtEffectInfo>();
    public final ArrayList<MagnifierEffectInfo> magnifiers = new ArrayList<MagnifierEffectInfo>();
    public final ArrayList<FilterInfo> filters = new ArrayList<FilterInfo>();
    public final ArrayList<CollageInfo> collages = new ArrayList<CollageInfo>();
    /**
     * Ordered mirror of every overlay kind list. The add and remove methods update both sides,
     * while the single-kind set* methods touch only their kind list because setPips fills pipList
     * first and then splits it into those lists.
     */
    public final PipSortList pipList = new PipSortList();// 所有特效 之类的集合
    public final ArrayList<GraffitiInfo> graffitiList = new ArrayList<GraffitiInfo>();
    public final ArrayList reservedList = new ArrayList<>();
    public final ArrayList<WordTemplateInfo> wordTemplates = new ArrayList<WordTemplateInfo>();
    public final ArrayList<WordInfoExt> words = new ArrayList<>();
    public final ArrayList<WordCaptionInfoExt> captions = new ArrayList<>();
    public final ArrayList<WordPagCaptionInfoExt> pagCaptions = new ArrayList<>();

    public final ArrayList<StickerInfo> stickers = new ArrayList<StickerInfo>();
    public final ArrayList<MOInfo> mosaics = new ArrayList<MOInfo>();
    /**
     * Each sound list carries its own mode on SoundInfo: 32 here, 33 for soundEffects, 34 for
     * audioList and 300 for ttsList. The add methods set it, and updateAudio and the undo code
     * dispatch on it.
     */
    public final ArrayList<SoundInfo> musicList = new ArrayList<>(); // 音乐列表
    public final ArrayList<SoundInfo> soundEffects = new ArrayList<>();// 音效
    public final ArrayList<SoundInfo> ttsList = new ArrayList<SoundInfo>();// TTS
    public final ArrayList<SoundInfo> audioList = new ArrayList<>();
    /**
     * voiceType, musicPitch and volume are single values snapshotted by undo modes 62, 61 and 60.
     * When a stored snapshot is empty they fall back to 0, 0.5 and 100, the same as these initial
     * values.
     */
    public int voiceType = 0;
    public float musicPitch = 0.5f;
    /**
     * setVolume keeps this within 0 to 500. applyEditMode(60) and undo mode 60 push it to the
     * video with setOriginalMixFactor.
     */
    public int volume = 100;
    /**
     * When true, getVolume reports 0 whatever volume holds.
     */
    public boolean mediaMute = false;

    /**
     * The last time passed to shiftAudioTimeline. The next call shifts items only by the
     * difference from this value.
     */
    public int timelineOffset = 0;
    public boolean mute = false;
    /**
     * Most methods call through this without a null check, so setListener must be called before
     * editing; clearAll sets it back to null.
     */
    public OnChangeDataListener listener;
    /**
     * Application context, used for resources, toasts, thumbnails and time data; clearAll sets it
     * to null.
     */
    public Context context;
    public ThemeData themeData;
    public PackingData packingData;
    /**
     * Null when the constructor got no undo and redo buttons. recordUndoWithMode and saveDraft
     * then return at once, so such a handler records no undo steps and saves no drafts.
     */
    public EditUndoHandler undoHandler;

    public EditDataHandler(Context ct, View undoBt, View redoBt) {
        // Only the application context is stored; ct itself is used only to read the three prompt
        // strings.
        context = ct.getApplicationContext();
        promptDelete = ct.getString(R.string.prompt_delete);
        promptAdd = ct.getString(R.string.prompt_add);
        promptAdjust = ct.getString(R.string.prompt_adjust);
        // Both views are needed for an undo handler. copyHandler passes two nulls, so its copies
        // get none.
        if (undoBt != null && redoBt != null)
            undoHandler = new EditUndoHandler(context, undoBt, redoBt, this);
    }

    /**
     * Adds a new audio item built from audioInfo with a serial number above every existing one and
     * at least one more than the list size, then names it from that number. With serials 1, 2 and
     * 5 (size 3) max starts at 4, then 5 raises it to 6, so the item becomes "Audio 6". With
     * serials 1 and 2 it becomes "Audio 3".
     */
    public void addAudioInfo(AudioInfo audioInfo) {
        if (audioInfo != null) {
            // The undo snapshot is taken before the list changes, so undoing restores the list
            // without this item.
            recordUndoWithMode(promptAdd, 34);
            SoundInfo c = new SoundInfo(audioInfo);
            if (!audioList.isEmpty()) {
                int max = audioList.size() + 1;
                for (SoundInfo soundInfo : audioList) {
                    if (soundInfo.getSerialNumber() >= max) {
                        max = soundInfo.getSerialNumber() + 1;
                    }
                }
                c.setSerialNumber(max);
            } else {
                c.setSerialNumber(1);
            }
            c.setMode(34);
            c.setName("Audio " + c.getSerialNumber());
            // Starts waveform loading in the background; the item is added before the points
            // arrive, and the listener is told again when they are ready.
            loadWavePoints(c);

            audioList.add(c);
            onDataChanged(34, true);
        }
    }

    /**
     * Removes the filter at index from filters, pipList and the editor video. Out-of-range indexes
     * are ignored.
     */
    public final void removeFilterAt(int index) {
        if (index >= 0 && index < filters.size()) {
            FilterInfo filterInfo = filters.get(index);
            // Filters with a media param are recorded as mode 35 and the rest as mode 7. Both
            // snapshot pipList, but the draft is always saved under 7.
            if (filterInfo.getMediaParamImp() == null)
                recordUndoWithMode(promptDelete, 7);
            else
                recordUndoWithMode(promptDelete, 35);
            IPip pip = filters.remove(index);
            if (pip != null) {
                pipList.remove(pip);
                // Needs the listener, since the pip is also deleted from the live video, not only
                // from the lists.
                listener.getEditorVideo().deletePIP(pip.getPip(), true);
            }
            onDataChanged(7, true);
        }
    }




    /**
     * 获取 显示的模式
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Wraps one doodle for the timeline. Its listener deletes by index, re-adds an edited doodle
     * and forwards editor and position queries to the handler's listener.
     */
    public final TimeDataDoodle createDoodleTimeData(DoodleInfo doodle, int index) {
        TimeDataDoodle timeData = new TimeDataDoodle(context, doodle, index);
        timeData.setListener(new TimeDataListener<DoodleInfo>() {
            @Override
            public void seekTo(int seekTime) {
                // The argument is used as an index into doodles despite its name; an index out of
                // range is ignored, and then no undo step is recorded.
                if (seekTime < 0 || seekTime >= doodles.size()) {
                    return;
                }
                // The snapshot is taken before removal so that undo can bring the doodle back.
                recordUndoWithMode(promptDelete, 122);
                DoodleInfo info = doodles.get(seekTime);
                removeDoodle(info);
                listener.getEditorVideo().deleteDoodle(info.getDoodle());
                // applyEditMode(122) reloads every pip into the video, so the removed doodle
                // disappears from the preview.
                applyEditMode(122);
                // The qualified call is needed because this listener's own
                // onDataChanged(DoodleInfo, boolean) hides the handler's method here.
                EditDataHandler.this.onDataChanged(122, true);
            }

            @Override
            public VirtualVideoView getEditorView() {
                return listener.getEditor();
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return listener.getEditorVideo();
            }

            @Override
            public void onDataChanged(DoodleInfo extra, boolean updateDuration) {
                // updateDuration decides whether an undo step is recorded; the doodle is then
                // selected by id.
                addDoodleWithUndo(extra, updateDuration);
                listener.selectById(extra.getId());
            }

            @Override
            public int getCurrentPosition() {
                return listener.getCurrentPosition();
            }
        });
        return timeData;
    }

    /**
     * Replaces the TTS items with the given raw list; every element must be a SoundInfo for later
     * reads to work. A null or empty list just leaves ttsList empty.
     */
    public void setTtsList(ArrayList timeData) {
        ttsList.clear();
        if (timeData != null && !timeData.isEmpty())
            ttsList.addAll(timeData);
    }

    /**
     * Adds an existing SoundInfo as is, keeping its serial, mode and name, unlike addAudioInfo.
     * record only controls the undo step; listeners and the draft are always updated.
     */
    public void addAudioItem(SoundInfo soundInfo, boolean record) {
        if (soundInfo == null) return;
        if (record)
            recordUndoWithMode(promptAdd, 34);
        loadWavePoints(soundInfo);
        audioList.add(soundInfo);
        onDataChanged(34, true);
    }


    /**
     * Removes the first filter with the same id from filters and pipList and notifies. It records
     * no undo step and leaves the video pip in place.
     */
    public void removeFilterItem(FilterInfo filterInfo) {
        for (FilterInfo imp : filters) {
            if (imp.getId() == filterInfo.getId()) {
                filters.remove(imp);
                pipList.remove(imp);
                onDataChanged(7, true);
                // Breaking right after the removal keeps the for-each loop from going on over a
                // list it has just changed, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public int getDuration() {
        return duration;
    }


    /**
     * Counts the filters that have a media param, the ones recorded under undo mode 35.
     */
    public int countMediaFilters() {
        int count = 0;
        for (int i = 0; i < filters.size(); i++) {
            FilterInfo filterInfo = filters.get(i);
            if (filterInfo.getMediaParamImp() != null)
                count++;
        }
        return count;
    }

    /**
     * Touches only filters. setPips calls this after it has already put the same items into
     * pipList.
     */
    public final void setFilters(ArrayList filter) {
        filters.clear();
        if (filter == null || filter.isEmpty()) return;
        filters.addAll(filter);
    }

    /**
     * Adds captions without notifying or saving a draft (rebuild is false).
     */
    public void addCaptions(List pagCaptions) {
        addCaptionsList(pagCaptions, false);
    }

    /**
     * Records a delete step, then removes the graffiti at index from both lists; out-of-range
     * indexes are ignored.
     */
    public final void removeGraffitiAt(int index) {
        if (index >= 0 && index < graffitiList.size()) {
            recordUndoWithMode(promptDelete, 12);
            IPip removeItem = graffitiList.remove(index);
            pipList.remove(removeItem);
            onDataChanged(12, true);
        }
    }

    public ArrayList<ExtEffectInfo> getExtEffects() {
        return extEffects;
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    /**
     * Touches only graffitiList. setPips keeps pipList in step.
     */
    public final void setGraffiti(ArrayList neu) {
        graffitiList.clear();
        if (neu == null || neu.isEmpty()) return;
        graffitiList.addAll(neu);
    }

    /**
     * Adds each element to pipList and captions. Every element must be a WordCaptionInfoExt, or
     * the cast throws partway through the list.
     */
    public void addCaptionsList(List captions, boolean rebuild) {
        if (captions != null && !captions.isEmpty()) {
            for (Object o : captions) {
                WordBaseExt c = (WordBaseExt) o;
                {
                    pipList.add(c);
                    this.captions.add((WordCaptionInfoExt) c);
                }
            }
            // No undo step is recorded here; rebuild only decides whether the listener is notified
            // and a draft is saved under 3003.
            if (rebuild)
                onDataChanged(3003, true);
        }
    }

    /**
     * Removes by object identity or equality from both lists and notifies, without an undo step.
     */
    public void removeGraffiti(GraffitiInfo info) {
        graffitiList.remove(info);
        pipList.remove(info);
        onDataChanged(12, true);
    }

    /**
     * Builds one timeline item per magnifier, passing its list index so seekTo can remove it by
     * position.
     */
    public ArrayList<TimeDataInfo> getMagnifierTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < magnifiers.size(); i++) {
            MagnifierEffectInfo timeDataExt = magnifiers.get(i);

            TimeDataInfo<MagnifierEffectInfo> timeData = new TimeDataEffectMagnifier(context, timeDataExt, i);

            timeData.setListener(new TimeDataListener<MagnifierEffectInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    removeMagnifierItemAt(seekTime);
                    // applyEditMode(20) reloads every pip into the video after the magnifier is
                    // gone.
                    applyEditMode(20);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(MagnifierEffectInfo extra, boolean updateDuration) {
                    // addMagnifier records undo only when updateDuration is true, and returns the
                    // pip that pipList created, which is then added to the live video.
                    IPip pip = addMagnifier(extra, updateDuration);
                    listener.getEditorVideo().addPip(extra, pip != null ? pip.getPip() : null);
                    // Mode 20 makes applyEditMode reload the pips and return 0, so refreshAndSeek
                    // only refreshes the editor and does not seek.
                    refreshAndSeek(20, listener.getCurrentPosition());
                    EffectsTag tag = (EffectsTag) extra.getTag();
                    // The selection uses the id held in the effect's tag, so a magnifier without a
                    // tag is added but not selected.
                    if (tag != null)
                        listener.selectById(tag.getNId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        return list;
    }

    public ArrayList getReservedList() {
        return reservedList;
    }

    /**
     * Touches only mosaics; setPips keeps pipList in step.
     */
    public final void setMosaics(ArrayList infos) {
        mosaics.clear();
        if (infos == null || infos.size() <= 0)
            return;
        this.mosaics.addAll(infos);
    }

    /**
     * Puts the collage into pipList through addCollage, which returns the pip to use, then appends
     * it to collages. Thumbnails load for the new last index only. No undo step, notification or
     * draft happens here.
     */
    public IPip addCollage(CollageInfo collageInfo) {
        IPip add = pipList.addCollage(collageInfo);
        collages.add(collageInfo);
        ThumbNailPIPDownUtils.getInstance().loadThumbs(context, collages,
                collages.size() - 1, () -> {
                    // The thumbnail callback checks for a listener because it may fire after
                    // clearAll has dropped it.
                    if (listener != null)
                        listener.onCollageThumbsReady();
                });
        return add;
    }

    /**
     * Removes the mosaic at index, first taking it out of the video through its object. The undo
     * and draft mode is the mosaic's own type, which recordUndoWithMode snapshots as the mosaic
     * list for 9, 999 and 9999.
     */
    public final void removeMosaicAt(int index) {
        if (index >= 0 && index < mosaics.size()) {
            MOInfo timeData = mosaics.get(index);
            recordUndoWithMode(promptDelete, timeData.getType());
            timeData.getObject().remove();
            mosaics.remove(timeData);
            pipList.remove(timeData);
            listener.getEditorVideo().deletePIP(timeData.getPip(), true);
            onDataChanged(timeData.getType(), true);
        }
    }


    /**
     * Returns effect items first, then particles when needDanMu is true, then type-1 stickers.
     * getAllTimeData passes false and adds particles itself, so they appear there only once.
     */
    public ArrayList<TimeDataInfo> getExtEffectTimeData(boolean needDanMu) {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < extEffects.size(); i++) {
            ExtEffectInfo timeDataExt = extEffects.get(i);
            TimeDataInfo<ExtEffectInfo> timeData = new TimeDataEffect(context, timeDataExt, i);
            timeData.setListener(new TimeDataListener<ExtEffectInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    removeExtEffectItemAt(seekTime);
                    // applyEditMode(6) reloads every pip after the effect is removed.
                    applyEditMode(6);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(ExtEffectInfo extra, boolean updateDuration) {
                    // addExtEffectWithUndo picks a main or global pip through addEffectPip; that
                    // pip, or null, is handed to the live video.
                    IPip pip = addExtEffectWithUndo(extra, updateDuration);
                    listener.getEditorVideo().addPip(extra, pip != null ? pip.getPip() : null);
                    refreshAndSeek(6, listener.getCurrentPosition());
                    EffectsTag tag = (EffectsTag) extra.getTag();
                    if (tag != null)
                        listener.selectById(tag.getNId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        if (needDanMu) {
            ArrayList<TimeDataInfo> dm = getParticleTimeData();
            if (!dm.isEmpty()) {
                list.addAll(dm);
            }
        }

        // Type-1 stickers are always added here. getStickerTimeDataList covers the other sticker
        // types, so getAllTimeData lists each sticker once.
        list.addAll(getStickerTimeData());

        return list;
    }

    /**
     * Linear search by id in words; returns -1 when nothing matches.
     */
    public int findWordIndexById(int id) {
        for (int i = 0, size = words.size(); i < size; i++) {
            if (words.get(i).getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * Unlike setMosaics, this also adds each mosaic to pipList. The undo paths first remove the
     * current mosaics from pipList so the old and new sets don't both stay there.
     */
    public final void setMosaicsWithPips(ArrayList infos) {
        mosaics.clear();
        if (infos == null || infos.size() <= 0) {
            return;
        }
        for (int i = 0, size = infos.size(); i < size; i++) {
            mosaics.add((MOInfo) infos.get(i));
            pipList.add((IPip) infos.get(i));
        }
    }

    /**
     * Adds a collage, optionally as an undo step labelled with the add string, and warns when
     * there are many picture-in-picture items. Returns the pip created by addCollage, or null for
     * a null info.
     */
    public IPip addCollageWithToast(CollageInfo info, boolean record) {
        if (info != null) {
            if (record)
                recordUndoWithMode(context.getString(R.string.add), 5);
            IPip collage = addCollage(info);
            float t = 0;
            for (CollageInfo collageInfo : collages) {
                // Sums every collage's media length, converted with Utils.floatToMillis so it can
                // be compared with duration.
                t += Utils.floatToMillis(collageInfo.getMediaObject().getDuration());
            }
            // The warning appears only when recording and not on a pad layout: at 5 or more
            // collages, or with at least 2 whose total passes duration. With duration 10000 and
            // two 6000 ms collages the total is 12000, so it shows.
            if (record && !SdkEntry.getSdkService().getUIConfig().isPad() && (collages.size() >= 5 || (collages.size() > 1 && t > duration))) {
                Toast.makeText(context, context.getString(R.string.prompt_pip_more), Toast.LENGTH_SHORT).show();
            }
            onDataChanged(5, true);
            return collage;
        }
        return null;
    }

    /**
     * Returns the removed music item, or null without recording anything when the index is out of
     * range.
     */
    public SoundInfo removeMusicAt(int index) {
        if (index < 0 || index >= musicList.size())
            return null;
        recordUndoWithMode(promptDelete, 32);
        SoundInfo info = musicList.remove(index);
        onDataChanged(32, true);
        return info;
    }

    public MediaObject getEndingMedia() {
        return endingMedia;
    }

    /**
     * Returns null instead of throwing for an index out of range.
     */
    public WordInfoExt getWordAt(int index) {
        if (index >= 0 && index < words.size())
            return words.get(index);
        return null;
    }

    /**
     * Replaces the music items; every element must be a SoundInfo, and waveform loading starts for
     * each that has no points yet.
     */
    public void setMusicList(ArrayList mu) {
        musicList.clear();
        if (mu == null || mu.isEmpty())
            return;
        for (int i = 0; i < mu.size(); i++) {
            final SoundInfo e = (SoundInfo) mu.get(i);
            musicList.add(e);
            loadWavePoints(e);
        }
    }

    /**
     * Adds to both lists with no undo step, notification or draft; addDoodleWithUndo adds those.
     */
    public void addDoodle(DoodleInfo info) {
        pipList.add(info);
        doodles.add(info);
    }

    /**
     * Deletes items whose start falls in [m, n) and moves items whose start falls in [a, b) by
     * offset milliseconds. For example, with m=0, n=2000, a=2000, b=10000 and offset=-2000, a
     * sticker starting at 1500 is removed and one starting at 3000 moves to 1000. Stickers and
     * filters take offset as is; the other kinds take it through Utils.intMillisToSeconds.
     */
    public void shiftTimeline(int m, int n, int a, int b, int offset) {
        for (int i = 0; i < words.size(); i++) {
            WordInfoExt wordInfoExt = words.get(i);
            // Words tied to a scene identifier are never deleted here, only moved when they start
            // in [a, b).
            if (TextUtils.isEmpty(wordInfoExt.getIdentifierScene())) {//无关联
                if (wordInfoExt.getStart() >= m && wordInfoExt.getStart() < n) {
                    removeWordExt(wordInfoExt);//删除
                    // Stepping i back after a removal makes the next pass read the element that
                    // slid into this slot; without it that element would be skipped.
                    i--;
                } else if (wordInfoExt.getStart() >= a && wordInfoExt.getStart() < b) {
                    wordInfoExt.offset(Utils.intMillisToSeconds(offset));
                }
            } else {
                if (wordInfoExt.getStart() >= a && wordInfoExt.getStart() < b) {
                    wordInfoExt.offset(Utils.intMillisToSeconds(offset));
                }
            }
        }

        for (int i = 0; i < captions.size(); i++) {
            WordCaptionInfoExt c = captions.get(i);
            boolean cleaned = TextUtils.isEmpty(c.getIdentifierScene());
            long w_start = c.getStart();
            if (cleaned && w_start >= m && w_start < n) {
                removeWordExt(c);
                i--;// 删除了 回退
            } else if (w_start >= a && w_start < b) {
                c.offset(Utils.intMillisToSeconds(offset));
            }
        }

        for (int i = 0; i < pagCaptions.size(); i++) {
            WordPagCaptionInfoExt c = pagCaptions.get(i);
            boolean cleaned = TextUtils.isEmpty(c.getIdentifierScene());
            long w_start = c.getStart();
            if (cleaned && w_start >= m && w_start < n) {
                removeWordExt(c);
                i--;// 删除了 回退
            } else if (w_start >= a && w_start < b) {
                c.offset(Utils.intMillisToSeconds(offset));
            }
        }

        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo sticker = stickers.get(i);
            long w_start = sticker.getStart();
            if (w_start >= m && w_start < n) {
                removeSticker(sticker);
                i--;// 删除了 回退
            } else if (w_start >= a && w_start < b) {
                sticker.offset(offset);
            }
        }
        for (int i = 0; i < extEffects.size(); i++) {
            EffectInfo effect = extEffects.get(i);
            int w_start = Utils.floatToMillis(effect.getStartTime());
            if (w_start >= m && w_start < n) {
                // removeExtEffectItemAt records its own undo step and deletes the pip from the
                // video for each effect it removes, unlike the word and filter removals above.
                removeExtEffectItemAt(i);
                i--;// 删除了 回退
            } else if (w_start >= a && w_start < b) {
                effect.offset(Utils.intMillisToSeconds(offset));
            }
        }
        for (int i = 0; i < filters.size(); i++) {
            FilterInfo filter = filters.get(i);
            // Filter starts are int milliseconds and are compared directly, while effect starts
            // are floats converted with Utils.floatToMillis.
            int w_start = filter.getStartTime();
            if (w_start >= m && w_start < n) {
                removeFilterItem(filter);
                i--;// 删除了 回退
            } else if (w_start >= a && w_start < b) {
                filter.offset(offset);
            }
        }

        for (int i = 0; i < collages.size(); i++) {
            CollageInfo collage = collages.get(i);
            boolean cleaned = TextUtils.isEmpty(collage.getBindSceneId());
            boolean skip = collage.isTheme();
            // Only theme collages or collages with no bound scene are deleted or moved; the other
            // collages are left alone here.
            if (skip || cleaned) {
                int w_start = collage.getStart();
                if (w_start >= m && w_start < n) {
                    // Passing false removes the collage without recording an undo step.
                    removeCollage(collage, false);
                    i--;// 删除了 回退
                } else if (w_start >= a && w_start < b) {
                    collage.offset(Utils.intMillisToSeconds(offset));
                }
            }
        }
    }

    /**
     * Returns only the words flagged as extracted, in list order, as a new list.
     */
    public ArrayList<WordBaseExt> getExtractWords() {
        ArrayList<WordBaseExt> list = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            WordInfoExt w = words.get(i);
            if (w.getIsExtractWord()) {
                list.add(w);
            }
        }
        return list;
    }

    /**
     * Returns the live list, so changes by the caller bypass pipList and undo.
     */
    public ArrayList<WordInfoExt> getWords() {
        return words;
    }

    public void setMusicPitch(float pitch) {
        musicPitch = pitch;
    }

    /**
     * rebuild only decides whether an undo step is recorded; the listener is notified and a draft
     * saved under 122 either way.
     */
    public void addDoodleWithUndo(DoodleInfo info, boolean rebuild) {
        if (info == null) return;
        if (rebuild)
            recordUndoWithMode(promptAdd, 122);
        addDoodle(info);
        onDataChanged(122, true);
    }

    public void clearPagCaptions() {
        // Removes each caption's lite objects and pipList entry while walking pagCaptions.
        // pagCaptions itself is cleared only after the loop, so the iteration never sees it
        // change.
        Iterator<WordPagCaptionInfoExt> iterator = pagCaptions.iterator();
        while (iterator.hasNext()) {
            WordPagCaptionInfoExt pagCaptionInfo = iterator.next();
            pagCaptionInfo.getCaption().removeListLiteObject(false);
            pipList.remove(pagCaptionInfo);
        }
        pagCaptions.clear();
    }


    public int getVolume() {
        // Muting reports 0 without touching the stored volume, so unmuting brings back the old
        // level.
        return mediaMute ? 0 : volume;
    }

    /**
     * Returns a new list of the same items, so callers can reorder it without changing words.
     */
    public List<WordBaseExt> getWordBaseList() {
        List<WordBaseExt> list = new ArrayList<>();
        for (WordInfoExt w : words) {
            list.add(w);
        }
        return list;
    }

    public void setMediaMute(boolean flag) {
        mediaMute = flag;
    }

    /**
     * Adds with a plain pipList.add, unlike addExtEffectWithUndo, which lets addEffectPip choose a
     * main or global pip.
     */
    public void addExtEffect(ExtEffectInfo info) {
        if (info != null) {
            extEffects.add(info);
            pipList.add(info);
        }
    }

    /**
     * Records a delete step under 30031, then removes from both lists; out-of-range indexes are
     * ignored.
     */
    public final void removePagCaptionItemAt(int index) {
        if (index >= 0 && index < pagCaptions.size()) {
            recordUndoWithMode(promptDelete, 30031);
            IPip removeItem = pagCaptions.remove(index);
            pipList.remove(removeItem);
            onDataChanged(30031, true);
        }
    }

    public ArrayList<SoundInfo> getTtsList() {
        return ttsList;
    }

    /**
     * Returns a new list holding the same word objects.
     */
    public ArrayList<WordInfoExt> getWordInfoList() {
        ArrayList<WordInfoExt> list = new ArrayList<>();
        for (WordInfoExt welement : words) {
            list.add(welement);
        }
        return list;
    }

    public void setPackingData(PackingData data) {
        packingData = data;
    }

    /**
     * rebuild decides whether an undo step is recorded; the returned pip comes from addEffectPip
     * and is null only for a null effect.
     */
    public IPip addExtEffectWithUndo(ExtEffectInfo effect, boolean rebuild) {
        if (effect != null) {
            if (rebuild)
                recordUndoWithMode(promptAdd, 6);
            extEffects.add(effect);
            IPip iPip = addEffectPip(effect);
            onDataChanged(6, true);// 预览更新
            return iPip;
        }
        return null;
    }

    /**
     * Removes from both lists without an undo step, notification or draft.
     */
    public void removeParticle(ParticleInfo info) {
        particles.remove(info);
        pipList.remove(info);
    }

    public FilterInfo getFilterAt(int index) {
        // Does no range check, unlike getWordAt; an index out of range throws
        // IndexOutOfBoundsException.
        return filters.get(index);
    }

    /**
     * Builds one timeline item per word, each given the preview size read once from the listener.
     * reset is passed to every TimeDataExtWord.
     */
    public ArrayList<TimeDataInfo> getWordTimeData(boolean reset) {
        ArrayList<TimeDataInfo> timeList = new ArrayList<>();
        int[] size = listener.getPreviewSize();
        int vWidth = size[0];
        int vHeight = size[1];
        for (int i = 0; i < words.size(); i++) {
            WordInfoExt wordInfoExt = words.get(i);
            TimeDataExtWord timeData = new TimeDataExtWord(context, wordInfoExt, i, reset);
            timeData.setWidthHeight(vWidth, vHeight);
            timeData.setListener(new TimeDataListener<WordInfoExt>() {
                @Override
                public void seekTo(int seekTime) {
                    // The caption's lite objects are removed and the editor refreshed before
                    // removeWordItemAt records the undo step and drops the word from the lists.
                    getWordAt(seekTime).getCaption().removeListLiteObject(false);
                    listener.getEditor().refresh();
                    removeWordItemAt(seekTime);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(WordInfoExt extra, boolean updateDuration) {
                    // updateDuration decides whether an undo step is recorded for the re-added
                    // word.
                    addWordInfoWithUndo(extra, updateDuration);
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            timeList.add(timeData);
        }
        return timeList;
    }

    /**
     * Touches only pagCaptions; setPips keeps pipList in step.
     */
    public void setPagCaptions(ArrayList captions) {
        pagCaptions.clear();
        if (captions == null || captions.isEmpty()) return;
        pagCaptions.addAll(captions);
    }

    /**
     * Appends to magnifiers and creates a global pip through addMagnifierPip, whose result is
     * returned; a null info returns null with no side effects.
     */
    public IPip addMagnifier(MagnifierEffectInfo info, boolean rebuild) {
        if (info != null) {
            if (rebuild)
                recordUndoWithMode(promptAdd, 20);
            magnifiers.add(info);

            IPip iPip = addMagnifierPip(info);
            onDataChanged(20, true);// 预览更新
            return iPip;
        }
        return null;
    }

    /**
     * Removes the first sticker with a matching id from stickers and the passed object from
     * pipList. It records no undo step and does not notify.
     */
    public void removeStickerInfo(StickerInfo info) {
        if (info != null) {
            for (int i = 0; i < stickers.size(); i++) {
                final StickerInfo item = stickers.get(i);
                if (item.getId() == info.getId()) {
                    stickers.remove(i);
                    pipList.remove(info);
                    break;
                }
            }
        }
    }

    public ArrayList<FilterInfo> getFilters() {
        return filters;
    }

    /**
     * Returns null for an index out of range.
     */
    public WordTemplateInfo getWordTemplateAt(int index) {
        if (index >= 0 && index < wordTemplates.size())
            return wordTemplates.get(index);
        return null;
    }

    /**
     * Touches only particles; setPips keeps pipList in step.
     */
    public final void setParticles(ArrayList particles) {
        this.particles.clear();
        if (particles == null || particles.isEmpty()) return;
        this.particles.addAll(particles);
    }

    /**
     * The mode is always set to 300. With record false there is no undo step, notification or
     * draft, which lets callers batch TTS items.
     */
    public void addTtsAudio(SoundInfo soundInfo, boolean record) {
        if (soundInfo != null) {
            if (record)
                recordUndoWithMode(promptAdd, 300);
            soundInfo.setMode(300);
            ttsList.add(soundInfo);
            if (record)
                onDataChanged(300, true);
        }
    }

    /**
     * Returns the removed sound effect, or null without recording anything when the index is out
     * of range.
     */
    public final SoundInfo removeSoundEffectItemAt(int index) {
        if (index >= 0 && index < soundEffects.size()) {
            recordUndoWithMode(promptDelete, 33);
            SoundInfo info = soundEffects.remove(index);
            onDataChanged(33, true);
            return info;
        }
        return null;
    }

    /**
     * Builds one timeline item per filter. Filters without a lookup config use the adjust colour
     * and type 35, and the rest use the filter colour and type 7; both branches install the same
     * listener behaviour.
     */
    public ArrayList<TimeDataInfo> getFilterTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            FilterInfo info = filters.get(i);
            TimeDataInfo<FilterInfo> timeData;
            if (info.getLookupConfig() == null) {
                timeData = new TimeDataFilter(context, info, EditValueUtils.adjustColor, info.getName(), info.getToningName(), i, 35);
                timeData.setListener(new TimeDataListener<FilterInfo>() {
                    @Override
                    public void seekTo(int seekTime) {
                        // removeFilterAt picks undo mode 7 or 35 from the filter's media param,
                        // and applyEditMode(7) then reloads the pips.
                        removeFilterAt(seekTime);
                        applyEditMode(7);
                    }

                    @Override
                    public VirtualVideoView getEditorView() {
                        return listener.getEditor();
                    }

                    @Override
                    public VirtualVideo getEditorVideo() {
                        return listener.getEditorVideo();
                    }

                    @Override
                    public void onDataChanged(FilterInfo extra, boolean updateDuration) {
                        addFilterWithUndo(extra, updateDuration);
                        listener.selectById(extra.getId());
                    }

                    @Override
                    public int getCurrentPosition() {
                        return listener.getCurrentPosition();
                    }
                });
            } else {
                timeData = new TimeDataFilter(context, info, EditValueUtils.filtersColor, info.getName(), info.getToningName(), i, 7);
                timeData.setListener(new TimeDataListener<FilterInfo>() {
                    @Override
                    public void seekTo(int seekTime) {
                        removeFilterAt(seekTime);
                        applyEditMode(7);
                    }

                    @Override
                    public VirtualVideoView getEditorView() {
                        return listener.getEditor();
                    }

                    @Override
                    public VirtualVideo getEditorVideo() {
                        return listener.getEditorVideo();
                    }

                    @Override
                    public void onDataChanged(FilterInfo extra, boolean updateDuration) {
                        addFilterWithUndo(extra, updateDuration);
                        listener.selectById(extra.getId());
                    }

                    @Override
                    public int getCurrentPosition() {
                        return listener.getCurrentPosition();
                    }
                });
            }
            list.add(timeData);
        }
        return list;
    }

    /**
     * Linear search by id in wordTemplates; returns -1 when nothing matches.
     */
    public int findWordTemplateIndex(int id) {
        for (int i = 0, size = wordTemplates.size(); i < size; i++) {
            if (wordTemplates.get(i).getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * Rebuilds pipList from list, skipping null entries; every non-null entry must be an IPip or
     * the cast throws.
     */
    public final void setPips(List list) {
        pipList.clear();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                IPip pip = (IPip) list.get(i);
                if (pip != null) {
                    pipList.add(pip);
                }
            }
        }

        // These locals collect pipList items per kind; several share names with the fields they
        // feed, and the set* calls below copy them into those fields.
        ArrayList<WordInfoExt> wordList = new ArrayList<>();
        ArrayList<StickerInfo> stickerList = new ArrayList<>();
        ArrayList<WordTemplateInfo> templateList = new ArrayList<>();
        ArrayList<GraffitiInfo> graffitis = new ArrayList<>();


        ArrayList<CollageInfo> covers = new ArrayList<>();//画中画

        ArrayList<MOInfo> mosaics = new ArrayList<>();// 马赛克
        ArrayList<WordCaptionInfoExt> captionList = new ArrayList<>();//字幕
        ArrayList<WordPagCaptionInfoExt> pagCaptionList = new ArrayList<>();
        ArrayList<DoodleInfo> doodles = new ArrayList<>();
        ArrayList<ParticleInfo> particles = new ArrayList<>();
        ArrayList<FilterInfo> filters = new ArrayList<>();
        ArrayList<ExtEffectInfo> effectlist = new ArrayList<>();
        ArrayList<MagnifierEffectInfo> magnifiers = new ArrayList<>();
        // Each item goes only to the first list whose instanceof test it passes, so the order of
        // the tests decides where an item belonging to several types lands. Items matching none of
        // them stay in pipList only.
        for (int i = 0; i < pipList.size(); i++) {
            IPip imp = pipList.get(i);
            if (imp instanceof MagnifierEffectInfo) {
                magnifiers.add((MagnifierEffectInfo) imp);
            } else if (imp instanceof WordInfoExt) {
                wordList.add((WordInfoExt) imp);
            } else if (imp instanceof WordCaptionInfoExt) {
                captionList.add((WordCaptionInfoExt) imp);
            } else if (imp instanceof WordPagCaptionInfoExt) {
                pagCaptionList.add((WordPagCaptionInfoExt) imp);
            } else if (imp instanceof StickerInfo) {
                stickerList.add((StickerInfo) imp);
            } else if (imp instanceof WordTemplateInfo) {
                templateList.add((WordTemplateInfo) imp);
            } else if (imp instanceof GraffitiInfo) {
                graffitis.add((GraffitiInfo) imp);
            } else if (imp instanceof CollageInfo) {
                covers.add((CollageInfo) imp);
            } else if (imp instanceof MOInfo) {
                mosaics.add((MOInfo) imp);
            } else if (imp instanceof DoodleInfo) {
                doodles.add((DoodleInfo) imp);
            } else if (imp instanceof ParticleInfo) {
                particles.add((ParticleInfo) imp);
            } else if (imp instanceof FilterInfo) {
                filters.add((FilterInfo) imp);
            } else if (imp instanceof ExtEffectInfo)
                effectlist.add((ExtEffectInfo) imp);
            else {
                Objects.toString(imp);
            }
        }
        // The kind setters replace their lists and leave pipList alone, since it already holds
        // every item. setCollages also starts thumbnail loading and notifies the listener.
        setCaptions(captionList);
        setPagCaptions(pagCaptionList);
        setWords(wordList);
        setWordTemplates(templateList);
        setStickers(stickerList);
        setGraffiti(graffitis);
        setCollages(covers);
        setDoodles(doodles);
        // setMosaics, not setMosaicsWithPips, because the mosaics are already in pipList.
        setMosaics(mosaics);
        setParticles(particles);
        setFilters(filters);
        setExtEffects(effectlist);
        setMagnifiers(magnifiers);

    }

    /**
     * Adds with a plain pipList.add, unlike addFilterEffect, which uses pipList.addFilter and
     * returns the resulting pip.
     */
    public void addFilter(FilterInfo filter) {
        if (filter != null) {
            filters.add(filter);
            pipList.add(filter);
        }
    }

    /**
     * Records a delete step under 31, then removes from both lists; out-of-range indexes are
     * ignored.
     */
    public final void removeStickerItemAt(int index) {
        if (index >= 0 && index < stickers.size()) {
            recordUndoWithMode(promptDelete, 31);
            IPip removeItem = stickers.remove(index);
            pipList.remove(removeItem);
            onDataChanged(31, true);
        }
    }

    /**
     * Returns null for an index out of range.
     */
    public GraffitiInfo getGraffitiAt(int index) {
        if (index >= 0 && index < graffitiList.size())
            return graffitiList.get(index);
        return null;
    }

    public ArrayList<WordTemplateInfo> getTemplates() {
        return wordTemplates;
    }

    /**
     * Stored only; loadFromShortVideoInfo sets it and getPreviousAspect reads it.
     */
    public void setPreviousAspect(float aspect) {
        previousAspect = aspect;
    }

    /**
     * An undo step is always recorded, as mode 35 when the filter has a media param and 7
     * otherwise. rebuild only decides whether the listener is notified; the draft is always saved
     * under 7.
     */
    public void addFilterWithUndo(FilterInfo info, boolean rebuild) {
        if (info != null) {
            if (info.getMediaParamImp() == null)
                recordUndoWithMode(promptAdd, 7);
            else
                recordUndoWithMode(promptAdd, 35);
            addFilter(info);
            onDataChanged(7, rebuild);
        }
    }

    /**
     * Returns true after removing the first sticker with a matching id, removing the passed object
     * from pipList and saving a draft under 31; returns false for null or no match. No undo step
     * is recorded.
     */
    public boolean removeSticker(StickerInfo sticker) {
        if (sticker == null) return false;
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo item = stickers.get(i);
            if (item.getId() == sticker.getId()) {
                stickers.remove(i);
                pipList.remove(sticker);
                onDataChanged(31, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the graffiti that start at or before duration and trims, in place, any that end
     * after it. With duration 8000, a graffiti from 6000 to 9000 is cut to end at 8000, one
     * starting at exactly 8000 is kept, and one starting at 8500 is left out.
     */
    public ArrayList<GraffitiInfo> getVisibleGraffiti() {
        ArrayList<GraffitiInfo> list = new ArrayList<>();
        for (GraffitiInfo e : graffitiList) {
            if (e.getStart() <= duration) {
                if (e.getEnd() > duration) {
                    e.setTimelineTo(duration);
                }
                list.add(e);
            }
        }
        return list;
    }

    public void setEndingMedia(MediaObject endingMedia) {
        this.endingMedia = endingMedia;
    }

    /**
     * Loads a saved project into this handler. setPips runs first so the per-kind lists are built
     * from the saved pips before the sounds and other values are set.
     */
    public void loadFromShortVideoInfo(ShortVideoInfoImp info) {
        setPackingData(info.getPackingData());
        setPips(info.getPipList());

        setThemeData(info.getThemeInfo());

        setPreviousAspect(info.getPreviousAsp());//上一个比例

        setBgColor(info.getBgColor());
        // 封面信息
        MediaCoverInfo coverInfo = info.getCoverInfo();
        // Without saved cover info the cover falls back to the cover caption, as an image cover at
        // time 0, and takes its photo path when that caption exists.
        if (coverInfo == null) {
            this.coverInfo.setCoverVideo(false, 0);
            this.coverInfo.setCover(info.getCoverCaption());
            if (info.getCoverCaption() != null)
                this.coverInfo.setPhotoPath(info.getCoverCaption().getPath());
        } else {
            this.coverInfo.setData(coverInfo);
        }
        // ending
        if (info.getEndingText() != null)
            endingText = info.getEndingText().copy();
        if (info.getWatermark() != null)
            watermark = info.getWatermark().copy();  //加载水印

        //加载音乐
        setMusicPitch(info.getMusicPitch());
        setVolume(info.getFactor());
        setMediaMute(info.isMediaMute());
        setVoiceType(info.getSoundEffectId());
        setMusicList(info.getMusicInfos());
        setSoundEffects(info.getSoundInfos());
        setTtsList(info.getFictitiousCvInfos());
        setAudioList(info.getAudioInfoList());
        proportion = info.getCurProportion();
        // The saved duration is stored in milliseconds, the unit the clipping getters compare
        // against.
        duration = Utils.floatToMillis(info.getDuration());
        setMediaMute(info.isMute());
    }

    /**
     * Like addFilterWithUndo, but the pip comes from pipList.addFilter and is returned. rebuild
     * only controls the notification, since an undo step is always recorded.
     */
    public IPip addFilterEffect(FilterInfo filter, boolean rebuild) {
        if (filter != null) {
            if (filter.getMediaParamImp() == null)
                recordUndoWithMode(promptAdd, 7);
            else
                recordUndoWithMode(promptAdd, 35);
            IPip add = pipList.addFilter(filter);
            filters.add(filter);

            onDataChanged(7, rebuild);
            return add;
        }
        return null;
    }

    /**
     * Removes each word's lite objects and pipList entry while iterating words; words itself is
     * cleared only after the loop, so the iterator never sees it change. No undo step or draft.
     */
    public void clearWords() {
        Iterator<WordInfoExt> iterator = words.iterator();
        while (iterator.hasNext()) {
            WordInfoExt wordInfoExt = iterator.next();
            wordInfoExt.getCaption().removeListLiteObject(false);
            pipList.remove(wordInfoExt);
        }
        words.clear();
    }

    /**
     * Returns graffiti items first, then doodle items, each numbered by its index within its own
     * list.
     */
    public ArrayList<TimeDataInfo> getGraffitiAndDoodleTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < graffitiList.size(); i++) {
            final GraffitiInfo timeDataExt = graffitiList.get(i);
            // The bitmap is decoded from the file on the calling thread, once per graffiti.
            // BitmapFactory.decodeFile returns null when the file can't be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(timeDataExt.getPath());
            final TimeDataInfo<GraffitiInfo> timeData = new TimeDataGraffiti(context, timeDataExt, bitmap, i);
            timeData.setListener(new TimeDataListener<GraffitiInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    GraffitiInfo info = getGraffitiAt(seekTime);
                    // The graffiti's lite object is taken out of the video and the editor
                    // refreshed before removeGraffitiAt records undo and updates the lists.
                    listener.getEditorVideo().deleteSubtitleObject(info.getLiteObject());
                    listener.getEditor().refresh();
                    removeGraffitiAt(seekTime);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(GraffitiInfo extra, boolean updateDuration) {
                    // updateDuration decides whether an undo step is recorded for the re-added
                    // graffiti.
                    addGraffiti(extra, updateDuration);
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });

            list.add(timeData);
        }

        for (int i = 0; i < doodles.size(); i++) {
            final DoodleInfo timeDataExt = doodles.get(i);
            TimeDataDoodle timeData = createDoodleTimeData(timeDataExt, i);
            // Doodle icons load on a pool thread through loadIcon, unlike the graffiti bitmaps
            // decoded above.
            loadIcon(timeDataExt.getIcon(), timeData);
            list.add(timeData);
        }
        return list;
    }

    public boolean isMute() {
        return mute;
    }

    public void setEditMode(int editMode) {
        // A request for mode 4 leaves editMode as it was.
        if (editMode != 4)
            this.editMode = editMode;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * The item index the text handler reports as chosen; 0 after a new recognised list is added.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * rebuild only decides whether an undo step is recorded; listeners and the draft are always
     * updated under 12.
     */
    public void addGraffiti(GraffitiInfo info, boolean rebuild) {
        if (info == null) return;
        if (rebuild)
            recordUndoWithMode(promptAdd, 12);
        graffitiList.add(info);
        pipList.add(info);
        onDataChanged(12, true);
    }

    /**
     * Removes a word, caption or PAG caption from its own list and from pipList by id. Returns its
     * former index in that list, or -1 when there is no match or info is of another type. It
     * records no undo step and does not notify.
     */
    public int removeWordExt(WordBaseExt info) {
        int index = -1;
        if (info instanceof WordInfoExt) {
            for (int i = 0, size = words.size(); i < size; i++) {
                if (words.get(i).getId() == info.getId()) {
                    index = i;
                    IPip remove = words.remove(i);
                    pipList.remove(remove);
                    // Breaking at once keeps the cached size from driving the loop past the end of
                    // the shortened list.
                    break;
                }
            }
        } else if (info instanceof WordCaptionInfoExt) {
            for (int i = 0, size = captions.size(); i < size; i++) {
                if (captions.get(i).getId() == info.getId()) {
                    index = i;
                    IPip remove = captions.remove(i);
                    pipList.remove(remove);
                    break;
                }
            }
        } else if (info instanceof WordPagCaptionInfoExt) {
            for (int i = 0, size = pagCaptions.size(); i < size; i++) {
                if (pagCaptions.get(i).getId() == info.getId()) {
                    index = i;
                    IPip remove = pagCaptions.remove(i);
                    pipList.remove(remove);
                    break;
                }
            }
        }
        return index;
    }


    /**
     * 获取对应的 放大镜
     */
    public IPip findPrevMagnifier(IPip pip) {

        // Only magnifiers are searched; any other pip returns null.
        if (pip instanceof MagnifierEffectInfo) {

            List<IPip> filterList = new ArrayList<>();

            // Keeps the magnifiers that start at or before pip.
            for (MagnifierEffectInfo at : magnifiers) {
                if (at.getStart() > pip.getStart())
                    continue;
                else if (at.getStart() <= pip.getStart())
                    filterList.add(at);
            }
            if (filterList.isEmpty()) return null;

            // Start differences are compared as ints. Magnifiers with equal starts
            // keep their list order, since Collections.sort is stable.
            Collections.sort(filterList, (l, r) -> (l.getStart() - r.getStart()));

            // Index of the item before pip in start order. With starts 0, 2000 and 5000 and pip at
            // 5000, the list has 3 entries, pip sits at 2, and the result is the one at 2000. With
            // pip at 0 the index is -1, giving null. A pip not in the list gives -2, also null.
            int index = filterList.indexOf(pip) - 1;
            return (index < 0 || index >= filterList.size() - 1) ? null : filterList.get(index);
        }
        return null;
    }

    /**
     * Modes 1, 4 and 5 count as seek modes; isNormalMode is the reverse.
     */
    public boolean isSeekMode() {
        return editMode == 1
                || editMode == 4
                || editMode == 5;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    /**
     * Adds to both lists with no undo step or notification.
     */
    public void addMosaic(MOInfo info) {
        mosaics.add(info);
        pipList.add(info);
    }

    /**
     * Records a delete step under 3002, then removes from both lists; out-of-range indexes are
     * ignored.
     */
    public final void removeWordItemAt(int index) {
        if (index >= 0 && index < words.size()) {
            recordUndoWithMode(promptDelete, 3002);
            IPip removeItem = words.remove(index);
            pipList.remove(removeItem);
            onDataChanged(3002, true);
        }
    }

    /**
     * Returns null for an index out of range.
     */
    public MOInfo getMosaicAt(int index) {
        if (index >= 0 && index < mosaics.size())
            return mosaics.get(index);
        return null;
    }

    public boolean isMediaMute() {
        return mediaMute;
    }

    /**
     * Unlike setMusicList and setAudioList, this starts no waveform loading.
     */
    public final void setSoundEffects(ArrayList songList) {
        soundEffects.clear();
        if (songList == null || songList.size() <= 0)
            return;
        soundEffects.addAll(songList);
    }

    /**
     * The undo and draft mode is the mosaic's own type; rebuild only decides whether an undo step
     * is recorded.
     */
    public void addMosaicWithUndo(MOInfo info, boolean rebuild) {
        if (info == null) return;
        if (rebuild)
            recordUndoWithMode(promptAdd, info.getType());
        addMosaic(info);
        onDataChanged(info.getType(), true);
    }

    /**
     * Searches captions only, returning the first caption whose nTranslateSourceId matches, or
     * null.
     */
    public WordBaseExt findWordBaseByTranslateSource(int sourceid) {
        for (int i = 0, size = captions.size(); i < size; i++) {
            WordBaseExt c = captions.get(i);
            if (c.nTranslateSourceId == sourceid)
                return c;
        }
        return null;
    }

    public MagnifierEffectInfo getMagnifierAt(int index) {
        // Does no range check; an index out of range throws IndexOutOfBoundsException.
        return magnifiers.get(index);
    }

    /**
     * True when any of the four sound lists has an item.
     */
    public boolean hasAudio() {
        return musicList.size() > 0 ||
                soundEffects.size() > 0 ||
                audioList.size() > 0 ||
                ttsList.size() > 0;
    }


    /**
     * Touches only stickers; setPips keeps pipList in step.
     */
    public void setStickers(List stickers) {
        this.stickers.clear();
        if (stickers == null || stickers.isEmpty()) return;
        this.stickers.addAll(stickers);
    }

    /**
     * Sets mode 32 and starts waveform loading, with no undo step or notification.
     */
    public void addMusic(SoundInfo info) {
        if (info == null) return;
        info.setMode(32);
        musicList.add(info);
        loadWavePoints(info);
    }

    public void refreshCurrentMode(final int seekTime) {
        // Refreshes according to displayMode, which refreshAndSeek passes through applyEditMode.
        refreshAndSeek(displayMode, seekTime);
    }

    public ArrayList<MagnifierEffectInfo> getMagnifiers() {
        return magnifiers;
    }

    public boolean hasEditableMusic() {
        // True only outside the seek modes and when there is at least one music item.
        return isNormalMode() && !getMusicList().isEmpty();
    }


    /**
     * Shifts by the change since the last call, not by time itself. Starting from 0, a call with
     * 3000 shifts by 3000 and a later call with 1000 shifts by -2000, so items end 1000 from where
     * they began. Only stickers, audioList and soundEffects move; music and TTS stay put.
     */
    public final void shiftAudioTimeline(int time) {
        int offset = time - timelineOffset;//当前时间轴的ms
        for (int i = 0, size = stickers.size(); i < size; i++) {
            StickerInfo sticker = stickers.get(i);
            sticker.offTimeLine(offset);
        }
        for (SoundInfo e : audioList)
            e.offset(offset);
        for (SoundInfo e : soundEffects)
            e.offset(offset);
        // Stored so the next call can work out its delta.
        timelineOffset = time;
    }

    /**
     * rebuild only decides whether an undo step is recorded; the mode is set to 32, waveform
     * loading starts, and listeners and the draft are always updated.
     */
    public void addMusicWithUndo(SoundInfo info, boolean rebuild) {
        if (info == null) return;
        if (rebuild)
            recordUndoWithMode(promptAdd, 32);
        info.setMode(32);
        musicList.add(info);
        loadWavePoints(info);
        onDataChanged(32, true);
    }

    /**
     * Applies the edit mode, then acts on applyEditMode's result: 1 enables playback and seeks, 2
     * disables playback and seeks 50 ms after seekTime, and anything else only refreshes. For
     * example, refreshAndSeek(4, 1200) pauses and seeks to 1250.
     */
    public void refreshAndSeek(int mode, int seekTime) {
        mode = applyEditMode(mode);
        if (mode == 1) {
            listener.setPlaybackEnabled(true);
            listener.onSeekTo(seekTime, true);
        } else if (mode == 2) {
            listener.setPlaybackEnabled(false);
            listener.onSeekTo(seekTime + 50, true);
        } else {
            listener.getEditor().refresh();
        }
    }


    public ArrayList<MOInfo> getMosaics() {
        return mosaics;
    }

    /**
     * Returns the video objects of the mosaics that start before duration, trimming in place any
     * mosaic that ends after it.
     */
    public ArrayList getMosaicObjects() {
        ArrayList list = new ArrayList<>();
        for (MOInfo imp : mosaics) {
            if (imp.getStart() >= duration) continue;
            if (imp.getEnd() > duration) {
                imp.setEnd(duration);
            }
            list.add(imp.getObject());
        }
        return list;
    }

    public boolean isNormalMode() {
        return !isSeekMode();
    }

    public void setThemeData(ThemeData themeData) {
        this.themeData = themeData;
    }

    /**
     * Callbacks into the editing screen: scene list access, seeking and playback, the editor video
     * and view, selection, edit state and refresh events. The handler calls them without null
     * checks except where noted.
     */
    public interface OnChangeDataListener {
        void setSceneList(ArrayList scenes);

        void setProportion(float proportion);

        boolean isEditable();

        void onSeekTo(int seekTime, boolean record);

        void setPlaybackEnabled(boolean play);

        void notifyChanged(boolean updateDuration);

        void selectById(int id);

        VirtualVideo getEditorVideo();

        VirtualVideoView getEditor();

        List getSceneList();

        int getCurrentPosition();

        int[] getPreviewSize();

        /**
         * applyStep calls this once with editable true before restoring a step, and again
         * afterwards with the refresh code and false.
         */
        void setEditState(int mode, boolean editable);

        void updateTimeData(TimeDataInfo timeData, int fromSeek);

        /**
         * Called from the thumbnail loader's callback once collage thumbnails are ready.
         */
        void onCollageThumbsReady();

        void refreshCover();
    }


    public void applyEffects(int m, int n, int offset) {
        // Moves pips only, with the second range and type fixed at 0.
        applyTimeline(m, n, offset, 0, 0, 0);
    }

    /**
     * Builds every kind of timeline item in a fixed order: non-type-1 stickers, words, captions,
     * PAG captions, filters, effects with type-1 stickers, particles, magnifiers, collages,
     * mosaics, sounds, then graffiti and doodles.
     */
    public ArrayList<TimeDataInfo> getAllTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        list.addAll(getStickerTimeDataList());
        list.addAll(getWordTimeData(false));
        list.addAll(getCaptionTimeData(false));
        list.addAll(getPagCaptionTimeData(false));
        list.addAll(getFilterTimeData());
        list.addAll(getExtEffectTimeData(false));
        list.addAll(getParticleTimeData());
        list.addAll(getMagnifierTimeData());
        list.addAll(getCollageTimeData());
        list.addAll(getMosaicTimeData());
        list.addAll(getAudioTimeData(false));
        list.addAll(getGraffitiAndDoodleTimeData());
        return list;

    }

    /**
     * @param mode
     * @return 0：只刷新；1：播放并定位；2：暂停并定位（见 refreshAndSeek）
     */
    public int applyEditMode(int mode) {
        // Both are read before the switch, so the listener must be set even for mode 1.
        VirtualVideo editorVideo = listener.getEditorVideo();
        VirtualVideoView editor = listener.getEditor();
        if (mode == 1) {
            return 1;
        }
        // Overlay modes reload every pip in pipList into the video and return 0; audio-like modes
        // 300 and 4 return 2; mode 1 and any mode not listed return 1.
        switch (mode) {
            case 3:
            case 31:
            case 3001:
            case 3002: {
                EditDataHelper.reloadPips(context, editorVideo, editor, pipList, listener);
                return 0;
            }
            case 30:
                return 0;
            case 300:
            case 4:
                return 2;
            case 5: {
                EditDataHelper.reloadPips(context, editorVideo, editor, pipList, listener);
                return 0;
            }
            case 12:
            case 122: {
                EditDataHelper.reloadPips(context, editorVideo, editor, pipList, listener);
                return 0;
            }
            case 16: {
                EditDataHelper.reloadPips(context, editorVideo, editor, pipList, listener);
                return 0;
            }
            case 9:
            case 999:
            case 9999: {
                // Rebinds each mosaic object to the current video and leaves caption edit mode. An
                // InvalidArgumentException is printed and the loop goes on to the next mosaic.
                for (MOInfo info : getMosaics()) {
                    try {
                        info.getObject().setVirtualVideo(editorVideo, editor);
                        info.getObject().quitEditCaptionMode(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
            case 6:
            case 7:
            case 20: {
                EditDataHelper.reloadPips(context, editorVideo, editor, pipList, listener);
                return 0;
            }
            case 13:
                return 0;
            case 10: {
                if (watermark != null) {
                    // The watermark is stretched over the whole project, from 0 to duration
                    // converted to seconds, before it is inserted.
                    watermark.fixMediaLine(0, Utils.intMillisToSeconds(duration));
                    DataManager.insertWatermark(listener.getEditorVideo(), watermark);
                }
                return 0;
            }
            case 60: {
                // Pushes the stored volume to the video's original mix factor.
                editorVideo.setOriginalMixFactor(volume);
                return 0;
            }
        }
        return 1;
    }

    /**
     * Picks the undo prompt from the change: delete when a watermark is removed, adjust when one
     * is replaced or when null replaces null, and add when one is set for the first time. Only a
     * draft is saved under 10; the listener isn't notified, and the video is updated only when
     * applyEditMode(10) runs.
     */
    public void setWatermark(CollageInfo info, boolean rebuild) {
        String prompt = null;
        if (rebuild) {
            if (watermark != null) {
                if (info == null) {
                    prompt = promptDelete;
                } else {
                    prompt = promptAdjust;
                }
            } else {
                if (info != null)
                    prompt = promptAdd;
                else prompt = promptAdjust;
            }
            recordUndoWithMode(prompt, 10);
        }

        watermark = info;
        saveDraft(10);
    }

    /**
     * Adds to both lists with no undo step or notification.
     */
    public void addParticle(ParticleInfo info) {
        particles.add(info);
        pipList.add(info);
    }

    public float getProportion() {
        return proportion;
    }

    /**
     * Builds one timeline item per mosaic, each labelled with its name, or the mosaic menu string
     * when the name is empty, followed by its 1-based position. A mosaic named "Blur" at index 0
     * gets "Blur1".
     */
    public ArrayList<TimeDataInfo> getMosaicTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mosaics.size(); i++) {
            final MOInfo timeDataExt = mosaics.get(i);
            TimeDataInfo<MOInfo> timeData = new TimeDataMOInfo(context, timeDataExt,
                    (TextUtils.isEmpty(timeDataExt.getName()) ? context.getString(R.string.edit_menu_mosaic) : timeDataExt.getName()) + (i + 1), i, timeDataExt.getType());
            timeData.setListener(new TimeDataListener<MOInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    removeMosaicAt(seekTime);
                    listener.getEditor().refresh();
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(MOInfo extra, boolean updateDuration) {
                    addMosaicWithUndo(extra, updateDuration);
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });

            list.add(timeData);
        }
        return list;
    }

    public void applyTimeline(int m, int n, int offset, int a, int b, int type) {
        // Only pipList items are moved; the sound lists are not touched here.
        EditDataHelper.updateTimeline(m, n, offset, a, b, type, pipList);
    }

    /**
     * Fills in a sound's waveform on a pool thread. It returns at once when e is null or already
     * has points, so repeated calls do no extra work.
     */
    public final void loadWavePoints(final SoundInfo e) {
        if (e == null) return;
        if (e.getWavePoints() != null && e.getWavePoints().size() > 0) return;

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                ArrayList<Float> list = new ArrayList<>();
                Music music = e.getMusic();
                if (music == null) return;
                // One point per 0.05 of the music's intrinsic duration, starting at 0; a duration
                // of 12.3 gives 246 points.
                int count = (int) (music.getIntrinsicDuration() / 0.05F);
                float baseMax = 0;
                AudioWavePointInfo wavePointInfo = VirtualAudio.getWavePointInfo(e.getPath(), 0f, 0.05F, count);
                if (wavePointInfo == null) {
                    return;
                }
                List<AudioWavePointInfo.AudioWavePoint> wavePoints = wavePointInfo.getWavePoints();
                for (int i = 0; i < wavePoints.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint point = wavePoints.get(i);
                    // Each point is the mean of the left and right channel maxima, and the loudest
                    // such mean is kept for scaling.
                    float f = (point.getLeftCHMaximum() + point.getRightCHMaximum()) / 2.0F;
                    list.add(f);
                    baseMax = Math.max(baseMax, f);
                }
                // Scales so the loudest point becomes three quarters of 40dp in pixels, after
                // cubing every value so quiet parts shrink. With baseMax 0.8 and 40dp = 120 px, v
                // is 90 / 0.512 ≈ 175.8. A point at 0.8 then gives 90 px and one at 0.4 gives
                // about 11.3 px.
                float v = (float) (CoreUtils.dip2px(context, 40.0F) * 3.0F / 4.0F / Math.pow(baseMax, 3.0));
                for (int i = 0, size = list.size(); i < size; i++) {
                    list.set(i, (float) (Math.pow(list.get(i), 3) * v));
                }
                e.setWavePoints(list);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Tells the listener to redraw without a duration update, since only the waveform
                // changed; the check allows for the handler having been cleared meanwhile.
                if (listener != null)
                    listener.notifyChanged(false);
            }
        });
    }

    /**
     * Every element must be a ParticleInfo. rebuild only decides whether an undo step is recorded;
     * listeners and the draft are always updated under 16.
     */
    public void addParticles(List pars, boolean rebuild) {
        if (pars == null || pars.isEmpty()) return;
        if (rebuild)
            recordUndoWithMode(promptAdd, 16);
        for (Object item : pars) {
            ParticleInfo info = (ParticleInfo) item;
            particles.add(info);
            pipList.add(info);
        }
        onDataChanged(16, true);
    }

    public ArrayList<SoundInfo> getAudioList() {
        return audioList;
    }

    public ArrayList<SoundInfo> getMusicList() {
        return musicList;
    }

    public void setListenerDirty(boolean b) {
        // Passes b straight through as notifyChanged's updateDuration flag.
        listener.notifyChanged(b);
    }

    public void setWords(ArrayList list) {
        words.clear();
        if (list == null || list.isEmpty()) return;
        words.addAll(list);
    }

    /**
     * Adds to pipList alone; copyHandler builds its copy this way, so the copy's kind lists stay
     * empty until setPips runs on it.
     */
    public final void addPipInternal(IPip p) {
        pipList.add(p);
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Skips sound items whose Music object is null.
     */
    public ArrayList<Music> getMusicObjects() {
        ArrayList<Music> list = new ArrayList<>();
        for (SoundInfo info : musicList) {
            Music m = info.getMusic();
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    public void checkpointUndo() {
        // Drops the newest undo entry; removeLastAudio calls this.
        if (undoHandler != null)
            undoHandler.removeLastUndo();
    }

    public void setWordTemplates(ArrayList list) {
        wordTemplates.clear();
        if (list == null || list.isEmpty()) return;
        wordTemplates.addAll(list);
    }

    /**
     * Sets mode 33 and appends; unlike the music and audio adds it starts no waveform loading.
     * rebuild only decides whether an undo step is recorded.
     */
    public void addSoundEffect(SoundInfo info, boolean rebuild) {
        if (info == null) return;
        if (rebuild)
            recordUndoWithMode(promptAdd, 33);
        info.setMode(33);
        soundEffects.add(info);

        onDataChanged(33, true);
    }

    public void loadIcon(final String icon, final TimeDataInfo info) {
        if (info == null) return;
        // Runs the Glide load on a pool thread, which delivers the bitmap to info and uses the
        // listener.
        ThreadPoolUtils.executeEx(() -> {
            GlideUtils.loadBitmap(context, icon, info, listener);
        });
    }

    public float getMusicPitch() {
        return musicPitch;
    }

    public void recordAdjustUndo(int mode) {
        // Records an adjust step in the given mode with the adjust prompt.
        recordUndoWithMode(promptAdjust, mode);
    }

    /**
     * Swaps in info for the graffiti with the same id, at the same position in both graffitiList
     * and pipList, then notifies. No undo step is recorded, and only the first match is replaced.
     */
    public void replaceGraffiti(GraffitiInfo info) {
        if (info == null)
            return;
        for (int i = 0; i < graffitiList.size(); i++) {
            GraffitiInfo item = graffitiList.get(i);
            if (info.getId() == item.getId()) {
                graffitiList.set(i, info);
                pipList.set(pipList.getIndexById(info.getId()), info);
                listener.notifyChanged(true);
                break;
            }
        }
    }

    /**
     * Returns the new sticker's index in stickers; adds to pipList but records nothing and does
     * not notify.
     */
    public int addSticker(StickerInfo info) {
        stickers.add(info);
        pipList.add(info);
        return stickers.size() - 1;
    }

    /**
     * Linear search by id in captions; returns -1 when nothing matches.
     */
    public int findCaptionIndexById(int id) {
        for (int i = 0, size = captions.size(); i < size; i++) {
            if (captions.get(i).getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * Builds timeline items for music, sound effects, audio and TTS in that order. Each item is
     * tagged 32, 33, 34 or 300, the same modes those lists' SoundInfos carry.
     */
    public final ArrayList<TimeDataInfo> getAudioTimeData(boolean reset) {
        ArrayList<TimeDataInfo> list = new ArrayList<>();

        for (int i = 0; i < musicList.size(); i++) {
            final SoundInfo timeDataExt = musicList.get(i);
            TimeDataInfo<SoundInfo> timeData = new TimeDataAudio(context, timeDataExt, 32, i, reset);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    removeMusicAt(seekTime);
                    // Deleting a sound also stops playback.
                    listener.setPlaybackEnabled(false);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(SoundInfo extra, boolean updateDuration) {
                    addMusicWithUndo(extra, updateDuration);
                    // Mode 4 makes applyEditMode return 2, so the preview pauses and seeks 50 ms
                    // past the current position.
                    refreshAndSeek(4, listener.getCurrentPosition());
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        for (int i = 0; i < soundEffects.size(); i++) {
            final SoundInfo timeDataExt = soundEffects.get(i);
            TimeDataInfo<SoundInfo> timeData = new TimeDataAudio(context, timeDataExt, 33, i, reset);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    removeSoundEffectItemAt(seekTime);
                    listener.setPlaybackEnabled(false);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(SoundInfo extra, boolean updateDuration) {
                    addSoundEffect(extra, updateDuration);
                    refreshAndSeek(4, listener.getCurrentPosition());
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        for (int i = 0; i < audioList.size(); i++) {
            final SoundInfo timeDataExt = audioList.get(i);
            TimeDataInfo<SoundInfo> timeData = new TimeDataAudio(context, timeDataExt, 34, i, reset);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    removeAudioItemAt(seekTime);
                    listener.setPlaybackEnabled(false);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(SoundInfo extra, boolean updateDuration) {
                    addAudioItem(extra, updateDuration);
                    refreshAndSeek(4, listener.getCurrentPosition());
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        for (int i = 0; i < ttsList.size(); i++) {
            final SoundInfo timeDataExt = ttsList.get(i);
            TimeDataInfo<SoundInfo> timeData = new TimeDataAudio(context, timeDataExt, 300, i, reset);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    // The position is read before removal so that refreshAndSeek returns to where
                    // the user was.
                    final int time = listener.getCurrentPosition();
                    removeTtsItemAt(seekTime);
                    refreshAndSeek(300, time);
                    listener.setPlaybackEnabled(false);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(SoundInfo extra, boolean updateDuration) {
                    addTtsAudio(extra, updateDuration);
                    refreshAndSeek(300, listener.getCurrentPosition());
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        return list;
    }

    /**
     * Returns without saving when there is no undo handler, so handlers made by copyHandler never
     * write drafts.
     */
    public void saveDraft(int opt) {
        if (undoHandler == null) {
            return;
        }
        {
            DraftManager.getInstance().onSaveDraft(opt);
        }
    }

    /**
     * Swaps in info for the first mosaic with the same id in mosaics only, leaving pipList alone.
     * The listener is notified even when info is null or no id matches.
     */
    public void replaceMosaic(MOInfo info) {
        if (info != null) {
            for (int i = 0; i < mosaics.size(); i++) {
                MOInfo item = mosaics.get(i);
                if (info.getId() == item.getId()) {
                    mosaics.set(i, info);
                    break;
                }
            }
        }
        listener.notifyChanged(true);
    }

    /**
     * Swaps state in the same way as applyStep but shows no prompt, changes no edit state and
     * pushes nothing into the live video. For each mode it captures the current state in the
     * stored step's layout, restores the stored snapshot, and returns the captured state under the
     * same mode and name. It returns null when step or the listener is null.
     */
    @Override
    public UndoInfo transformStep(UndoInfo step) {

        if (step == null || listener == null) {
            return null;
        }
        step.toString();

        ArrayList list = new ArrayList();
        int mode = step.getMode();
        switch (mode) {
            // Layout as built by recordUndoWithMode for 18: proportion, scenes, sound effects,
            // music, pips, theme, watermark.
            case 18: {
                list.add(proportion);
                list.add(copySceneList());
                list.add(copySoundEffects());
                list.add(copyAudio());
                list.add(copyPips());

                if (themeData == null) {
                    list.add(null);
                } else
                    list.add(themeData.copy());

                list.add(copyWatermark());

                ArrayList snapshot = step.getList();

                Float revProportion = (Float) snapshot.get(0);
                ArrayList<Scene> revSceneList = (ArrayList<Scene>) snapshot.get(1);
                ArrayList<SoundInfo> revSoundEffectList = (ArrayList<SoundInfo>) snapshot.get(2);
                ArrayList<SoundInfo> revMusicList = (ArrayList<SoundInfo>) snapshot.get(3);
                ArrayList<IPip> revPipList = (ArrayList<IPip>) snapshot.get(4);
                ThemeData revThemeData = (ThemeData) snapshot.get(5);
                CollageInfo revWatermark = (CollageInfo) snapshot.get(6);

                // A stored proportion of 0 or less is not passed on, so the current proportion
                // stays.
                if (revProportion > 0)
                    listener.setProportion(revProportion);
                listener.setSceneList(revSceneList);
                this.setSoundEffects(revSoundEffectList);
                setMusicList(revMusicList);
                setPips(revPipList);
                themeData = revThemeData;
                watermark = revWatermark;
                break;
            }
            case 38:
            case 39: {
                list.add(copySceneList());
                list.add(copyPips());
                ArrayList snapshot = step.getList();

                ArrayList<Scene> sceneList = (ArrayList<Scene>) snapshot.get(0);
                ArrayList<IPip> pip = (ArrayList<IPip>) snapshot.get(1);
                listener.setSceneList(sceneList);
                setPips(pip);
                break;
            }
            case 37: {
                list.add(copySceneList());
                ArrayList<Scene> arrayList = (ArrayList<Scene>) step.getList().get(0);
                listener.setSceneList(arrayList);
                break;
            }
            case 36: {
                list.add(copySceneList());
                list.add(copyPips());
                ArrayList snapshot = step.getList();

                ArrayList<Scene> sceneList = (ArrayList<Scene>) snapshot.get(0);
                ArrayList<IPip> pip = (ArrayList<IPip>) snapshot.get(1);
                listener.setSceneList(sceneList);
                setPips(pip);
                break;
            }
            // The inverse captures only scene copies, and the stored list is passed to
            // setSceneList unsplit.
            case 1: {
                list.addAll(copySceneList());
                listener.setSceneList(step.getList());
                break;
            }
            case 30: {
                break;
            }
            case 3001:
            case 3002:
            case 31:
            case 3:
            case 21: {
                list.add(copyPips());
                setPips(step.getList());
                break;
            }
            case 32: {
                list.addAll(copyAudio());
                setMusicList(step.getList());
                break;
            }
            case 33: {
                list.addAll(copySoundEffects());
                setSoundEffects(step.getList());
                break;
            }
            case 300: {
                list.addAll(copyTtsAudio());
                list.add(copyPips());
                ArrayList listInfo = step.getList();
                // The last element is the pip snapshot that recordUndoWithMode appends after the
                // TTS copies. It is removed from the stored list here, and the remaining elements
                // are the TTS items.
                PipSortList objects = (PipSortList) listInfo.remove(listInfo.size() - 1);
                setTtsList(listInfo);
                setPips(objects);
                break;
            }
            case 34: {
                list.addAll(copyAudioList());
                setAudioList(step.getList());
                break;
            }
            case 5:
            case 12:
            case 122:
            case 16: {
                list.add(copyPips());
                setPips(step.getList());
                break;
            }
            case 9:
            case 999:
            case 9999: {
                list.addAll(copyMosaicList());
                // The current mosaics are taken out of pipList first, because setMosaicsWithPips
                // adds the restored ones without clearing pipList.
                for (MOInfo mosaic : mosaics) {
                    pipList.remove(mosaic);
                }
                setMosaicsWithPips(step.getList());
                break;
            }
            case 6:
            case 20:
            case 35:
            case 7: {
                list.add(copyPips());
                setPips(step.getList());
                break;
            }
            case 13: {
                list.addAll(copyCover());
                ArrayList arr = step.getList();
                if (!(arr == null || arr.isEmpty()))
                    coverInfo.setData((MediaCoverInfo) arr.get(0));
                break;
            }
            case 14: {
                list.add(copyEndingMedia());
                list.add(copyMosaicList());
                list.add(copySoundEffects());
                list.add(copyAudioList());
                list.add(copyAudio());
                list.add(copyPips());
                ArrayList revList = step.getList();
                // A snapshot with fewer than six parts restores nothing, although the current
                // state has already been captured for the inverse.
                if (revList.size() >= 6) {
                    ArrayList<MediaObject> revEndingMedia = (ArrayList<MediaObject>) revList.get(0);// ending
                    ArrayList<MOInfo> revMosaicList = (ArrayList<MOInfo>) revList.get(1);
                    ArrayList<SoundInfo> revSoundEffectList = (ArrayList<SoundInfo>) revList.get(2);
                    ArrayList<SoundInfo> revAudioList = (ArrayList<SoundInfo>) revList.get(3);
                    ArrayList<SoundInfo> revMusicList = (ArrayList<SoundInfo>) revList.get(4);
                    ArrayList<IPip> revPipList = (ArrayList<IPip>) revList.get(5);
                    setMosaicsWithPips(revMosaicList);
                    setSoundEffects(revSoundEffectList);
                    setAudioList(revAudioList);
                    setMusicList(revMusicList);
                    setPips(revPipList);
                    List sceneList = listener.getSceneList();
                    // When an ending is active it is the last scene, so it is dropped before the
                    // restored ending, if any, is appended. Scenes [A, B, End] with no stored
                    // ending become [A, B].
                    if (endingMedia != null)
                        sceneList.remove(sceneList.size() - 1);
                    if (revEndingMedia == null || revEndingMedia.isEmpty()) {
                        endingMedia = null;
                    } else {
                        endingMedia = revEndingMedia.get(0);
                        sceneList.add(VirtualVideo.createScene().addMedia(endingMedia));
                    }
                    listener.setSceneList(new ArrayList<>(sceneList));
                }
                break;
            }
            case 15: {
                list.addAll(copyEndingText());
                ArrayList arr = step.getList();
                // Only the input text is restored, into the existing endingText object; an empty
                // snapshot sets it to null.
                if (!arr.isEmpty()) {
                    WordInfo revText = (WordInfo) arr.get(0);
                    endingText.setInputText(revText.getInputText());
                } else endingText.setInputText(null);
                break;
            }
            case 10: {
                list.add(copyWatermark());
                ArrayList arr = step.getList();
                if (!(arr == null || arr.isEmpty())) {
                    watermark = (CollageInfo) arr.get(0);
                } else {
                    watermark = null;
                }
                break;
            }
            case 60: {
                ArrayList arrayList = new ArrayList();
                arrayList.add(volume);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (!(arrayListStep == null || arrayListStep.isEmpty())) {
                    // An empty snapshot resets volume to 100, the field's initial value.
                    volume = (int) arrayListStep.get(0);
                } else {
                    volume = 100;
                }
                break;
            }
            case 2: {
                ArrayList arrayList = new ArrayList();
                arrayList.add(proportion);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (!(arrayListStep == null || arrayListStep.isEmpty())) {
                    listener.setProportion((float) arrayListStep.get(0));
                } else {
                    listener.setProportion(0.0f);
                }
                break;
            }
            case 61: {
                ArrayList arrayList = new ArrayList();
                arrayList.add(musicPitch);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (!(arrayListStep == null || arrayListStep.isEmpty())) {
                    musicPitch = (float) arrayListStep.get(0);
                } else {
                    musicPitch = 0.5f;
                }
                break;
            }
            case 62: {
                ArrayList arrayList = new ArrayList();
                arrayList.add(voiceType);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (!(arrayListStep == null || arrayListStep.isEmpty())) {
                    voiceType = (int) arrayListStep.get(0);
                } else {
                    voiceType = 0;
                }
                break;
            }
            // Modes not listed leave the state alone and return a step with an empty list.
            default:
                step.getName();
                break;
        }

        UndoInfo info = new UndoInfo(mode, step.getName(), list);

        return info;
    }

    /**
     * Returns the sticker's index, or -1 for null. rebuild only decides whether an undo step is
     * recorded; listeners and the draft are always updated under 31.
     */
    public int addStickerWithUndo(StickerInfo info, boolean rebuild) {
        if (info != null) {
            if (rebuild)
                recordUndoWithMode(promptAdd, 31);
            int result = addSticker(info);
            onDataChanged(31, true);
            return result;
        }
        return -1;
    }

    /**
     * Returns null for an index out of range.
     */
    public WordCaptionInfoExt getCaptionAt(int index) {
        if (index >= 0 && index < captions.size())
            return captions.get(index);
        return null;
    }

    /**
     * 获取对应的 放大镜
     */
    public IPip findNextMagnifier(IPip pip) {
        // Only magnifiers are searched; any other pip returns null.
        if (pip instanceof MagnifierEffectInfo) {

            List<IPip> filterList = new ArrayList<>();

            for (MagnifierEffectInfo at : magnifiers) {

                if (at.getStart() < pip.getStart())
                    continue;//往后找
                else if (at.getStart() >= pip.getStart())
                    filterList.add(at);
            }
            if (filterList.isEmpty()) return null;

            Collections.sort(filterList, (l, r) -> (l.getStart() - r.getStart()));

            // Index of the item after pip in start order. With starts 0, 2000 and 5000 and pip at
            // 2000 the list is [2000, 5000], so the result is the one at 5000. A pip at 5000 gives
            // index 1 in a one-item list, so null. A pip not in the list gives index 0, the
            // earliest magnifier starting at or after it.
            int index = filterList.indexOf(pip) + 1;
            return (index > filterList.size() - 1) ? null : filterList.get(index);
        }
        return null;
    }

    /**
     * The draft is always saved under mode; the listener is notified only when updateDuration is
     * true and a listener is set.
     */
    public void onDataChanged(int mode, boolean updateDuration) {
        if (updateDuration && listener != null)
            listener.notifyChanged(true);
        saveDraft(mode);
    }


    /**
     * Replaces the item with the same id in the list matching info's mode, recording an adjust
     * step when record is true. It notifies with false because length and order don't change. A
     * mode other than 32, 33, 34 or 300 does nothing, with no undo step or draft.
     */
    public void updateAudio(SoundInfo info, boolean record) {
        if (info == null) return;
        final int mode = info.getMode();
        final int id = info.getId();
        if (mode == 32) {
            if (record)
                recordUndoWithMode(promptAdjust, 32);
            for (int p = 0; p < musicList.size(); p++) {
                SoundInfo ts = musicList.get(p);
                if (ts.getId() == id) {
                    musicList.set(p, info);
                    break;
                }
            }
            onDataChanged(32, false);
        } else if (mode == 33) {
            if (record)
                recordUndoWithMode(promptAdjust, 33);
            for (int p = 0; p < soundEffects.size(); p++) {
                SoundInfo ts = soundEffects.get(p);
                if (ts.getId() == id) {
                    soundEffects.set(p, info);
                    break;
                }
            }
            onDataChanged(33, false);
        } else if (mode == 34) {
            if (record)
                recordUndoWithMode(promptAdjust, 34);
            for (int p = 0; p < audioList.size(); p++) {
                SoundInfo ts = audioList.get(p);
                if (ts.getId() == id) {
                    audioList.set(p, info);
                    break;
                }
            }
            onDataChanged(34, false);
        } else if (mode == 300) {
            if (record)
                recordUndoWithMode(promptAdjust, 300);
            for (int p = 0; p < ttsList.size(); p++) {
                SoundInfo ts = ttsList.get(p);
                if (ts.getId() == id) {
                    ttsList.set(p, info);
                    break;
                }
            }
            onDataChanged(300, false);
        }
    }

    /**
     * 撤销或重做
     */
    @Override
    public UndoInfo applyStep(boolean undo, UndoInfo step, boolean ffmpeg) {
        // Restores a stored undo or redo step and returns the inverse step, or null when step or
        // the listener is null. Besides swapping data it pushes restored pips into the live video,
        // shows a prompt of the form action, kind, step name, and leaves the editor in a refresh
        // state chosen per mode.
        if (step == null || listener == null) {
            return null;
        }
        StringBuilder message = new StringBuilder();
        if (undo) {
            message.append(context.getString(R.string.edit_undo));
        } else
            message.append(context.getString(R.string.edit_reduction));
        // Marks the editor editable in mode 0 before the state is changed; the matching call after
        // the switch ends the update.
        listener.setEditState(0, true);
        VirtualVideo video = listener.getEditorVideo();
        BaseVirtualView editorView = listener.getEditor();
        ArrayList list = new ArrayList();
        int mode = step.getMode();
        // Becomes 0 for overlay modes and 2 for audio modes and is reported through setEditState;
        // modes that don't set it report 1.
        int refreshMode = 1;
        switch (mode) {
            case 18: {
                list.add(proportion);
                list.add(copySceneList());
                list.add(copySoundEffects());
                list.add(copyAudio());
                list.add(copyPips());

                if (themeData == null) {
                    list.add(null);
                } else
                    list.add(themeData.copy());

                list.add(copyWatermark());

                ArrayList snapshot = step.getList();

                // Here the proportion field is set directly, while transformStep goes through
                // listener.setProportion.
                proportion = (float) snapshot.get(0);
                ArrayList<Scene> revSceneList = (ArrayList<Scene>) snapshot.get(1);
                ArrayList<SoundInfo> revSoundEffectList = (ArrayList<SoundInfo>) snapshot.get(2);
                ArrayList<SoundInfo> revMusicList = (ArrayList<SoundInfo>) snapshot.get(3);
                ArrayList<IPip> revPipList = (ArrayList<IPip>) snapshot.get(4);
                ThemeData revThemeData = (ThemeData) snapshot.get(5);
                CollageInfo revWatermark = (CollageInfo) snapshot.get(6);

                listener.setSceneList(revSceneList);
                setPips(revPipList);
                this.setSoundEffects(revSoundEffectList);
                setMusicList(revMusicList);
                themeData = revThemeData;
                watermark = revWatermark;
                break;
            }
            case 38:
            case 39: {
                message.append("\t");
                if (mode == 39)
                    message.append(context.getString(R.string.media));
                else
                    message.append(context.getString(R.string.edit_menu_pip));
                list.add(copySceneList());
                list.add(copyPips());
                ArrayList snapshot = step.getList();

                ArrayList<Scene> revSceneList = (ArrayList<Scene>) snapshot.get(0);
                ArrayList<IPip> revPipList = (ArrayList<IPip>) snapshot.get(1);
                listener.setSceneList(revSceneList);
                setPips(revPipList);
                break;
            }
            case 37: {
                message.append("\t");
                message.append(context.getString(R.string.media));
                list.add(copySceneList());
                ArrayList<Scene> revSceneList = (ArrayList<Scene>) step.getList().get(0);
                listener.setSceneList(revSceneList);
                break;
            }
            case 36: {
                message.append("\t");
                message.append(context.getString(R.string.media));
                list.add(copySceneList());
                list.add(copyPips());
                ArrayList snapshot = step.getList();

                ArrayList<Scene> revSceneList = (ArrayList<Scene>) snapshot.get(0);
                ArrayList<IPip> revPipList = (ArrayList<IPip>) snapshot.get(1);
                listener.setSceneList(revSceneList);
                setPips(revPipList);
                break;
            }
            // The stored list holds scene copies followed by pip copies, the flat layout
            // recordUndoWithMode builds for mode 1. It is split by type, and the pips are pushed
            // into the video only when there are any.
            case 1: {
                message.append("\t");
                message.append(context.getString(R.string.media));
                list.addAll(copySceneList());
                int size = step.getList().size();

                ArrayList<Scene> sceneList = new ArrayList<>();
                ArrayList<IPip> pips = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    if (step.getList().get(i) instanceof Scene) {
                        sceneList.add((Scene) step.getList().get(i));
                    } else
                        pips.add((IPip) step.getList().get(i));
                }
                if (pips.size() > 0)
                    applyPipsToVideo(video, pips);

                listener.setSceneList(sceneList);
                break;
            }
            case 23: {
                message.append("\t");
                message.append(context.getString(R.string.media));
                list.addAll(copySceneList());
                list.addAll(copyAudio());
                // The stored list mixes scenes, music sounds and other items; anything that is
                // neither a Scene nor a SoundInfo is cast to IPip.
                int size = step.getList().size();

                ArrayList<Scene> sceneList = new ArrayList<>();
                ArrayList<SoundInfo> sound = new ArrayList<>();
                ArrayList<IPip> pips = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    if (step.getList().get(i) instanceof Scene) {
                        sceneList.add((Scene) step.getList().get(i));
                    } else if (step.getList().get(i) instanceof SoundInfo) {
                        sound.add((SoundInfo) step.getList().get(i));
                    } else
                        pips.add((IPip) step.getList().get(i));
                }
                if (pips.size() > 0)
                    applyPipsToVideo(video, pips);

                listener.setSceneList(sceneList);
                setMusicList(sound);
                break;
            }
            case 30: {
                break;
            }
            case 3002: {
                // appendUndoResourceText captures the current pips for the inverse, then replaces
                // pipList and the video's pips with the stored snapshot.
                appendUndoResourceText(video, message, R.string.edit_menu_text, list, step);
                refreshMode = 0;
                break;
            }
            case 3003: {
                appendUndoResourceText(video, message, R.string.edit_menu_caption, list, step);
                refreshMode = 0;
                break;
            }
            case 25: {
                appendUndoResourceText(video, message, R.string.vemultitrack_caption_smart_pk, list, step);
                refreshMode = 0;
                break;
            }
            case 30031: {
                appendUndoResourceText(video, message, R.string.edit_menu_subtitle_template_pag, list, step);
                refreshMode = 0;
                break;
            }
            case 3001: {
                appendUndoResourceText(video, message, R.string.edit_menu_subtitle_template, list, step);
                refreshMode = 0;
                break;
            }
            case 31:
                appendUndoResourceText(video, message, R.string.edit_menu_sticker, list, step);
                refreshMode = 0;
                break;
            case 3: {
                appendUndoText(video, message, "", list, step);
                refreshMode = 0;
                break;
            }
            case 32: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_music));
                list.addAll(copyAudio());
                setMusicList(step.getList());
                refreshMode = 2;
                break;
            }
            case 33: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_sound_effects));
                list.addAll(copySoundEffects());
                setSoundEffects(step.getList());
                refreshMode = 2;
                break;
            }
            case 300: {
                message.append("\t");
                message.append(context.getString(R.string.sub_menu_text_to_speech));
                list.addAll(copyTtsAudio());
                list.add(copyPips());
                ArrayList listInfo = step.getList();
                // Layout as built by recordUndoWithMode for 300: TTS copies with the pip snapshot
                // last. Removing it leaves only SoundInfos for setTtsList.
                PipSortList objects = (PipSortList) listInfo.remove(listInfo.size() - 1);
                setTtsList(listInfo);
                applyPipsToVideo(video, objects);
                refreshMode = 2;
                break;
            }
            case 34: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_audio));
                list.addAll(copyAudioList());
                setAudioList(step.getList());
                refreshMode = 2;
                break;
            }
            case 5: {
                appendUndoResourceText(video, message, R.string.edit_menu_pip, list, step);
                refreshMode = 0;
                break;
            }
            case 24: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_pip));
                // Layout as built for mode 24: pip copies followed by music copies, split by type.
                int size = step.getList().size();
                ArrayList<SoundInfo> sound = new ArrayList<>();
                ArrayList<IPip> pips = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (step.getList().get(i) instanceof SoundInfo)
                        sound.add((SoundInfo) step.getList().get(i));
                    else
                        pips.add((IPip) step.getList().get(i));
                }
                if (pips.size() > 0)
                    applyPipsToVideo(video, pips);
                setMusicList(sound);
                break;
            }
            case 12: {
                appendUndoResourceText(video, message, R.string.edit_menu_doodle, list, step);
                refreshMode = 0;
                break;
            }
            case 122: {
                appendUndoResourceText(video, message, R.string.vemultitrack_doodle, list, step);
                refreshMode = 0;
                break;
            }
            case 16: {
                appendUndoResourceText(video, message, R.string.edit_menu_particle, list, step);
                refreshMode = 0;
                break;
            }
            case 9:
            case 999:
            case 9999: {
                message.append("\t");
                if (mode == 9)
                    message.append(context.getString(R.string.edit_menu_mosaic));
                else if (mode == 9999)
                    message.append(context.getString(R.string.osd_rb_blur));
                else if (mode == 999)
                    message.append(context.getString(R.string.edit_menu_watermark_delete));
                list.addAll(copyMosaicList());
                // The current mosaic objects are removed from the video and from pipList before
                // the stored ones go in, so the old and new sets are not both shown.
                for (MOInfo mosaic : mosaics) {
                    mosaic.getObject().remove();
                    pipList.remove(mosaic);
                }
                setMosaicsWithPips(step.getList());
                // Each restored mosaic is recycled, bound to the current video and view, and
                // applied. A failure is printed, and the other mosaics are still applied.
                for (MOInfo info : mosaics) {
                    try {
                        info.getObject().recycle();
                        info.getObject().setVirtualVideo(video, editorView);
                        info.getObject().apply(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                editorView.refresh();
                refreshMode = 0;
                break;
            }
            case 6: {
                appendUndoResourceText(video, message, R.string.edit_menu_effect, list, step);
                refreshMode = 0;
                break;
            }
            case 20: {
                appendUndoResourceText(video, message, R.string.edit_menu_magnifier, list, step);
                refreshMode = 0;
                break;
            }
            case 35:
            case 7: {
                appendUndoResourceText(video, message, (mode == 35) ? R.string.edit_menu_adjust
                        : R.string.edit_menu_filter, list, step);
                refreshMode = 0;
                break;
            }
            case 19: {
                appendUndoResourceText(video, message, R.string.prompt_adjust, list, step);
                refreshMode = 0;
                break;
            }
            case 13: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_cover));
                list.addAll(copyCover());
                ArrayList arr = step.getList();
                if (arr != null && arr.size() > 0)
                    coverInfo.setData((MediaCoverInfo) arr.get(0));
                // The cover is redrawn right away, since it is not part of the pip list.
                listener.refreshCover();
                refreshMode = 0;
                break;
            }
            case 14: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_ending));
                list.add(copyEndingMedia());
                list.add(copyMosaicList());
                list.add(copySoundEffects());
                list.add(copyAudioList());
                list.add(copyAudio());
                list.add(copyPips());
                ArrayList arrayList = step.getList();

                if (arrayList.size() >= 6) {
                    ArrayList<MediaObject> rev = (ArrayList<MediaObject>) arrayList.get(0);
                    ArrayList<MOInfo> revMosaicList = (ArrayList<MOInfo>) arrayList.get(1);
                    ArrayList<SoundInfo> revSoundEffectList = (ArrayList<SoundInfo>) arrayList.get(2);
                    ArrayList<SoundInfo> revAudioList = (ArrayList<SoundInfo>) arrayList.get(3);
                    ArrayList<SoundInfo> revMusicList = (ArrayList<SoundInfo>) arrayList.get(4);
                    ArrayList<IPip> revPipList = (ArrayList<IPip>) arrayList.get(5);
                    setMosaicsWithPips(revMosaicList);
                    setSoundEffects(revSoundEffectList);
                    setAudioList(revAudioList);
                    setMusicList(revMusicList);
                    setPips(revPipList);
                    List sceneList = listener.getSceneList();

                    if (endingMedia != null)
                        sceneList.remove(sceneList.size() - 1);
                    if (rev != null && rev.size() > 0) {
                        endingMedia = rev.get(0);
                        sceneList.add(VirtualVideo.createScene().addMedia(endingMedia));
                    } else
                        endingMedia = null;
                    listener.setSceneList(new ArrayList<>(sceneList));
                }
                break;
            }
            case 15: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_ending));
                list.addAll(copyEndingText());
                ArrayList arr = step.getList();
                if (arr.size() > 0) {
                    WordInfo rev = (WordInfo) arr.get(0);
                    endingText.setInputText(rev.getInputText());
                } else endingText.setInputText(null);
                break;
            }
            case 10: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_watermark_add));
                list.add(copyWatermark());
                // The current watermark is removed from the video first, then the restored one, if
                // any, is stretched over the project and inserted.
                DataManager.removeWatermark(listener.getEditorVideo(), watermark);
                ArrayList arr = step.getList();
                if (arr != null && arr.size() > 0) {
                    watermark = (CollageInfo) arr.get(0);
                } else {
                    watermark = null;
                }
                if (watermark != null) {
                    watermark.fixMediaLine(0, Utils.intMillisToSeconds(duration));
                    DataManager.insertWatermark(listener.getEditorVideo(), watermark);
                }
                refreshMode = 0;
                break;
            }
            case 60: {
                message.append("\t");
                message.append(context.getString(R.string.volume));
                ArrayList arrayList = new ArrayList();
                arrayList.add(volume);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (arrayListStep != null && arrayListStep.size() > 0) {
                    volume = (int) arrayListStep.get(0);
                } else {
                    volume = 100;
                }
                // The restored volume is pushed to the video as its original mix factor.
                video.setOriginalMixFactor(volume);
                refreshMode = 0;
                break;
            }

            case 2: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_proportion));
                ArrayList arrayList = new ArrayList();
                arrayList.add(proportion);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (!(arrayListStep == null || arrayListStep.isEmpty())) {
                    listener.setProportion((float) arrayListStep.get(0));
                } else {
                    listener.setProportion(0.0f);
                }
                break;
            }
            case 61: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_voice_changer));
                ArrayList arrayList = new ArrayList();
                arrayList.add(musicPitch);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (arrayListStep != null && arrayListStep.size() > 0) {
                    musicPitch = (float) arrayListStep.get(0);
                } else {
                    musicPitch = 0.5f;
                }
                refreshMode = 2;
                break;
            }
            case 62: {
                message.append("\t");
                message.append(context.getString(R.string.edit_menu_voice_changer));
                ArrayList arrayList = new ArrayList();
                arrayList.add(voiceType);
                list.addAll(arrayList);

                ArrayList arrayListStep = step.getList();
                if (arrayListStep != null && arrayListStep.size() > 0) {
                    voiceType = (int) arrayListStep.get(0);
                } else {
                    voiceType = 0;
                }
                refreshMode = 2;
                break;
            }
            default:
                step.getName();
                break;

        }
        // The prompt ends with the step's name after the kind text the case added.
        message.append("\t").append(step.getName());
        SysAlertDialog.showPrompt(context, null, message.toString(), 0);
        // A proportion change without ffmpeg leaves the edit state as it was; otherwise ffmpeg
        // forces state 1 and the per-mode refresh code is ignored.
        if (mode != 2 || ffmpeg) {
            listener.setEditState(ffmpeg ? 1 : refreshMode, false);
        }
        // Particle changes also re-seek to the current position.
        if (mode == 16)
            listener.onSeekTo(listener.getCurrentPosition(), true);
        // The draft is saved under the step's mode after every restore.
        saveDraft(mode);
        return new UndoInfo(mode, step.getName(), list);
    }

    /**
     * @return 字幕的索引
     */
    public int addWord(WordBaseExt info, Boolean rebuild) {
        // Anything that is not a caption or a PAG caption is cast to WordInfoExt. The index
        // returned is within that item's own list.
        if (info != null) {
            if (info instanceof WordCaptionInfoExt)
                return addCaptionWithUndo((WordCaptionInfoExt) info, rebuild);
            else if (info instanceof WordPagCaptionInfoExt)
                return addPagCaption((WordPagCaptionInfoExt) info, rebuild);
            else
                return addWordInfoWithUndo((WordInfoExt) info, rebuild);
        }
        return -1;
    }

    /**
     * Returns a new list of the same caption objects.
     */
    public ArrayList<WordCaptionInfoExt> getCaptions() {
        ArrayList<WordCaptionInfoExt> list = new ArrayList<>();
        for (WordCaptionInfoExt welement : captions) {
            list.add(welement);
        }
        return list;
    }

    public PackingData getPackingData() {
        return packingData;
    }

    public void recordUndo(String prompt) {
        // Mode 1 snapshots scenes and pips as one flat list.
        recordUndoWithMode(prompt, 1);
    }

    /**
     * Removes the current pips from the video, installs pips as the new pipList and kind lists,
     * adds them to the video and refreshes. The removal must come first because it works from the
     * old pipList, which setPips replaces.
     */
    public final void applyPipsToVideo(VirtualVideo video, List pips) {
        EditDataHelper.removePips(video, pipList);
        setPips(pips);
        EditDataHelper.addPips(context, video, pipList, listener);
        listener.getEditor().refresh();
    }

    @Override
    public boolean isUndoEnabled() {
        // Undo is allowed only while a listener is set and reports the editor as editable.
        return listener != null && listener
                .isEditable();
    }

    /**
     * @return 字幕索引
     */
    public final int addCaption(WordCaptionInfoExt info) {
        // Adds to captions and pipList and returns the caption's index, or -1 for null; no undo
        // step or notification.
        int result = -1;
        if (info != null) {
            captions.add(info);
            pipList.add(info);
            result = captions.size() - 1;
        }
        return result;
    }

    /**
     * Builds one timeline item per caption, reading the preview size again for each caption.
     */
    public ArrayList<TimeDataInfo> getCaptionTimeData(boolean reset) {

        ArrayList<TimeDataInfo> timeDataList = new ArrayList<>();
        for (int i = 0; i < captions.size(); i++) {
            final WordCaptionInfoExt wordInfoExt = captions.get(i);
            TimeDataExtCaption timeData = new TimeDataExtCaption(context, wordInfoExt, i, reset);
            int[] size = listener.getPreviewSize();
            timeData.setWidthHeight(size[0], size[1]);
            timeData.setListener(new TimeDataListener<WordCaptionInfoExt>() {
                @Override
                public void seekTo(int seekTime) {
                    WordCaptionInfoExt caption = getCaptionAt(seekTime);
                    // Removal goes through DeleteCaptionHelper with this handler and the editor
                    // view, and a delete broadcast follows.
                    DeleteCaptionHelper.deleteCaption(EditDataHandler.this, listener.getEditor(), caption, true);
                    DeleteCaptionHelper.sendDeleteBroadcast(context);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(WordCaptionInfoExt extra, boolean updateDuration) {
                    addCaptionWithUndo(extra, updateDuration);
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            timeDataList.add(timeData);
        }
        return timeDataList;
    }

    /**
     * Returns null for an index out of range.
     */
    public WordPagCaptionInfoExt getPagCaptionAt(int index) {
        if (index >= 0 && index < pagCaptions.size())
            return pagCaptions.get(index);
        return null;
    }


    /**
     * Stores a snapshot of the current state for mode, labelled with prompt. The layout per mode
     * must match what applyStep and transformStep read back. A mode not listed records nothing,
     * and so does a handler with no undo handler.
     */
    public void recordUndoWithMode(String prompt, int mode) {
        if (undoHandler == null) return;
        ArrayList list = null;
        if (mode == 18) {
            list = new ArrayList();
            list.add(proportion);
            list.add(copySceneList());
            list.add(copySoundEffects());
            list.add(copyAudio());
            list.add(copyPips());

            if (themeData == null) {
                list.add(null);
            } else
                list.add(themeData.copy());

            list.add(copyWatermark());
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 38 || mode == 39) {
            list = new ArrayList();
            list.add(copySceneList());
            list.add(copyPips());
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 37) {
            list = new ArrayList();
            list.add(copySceneList());
            undoHandler.addUndo(37, prompt, list);
        } else if (mode == 36) {
            list = new ArrayList();
            list.add(copySceneList());
            list.add(copyPips());
            undoHandler.addUndo(36, prompt, list);
        } else if (mode == 1) {
            list = new ArrayList();
            list.addAll(copySceneList());
            // Pips are appended after the scenes as separate elements, so the stored step is one
            // flat list that applyStep splits by type.
            for (int i = 0, size = copyPips().size(); i < size; i++)
                list.add(copyPips().get(i));
            undoHandler.addUndo(1, prompt, list);
        } else if (mode == 23) {
            list = new ArrayList();
            list.addAll(copySceneList());
            for (int i = 0, size = copyAudio().size(); i < size; i++)
                list.add(copyAudio().get(i));
            undoHandler.addUndo(23, prompt, list);
        } else if (mode == 24) {
            list = new ArrayList();
            list.addAll(copyPips());
            for (int i = 0, size = copyAudio().size(); i < size; i++)
                list.add(copyAudio().get(i));
            undoHandler.addUndo(24, prompt, list);
        } else if (mode == 6 || mode == 20) {
            undoHandler.addUndo(mode, prompt, copyPips());
        } else if (mode == 9 || mode == 999 || mode == 9999) {
            undoHandler.addUndo(mode, prompt, copyMosaicList());
        } else if (mode == 12 || mode == 122 || mode == 16 || mode == 30
                || mode == 3001 || mode == 3002 || mode == 3003 || mode == 30031
                || mode == 3 || mode == 31 || mode == 5 || mode == 19) {
            undoHandler.addUndo(mode, prompt, copyPips());
        } else if (mode == 33) {
            undoHandler.addUndo(mode, prompt, copySoundEffects());
        } else if (mode == 34) {
            undoHandler.addUndo(mode, prompt, copyAudioList());
        } else if (mode == 32) {
            undoHandler.addUndo(mode, prompt, copyAudio());
        } else if (mode == 300) {
            // The pip snapshot goes last so that the restore can remove it with one call and keep
            // the TTS items.
            list = copyTtsList();
            list.add(copyPips());
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 7 || mode == 35) {
            undoHandler.addUndo(mode, prompt, copyPips());
        } else if (mode == 60) {
            list = new ArrayList();
            list.add(volume);
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 2) {
            list = new ArrayList();
            list.add(proportion);
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 61) {
            list = new ArrayList();
            list.add(musicPitch);
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 62) {
            list = new ArrayList();
            list.add(voiceType);
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 13) {
            undoHandler.addUndo(mode, prompt, copyCover());
        } else if (mode == 14) {
            list = new ArrayList();
            // Six parts in the order that mode 14 restores read: ending media, mosaics, sound
            // effects, audio list, music, pips.
            list.add(copyEndingMedia());
            list.add(copyMosaicList());
            list.add(copySoundEffects());
            list.add(copyAudioList());
            list.add(copyAudio());
            list.add(copyPips());
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 10) {
            list = new ArrayList();
            list.add(copyWatermark());
            undoHandler.addUndo(mode, prompt, list);
        } else if (mode == 15) {
            undoHandler.addUndo(mode, prompt, copyEndingText());
        }
    }

    /**
     * Looks up wordResId and passes the text on to appendUndoText.
     */
    public final void appendUndoResourceText(VirtualVideo video, StringBuilder message, int wordResId, ArrayList list, UndoInfo step) {
        appendUndoText(video, message, context.getString(wordResId), list, step);
    }

    /**
     * result only decides whether an undo step is recorded; the caption is always added and saved
     * under 3003. Returns its index, or -1 for null.
     */
    public int addCaptionWithUndo(WordCaptionInfoExt info, Boolean result) {
        if (info != null) {
            if (result)
                recordUndoWithMode(promptAdd, 3003);
            final int index = addCaption(info);
            onDataChanged(3003, true);
            return index;
        }
        return -1;
    }

    /**
     * Each snapshot entry is a new SoundInfo built from the current one, so later edits to the
     * live items don't reach the undo history through this list.
     */
    public final ArrayList<SoundInfo> copyAudioList() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < audioList.size(); i++) {
            final SoundInfo e = new SoundInfo(audioList.get(i));
            list.add(e);
        }
        return list;
    }

    /**
     * Returns a new list of the same PAG caption objects.
     */
    public ArrayList<WordPagCaptionInfoExt> getPagCaptionList() {
        ArrayList<WordPagCaptionInfoExt> list = new ArrayList<>();
        for (WordPagCaptionInfoExt welement : pagCaptions) {
            list.add(welement);
        }
        return list;
    }

    /**
     * 将最近一条模式 36 的撤销记录替换为模式 18 的完整记录
     */
    public void rewriteCollageUndo() {

        // Needs an undo handler, since this is not checked here. Only a newest entry of mode 36 is
        // rewritten.
        UndoInfo info = undoHandler.getLastUndo();
        if (info == null || info.getMode() != 36) {
            return;
        }
        undoHandler.removeLastUndo();
        // The earlier step's scene list is kept, so undoing the merged step still returns to the
        // scenes from before the change. The other parts are taken from the current state.
        ArrayList revSceneList = (ArrayList) info.getList().get(0);
        ArrayList list = new ArrayList();
        list.add(proportion);
        list.add(revSceneList);
        list.add(copySoundEffects());
        list.add(copyAudio());
        list.add(copyPips());
        if (themeData == null) {
            list.add(null);
        } else
            list.add(themeData.copy());

        list.add(copyWatermark());
        undoHandler.addUndo(18, promptAdjust, list);
    }

    /**
     * Appends the kind text to the prompt, captures the current pips for the inverse step, then
     * applies the stored pips. The capture has to come first, since applyPipsToVideo replaces
     * pipList.
     */
    public final void appendUndoText(VirtualVideo video, StringBuilder message, String text, ArrayList list, UndoInfo step) {
        message.append("\t");
        message.append(text);
        list.addAll(copyPips());
        applyPipsToVideo(video, step.getList());
    }

    /**
     * Adds to words and pipList and returns the word's index, or -1 for null; no undo step or
     * notification.
     */
    public int addWordInfo(WordInfoExt info) {
        if (info != null) {
            words.add(info);
            pipList.add(info);
            return words.size() - 1;
        }
        return -1;
    }

    /**
     * A one-item list holding a cover copy, the layout undo mode 13 reads back.
     */
    public final ArrayList<MediaCoverInfo> copyCover() {
        ArrayList<MediaCoverInfo> list = new ArrayList<>();
        final MediaCoverInfo copy = coverInfo.copy();
        list.add(copy);
        return list;
    }

    /**
     * Builds one timeline item per PAG caption, reading the preview size again for each.
     */
    public ArrayList<TimeDataInfo> getPagCaptionTimeData(boolean reset) {

        ArrayList<TimeDataInfo> timeDataList = new ArrayList<>();

        for (int i = 0; i < pagCaptions.size(); i++) {
            final WordPagCaptionInfoExt wordInfoExt = pagCaptions.get(i);
            TimeDataPagCaption timeData = new TimeDataPagCaption(context, wordInfoExt, i, reset);
            int[] size = listener.getPreviewSize();
            timeData.setWidthHeight(size[0], size[1]);
            timeData.setListener(new TimeDataListener<WordPagCaptionInfoExt>() {
                @Override
                public void seekTo(int seekTime) {
                    WordPagCaptionInfoExt object = getPagCaptionAt(seekTime);
                    // The PAG pip is taken out of the video and the editor refreshed before
                    // removePagCaptionItemAt records undo and updates the lists.
                    listener.getEditorVideo().deletePIP(object.getPagCaption(), true);
                    listener.getEditor().refresh();
                    removePagCaptionItemAt(seekTime);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(WordPagCaptionInfoExt extra, boolean updateDuration) {
                    addPagCaption(extra, updateDuration);
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            timeDataList.add(timeData);
        }
        return timeDataList;
    }

    /**
     * An apply range of 1 gives a main-track effect pip; any other value gives a global one.
     * Returns null for null.
     */
    public final IPip addEffectPip(ExtEffectInfo info) {
        if (info != null) {
            if (info.getApplyRange() == 1) {
                return pipList.addEffectMain(info);
            } else
                return pipList.addEffectGlobal(info);
        }
        return null;
    }

    /**
     * Records an adjust step, then swaps in info for the sticker with the same id. In pipList the
     * new sticker takes the old one's slot, while in stickers it goes to the end. With pipList [W,
     * S7, F] and stickers [S7, T], the result is [W, S7', F] and [T, S7']. Without a match info is
     * simply appended to both.
     */
    public void replaceSticker(StickerInfo info) {
        if (info == null)
            return;
        recordUndoWithMode(promptAdjust, 31);
        int index = -1;
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo sticker = stickers.get(i);
            if (sticker.getId() == info.getId()) {
                sticker = stickers.remove(i);
                if (sticker != null) {
                    index = pipList.indexOf(sticker);
                    pipList.remove(sticker);
                }
                break;
            }
        }
        stickers.add(info);
        if (index >= 0) {
            pipList.add(index, info);
        } else {
            pipList.add(info);
        }
        onDataChanged(31, true);
    }

    /**
     * result only decides whether an undo step is recorded; the word is always added and saved
     * under 3002. Returns its index, or -1 for null.
     */
    public int addWordInfoWithUndo(WordInfoExt info, Boolean result) {
        if (info != null) {
            if (result)
                recordUndoWithMode(promptAdd, 3002);
            final int index = addWordInfo(info);
            onDataChanged(3002, true);
            return index;
        }
        return -1;
    }

    /**
     * Builds a new SoundInfo from each TTS item for undo snapshots.
     */
    public final ArrayList<SoundInfo> copyTtsAudio() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < ttsList.size(); i++) {
            final SoundInfo e = new SoundInfo(ttsList.get(i));
            list.add(e);
        }

        return list;
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return particles;
    }

    /**
     * Magnifiers always get a global pip.
     */
    public final IPip addMagnifierPip(MagnifierEffectInfo info) {
        if (info != null) {
            return pipList.addEffectGlobal(info);
        }
        return null;
    }

    /**
     * rebuild only decides whether an undo step is recorded; the caption is always added and saved
     * under 30031. Returns its index, or -1 for null.
     */
    public int addPagCaption(WordPagCaptionInfoExt info, Boolean rebuild) {
        if (info != null) {
            if (rebuild)
                recordUndoWithMode(promptAdd, 30031);
            pagCaptions.add(info);
            pipList.add(info);
            onDataChanged(30031, true);
            return pagCaptions.size() - 1;
        }
        return -1;
    }

    /**
     * An empty list means no ending, which the mode 14 restore reads as endingMedia = null.
     */
    public final ArrayList<MediaObject> copyEndingMedia() {
        ArrayList<MediaObject> list = new ArrayList<>();
        if (endingMedia != null) {
            final MediaObject mediaObject = endingMedia.copy();
            list.add(mediaObject);
        }
        return list;
    }

    /**
     * An empty list makes the mode 15 restore clear the ending's input text.
     */
    public final ArrayList<WordInfo> copyEndingText() {
        ArrayList<WordInfo> list = new ArrayList<>();
        if (endingText != null) {
            list.add(endingText.copy());
        }
        return list;
    }

    /**
     * Builds one timeline item per particle. Deleting works by index; the re-add callback does
     * nothing.
     */
    public ArrayList<TimeDataInfo> getParticleTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();

        for (int i = 0; i < particles.size(); i++) {
            ParticleInfo timeDataExt = particles.get(i);

            TimeDataInfo<ParticleInfo> timeData = new TimeDataParticle(context, timeDataExt, i);
            timeData.setListener(new TimeDataListener<ParticleInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    // The argument is used as an index into particles; an index out of range is
                    // ignored, and then no undo step is recorded.
                    if (seekTime < 0 || seekTime >= particles.size()) {
                        return;
                    }
                    recordUndoWithMode(promptDelete, 16);
                    ParticleInfo info = particles.get(seekTime);
                    pipList.remove(info);
                    removeParticle(info);
                    // The particle's own video object is deleted, and applyEditMode(16) then
                    // reloads the remaining pips.
                    listener.getEditorVideo().deletePIP(info.getParticle(), true);
                    applyEditMode(16);
                    EditDataHandler.this.onDataChanged(16, true);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(ParticleInfo extra, boolean updateDuration) {
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        return list;
    }

    /**
     * Empties the overlay and sound lists named here and pipList, releases the undo handler, and
     * drops context and listener. Most methods dereference those, so the handler should not be
     * used after this.
     */
    public void clearAll() {
        extEffects.clear();
        audioList.clear();
        collages.clear();
        stickers.clear();
        soundEffects.clear();
        filters.clear();
        graffitiList.clear();
        doodles.clear();
        particles.clear();
        mosaics.clear();
        wordTemplates.clear();
        words.clear();
        pipList.clear();
        context = null;
        if (undoHandler != null) {
            undoHandler.release();
            undoHandler = null;
        }
        listener = null;
    }

    /**
     * Every element must be an IPip and a WordInfoExt. It records no undo step but notifies and
     * saves a draft under 3002.
     */
    public void addWordList(List wordList) {
        if (wordList == null || wordList.isEmpty())
            return;
        for (Object info : wordList) {
            pipList.add((IPip) info);

        }
        words.addAll(wordList);
        onDataChanged(3002, true);
    }

    /**
     * Returns a plain ArrayList of TTS copies, so recordUndoWithMode can append the pip snapshot
     * to it.
     */
    public final ArrayList<SoundInfo> copyTtsList() {
        ArrayList<SoundInfo> list = new ArrayList<SoundInfo>();
        list.addAll(copyTtsAudio());
        return list;
    }

    /**
     * Puts the current items into a new list without calling copy(), unlike copyPips, so later
     * edits to them show through.
     */
    public PipSortList getPipSnapshot() {
        PipSortList list = new PipSortList();
        list.addAll(pipList);
        return list;
    }

    /**
     * Replaces every TTS item with a matching id, not only the first. The undo step, when
     * recorded, uses the add prompt.
     */
    public void updateTtsAudio(SoundInfo soundInfo, boolean record) {
        if (soundInfo == null) return;
        if (record)
            recordUndoWithMode(promptAdd, 300);
        soundInfo.setMode(300);
        for (int i = 0; i < ttsList.size(); i++) {
            SoundInfo info = ttsList.get(i);
            if (info.getId() == soundInfo.getId()) {
                ttsList.set(i, soundInfo);
            }
        }
        onDataChanged(300, true);
    }

    /**
     * updateDuration decides whether the listener is notified and a draft saved; no undo step is
     * recorded.
     */
    public void addWordsWithPips(List wordList, boolean updateDuration) {
        if (wordList == null || wordList.isEmpty())
            return;
        for (Object info : wordList) {
            pipList.add((IPip) info);
            words.add((WordInfoExt) info);
        }
        if (updateDuration) {
            onDataChanged(3002, true);
        }
    }

    public PipSortList getPipList() {
        return pipList;
    }

    /**
     * Unlike setExtEffects, this also appends the new effects to pipList.
     */
    public void setExtEffectList(ArrayList effectsList) {
        extEffects.clear();
        if (effectsList == null || effectsList.isEmpty()) return;
        extEffects.addAll(effectsList);
        pipList.addAll(effectsList);
    }

    /**
     * Builds a detached handler with no undo buttons, so it records no undo steps and saves no
     * drafts. Only its pipList is filled, with copies of this handler's pips, and it has no
     * listener until one is set.
     */
    public EditDataHandler copyHandler(Context context) {
        EditDataHandler pasteDataHandler = new EditDataHandler(context, null, null);
        for (IPip imp : pipList) {
            IPip c = imp.copy();
            pasteDataHandler.addPipInternal(c);
        }

        return pasteDataHandler;
    }

    /**
     * Each mosaic snapshot entry comes from the mosaic's copy().
     */
    public final ArrayList<MOInfo> copyMosaicList() {
        ArrayList<MOInfo> list = new ArrayList<>();
        for (int i = 0; i < mosaics.size(); i++) {
            final MOInfo mosaicInfo = mosaics.get(i).copy();
            list.add(mosaicInfo);
        }
        return list;
    }

    /**
     * Reads words from pipList, not from the words list, in pipList order.
     */
    public ArrayList<WordInfoExt> getWordInfos() {
        ArrayList<WordInfoExt> list = new ArrayList<>();
        if (!pipList.isEmpty()) {
            for (Object e : pipList) {
                if (e instanceof WordInfoExt) {
                    list.add((WordInfoExt) e);
                }
            }
        }
        return list;
    }

    /**
     * Unlike setFilters, this also appends the new filters to pipList.
     */
    public void setFilterList(ArrayList filtersList) {
        filters.clear();
        if (filtersList == null || filtersList.isEmpty()) return;
        filters.addAll(filtersList);
        pipList.addAll(filtersList);
    }

    /**
     * Adds a collage through pipList.addCollage without an undo step or thumbnail loading. It
     * warns about too many collages on every layout, pads included, then notifies and saves under
     * 5.
     */
    public void addCollageItem(CollageInfo info) {
        if (info != null) {
            collages.add(info);
            pipList.addCollage(info);

            float t = 0;
            for (CollageInfo collageInfo : collages) {
                t += Utils.floatToMillis(collageInfo.getMediaObject().getDuration());
            }
            if (collages.size() >= 5 || (collages.size() > 1 && t > duration)) {
                Toast.makeText(context, context.getString(R.string.prompt_pip_more), Toast.LENGTH_SHORT).show();
            }

            onDataChanged(5, true);
        }
    }

    /**
     * Copies musicList; undo modes 18, 23, 24, 32 and 14 store it as their music part.
     */
    public final ArrayList<SoundInfo> copyAudio() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < musicList.size(); i++) {
            final SoundInfo e = new SoundInfo(musicList.get(i));
            list.add(e);
        }
        return list;
    }

    public float getPreviousAspect() {
        return previousAspect;
    }

    public void setMute(boolean b) {
        mute = b;
    }

    /**
     * Shifts every item kind by t. t goes directly to words, captions, PAG captions, effects,
     * collages, particles and doodles, and through Utils.floatToMillis to stickers, filters,
     * mosaics, graffiti and all four sound lists. Magnifiers are not shifted here.
     */
    public void offsetAll(float t) {
        for (WordInfoExt wordInfoExt : words) {
            wordInfoExt.offset(t);

        }

        for (WordCaptionInfoExt wordInfoExt : captions) {
            {
                wordInfoExt.offset(t);
            }

        }

        for (WordPagCaptionInfoExt wordInfoExt : pagCaptions) {
            wordInfoExt.offset(t);
        }

        for (StickerInfo info : stickers) {
            info.offset(Utils.floatToMillis(t));
        }
        for (EffectInfo effect : extEffects) {
            effect.offset(t);
        }
        for (FilterInfo filter : filters) {
            filter.offset(Utils.floatToMillis(t));
        }
        for (CollageInfo collage : collages) {
            collage.offset(t);
        }

        for (MOInfo info : mosaics) {
            info.offset(Utils.floatToMillis(t));
        }
        for (ParticleInfo particleInfo : particles) {

            particleInfo.offset(t);
        }

        for (DoodleInfo doodle : doodles) {

            doodle.offset(t);
        }
        for (GraffitiInfo info : graffitiList) {
            info.offset(Utils.floatToMillis(t));
        }
        for (SoundInfo audioInfo : audioList) {
            audioInfo.offset(Utils.floatToMillis(t));
        }
        for (SoundInfo audioInfo : soundEffects) {
            audioInfo.offset(Utils.floatToMillis(t));
        }
        for (SoundInfo audioInfo : ttsList) {
            audioInfo.offset(Utils.floatToMillis(t));
        }
        for (SoundInfo audioInfo : musicList) {
            audioInfo.offset(Utils.floatToMillis(t));
        }
    }

    /**
     * Snapshots pipList with copy() on each item. For effects and magnifiers the EffectsTag is
     * copied separately and set on the copy, so restored items don't share tags with live ones.
     */
    public final PipSortList copyPips() {
        PipSortList list = new PipSortList();
        for (int i = 0; i < pipList.size(); i++) {
            final Object imp = pipList.get(i);
            IPip c = ((IPip) imp).copy();
            if (imp instanceof ExtEffectInfo) {
                final EffectsTag tag = (EffectsTag) ((ExtEffectInfo) imp).getTag();
                if (tag != null)
                    ((ExtEffectInfo) c).setTag(tag.copy());
            }else if(imp instanceof MagnifierEffectInfo){
                final EffectsTag tag = (EffectsTag) ((MagnifierEffectInfo) imp).getTag();
                if (tag != null)
                    ((MagnifierEffectInfo) c).setTag(tag.copy());
            }
            list.add(c);
        }
        return list;
    }

    public String getUndoLabel() {
        // Null when this handler has no undo handler.
        if (undoHandler != null) {
            return undoHandler.getUndoLabel();
        }
        return null;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    /**
     * Removes the newest audio item together with the newest undo entry. It neither notifies nor
     * saves a draft, and returns null when audioList is empty.
     */
    public SoundInfo removeLastAudio() {
        int index = audioList.size() - 1;
        if (index >= 0) {
            SoundInfo info = audioList.remove(index);
            checkpointUndo();
            return info;
        }
        return null;
    }

    /**
     * Copies the listener's scenes for undo. ExtSceneParam tags are copied as well; any other tag
     * is left as Scene.copy set it. Every scene entry must be a Scene.
     */
    public final ArrayList<Scene> copySceneList() {
        List scenes = listener.getSceneList();
        ArrayList<Scene> list = new ArrayList<>();
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = ((Scene) scenes.get(i)).copy();
            Object o = scene.getTag();
            if (o instanceof ExtSceneParam)
                scene.setTag(((ExtSceneParam) o).copy());
            list.add(scene);
        }
        return list;
    }

    /**
     * Returns the type-1 stickers that start before duration, trimming in place any that end after
     * it.
     */
    public ArrayList<StickerInfo> getBackgroundStickers() {
        ArrayList<StickerInfo> list = new ArrayList<>();
        for (int i = 0, size = stickers.size(); i < size; i++) {
            StickerInfo sticker = stickers.get(i);
            if (sticker.getStart() >= duration) continue;
            if (sticker.getStickerType() != 1) continue;
            if (sticker.getEnd() > duration) {
                sticker.setEnd(duration);
            }
            list.add(sticker);
        }
        return list;
    }

    /**
     * Replaces the audio items; every element must be a SoundInfo, and waveform loading starts for
     * each that has no points yet.
     */
    public void setAudioList(ArrayList audioList) {
        this.audioList.clear();
        if (audioList == null || audioList.size() <= 0) {
            return;
        }
        for (int i = 0; i < audioList.size(); i++) {
            final SoundInfo e = (SoundInfo) audioList.get(i);
            this.audioList.add(e);
            loadWavePoints(e);
        }
    }

    /**
     * Returns the removed audio item, or null without recording anything when the index is out of
     * range.
     */
    public final SoundInfo removeAudioItemAt(int index) {
        if (index >= 0 && index < audioList.size()) {
            recordUndoWithMode(promptDelete, 34);
            SoundInfo info = audioList.remove(index);
            onDataChanged(34, true);
            return info;
        }
        return null;
    }

    /**
     * Builds a new SoundInfo from each sound effect for undo snapshots.
     */
    public final ArrayList<SoundInfo> copySoundEffects() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < soundEffects.size(); i++) {
            final SoundInfo e = new SoundInfo(soundEffects.get(i));
            list.add(e);
        }
        return list;
    }

    /**
     * Builds timeline items for type-1 stickers only, keeping each sticker's index in the full
     * stickers list so seekTo can find it.
     */
    public ArrayList<TimeDataInfo> getStickerTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        final int[] size = listener.getPreviewSize();
        int vWidth = size[0];
        int vHeight = size[1];

        for (int i = 0; i < stickers.size(); i++) {
            final StickerInfo stickerInfo = stickers.get(i);
            if (stickerInfo.getStickerType() == 1) {

                TimeDataSticker timeData = new TimeDataSticker(context, stickerInfo, i);
                timeData.setVirtualVideo(vWidth, vHeight);
                timeData.setListener(new TimeDataListener<StickerInfo>() {
                    @Override
                    public void seekTo(int seekTime) {
                        StickerInfo object = getStickerAt(seekTime);
                        if (object != null) {
                            // The sticker's lite objects and face-tracking entry are removed and
                            // its pip deleted from the video before removeStickerItemAt records
                            // undo and updates the lists.
                            object.removeListLiteObject(listener.getEditorVideo());
                        }
                        FaceHandler.getInstance().removeSticker(object);
                        listener.getEditorVideo().deletePIP(object.getPip(), true);
                        listener.getEditor().refresh();
                        removeStickerItemAt(seekTime);
                    }

                    @Override
                    public VirtualVideoView getEditorView() {
                        return listener.getEditor();
                    }

                    @Override
                    public VirtualVideo getEditorVideo() {
                        return listener.getEditorVideo();
                    }

                    @Override
                    public void onDataChanged(StickerInfo extra, boolean updateDuration) {
                        addStickerWithUndo(extra, updateDuration);
                        listener.selectById(extra.getId());
                    }

                    @Override
                    public int getCurrentPosition() {
                        return listener.getCurrentPosition();
                    }
                });
                loadIcon(stickerInfo.getIcon(), timeData);
                list.add(timeData);
            }

        }
        return list;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Removes the caption's lite objects, then removes it from pipList and captions, with no undo
     * step or notification.
     */
    public void removeCaption(WordBaseExt wordInfoExt) {
        wordInfoExt.getCaption().removeListLiteObject(false);
        pipList.remove(wordInfoExt);
        captions.remove(wordInfoExt);
    }

    /**
     * Null when there is no watermark; undo snapshots store that null as is.
     */
    public final CollageInfo copyWatermark() {
        if (watermark != null) {
            return watermark.copy();
        }
        return null;
    }

    public int getVoiceType() {
        return voiceType;
    }

    /**
     * Touches only captions; setPips keeps pipList in step.
     */
    public void setCaptions(ArrayList list) {
        captions.clear();
        if (list == null || list.isEmpty()) return;
        captions.addAll(list);
    }

    public void clearCaptions() {
        // Removes each caption's lite objects and pipList entry while iterating captions; captions
        // itself is cleared only after the loop. No undo step or draft.
        Iterator<WordCaptionInfoExt> iterator = captions.iterator();
        while (iterator.hasNext()) {
            WordCaptionInfoExt wordInfoExt = iterator.next();
            wordInfoExt.getCaption().removeListLiteObject(false);
            pipList.remove(wordInfoExt);
        }
        captions.clear();
    }

    /**
     * Returns null for an index out of range.
     */
    public CollageInfo getCollageAt(int index) {
        if (index >= 0 && index < collages.size())
            return collages.get(index);
        return null;
    }

    public ArrayList<SoundInfo> getSoundEffects() {
        return soundEffects;
    }

    /**
     * Every element must be a CollageInfo; null entries are skipped. One add step is recorded for
     * the whole batch before any change, items go into pipList with a plain add, and thumbnails
     * load for all collages. The listener is notified here and again through onDataChanged.
     */
    public void addCollages(ArrayList layerList) {
        if (layerList == null || layerList.isEmpty()) return;
        recordUndoWithMode(context.getString(R.string.add), 5);
        for (int i = 0; i < layerList.size(); i++) {
            CollageInfo imp = (CollageInfo) layerList.get(i);
            if (imp != null) {
                pipList.add(imp);
                collages.add(imp);
            }
        }
        ThumbNailPIPDownUtils.getInstance().loadThumbs(context, collages, -2, () -> {
            if (listener != null)
                listener.onCollageThumbsReady();
        });
        if (listener != null)
            listener.notifyChanged(true);
        onDataChanged(5, true);
    }

    /**
     * rebuild decides whether a delete step is recorded; out-of-range indexes are ignored.
     */
    public final void removeCollageItemAt(int index, boolean rebuild) {
        if (index >= 0 && index < collages.size()) {
            if (rebuild)
                recordUndoWithMode(promptDelete, 5);
            IPip item = collages.remove(index);
            pipList.remove(item);
            onDataChanged(5, true);
        }
    }

    /**
     * Linear search by id in collages; returns -1 when nothing matches.
     */
    public int findCollageIndexById(int id) {
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo info = collages.get(i);
            if (info.getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * Returns music, sound effects, audio and TTS items in that order, as a new list of the same
     * objects.
     */
    public ArrayList<SoundInfo> getAllSounds() {
        ArrayList<SoundInfo> list = new ArrayList<SoundInfo>();
        for (int j = 0; j < musicList.size(); j++) {
            list.add(musicList.get(j));
        }
        for (int j = 0; j < soundEffects.size(); j++) {
            list.add(soundEffects.get(j));
        }
        for (int j = 0; j < audioList.size(); j++) {
            list.add(audioList.get(j));
        }
        for (int j = 0; j < ttsList.size(); j++) {
            list.add(ttsList.get(j));
        }
        return list;
    }

    /**
     * Replaces collages, skipping nulls, without touching pipList, then reloads thumbnails for all
     * of them and notifies the listener.
     */
    public void setCollages(ArrayList layerList) {
        collages.clear();
        if (layerList == null || layerList.isEmpty()) return;
        for (int i = 0; i < layerList.size(); i++) {
            CollageInfo imp = (CollageInfo) layerList.get(i);
            if (imp != null) {
                collages.add(imp);
            }
        }

        ThumbNailPIPDownUtils.getInstance().loadThumbs(context, collages, -2, () -> {
            if (listener != null)
                listener.onCollageThumbsReady();
        });
        if (listener != null)
            listener.notifyChanged(true);
    }

    /**
     * Removes only the first collage whose id matches; nothing happens when none does.
     */
    public void removeCollage(CollageInfo info, boolean rebuild) {
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo item = collages.get(i);
            if (item.getId() == info.getId()) {
                removeCollageItemAt(i, rebuild);
                return;
            }
        }
    }

    /**
     * Returns the first collage with a matching id, or null.
     */
    public CollageInfo getCollageById(int id) {
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo item = collages.get(i);
            if (item.getId() == id)
                return collages.get(i);
        }
        return null;
    }

    /**
     * Linear search by id in stickers; returns -1 when nothing matches.
     */
    public int findStickerIndexById(int id) {
        for (int i = 0, size = stickers.size(); i < size; i++) {
            StickerInfo info = stickers.get(i);
            if (info.getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * A null cover is ignored, so the current one stays.
     */
    public void setCoverInfo(MediaCoverInfo neu) {
        if (neu == null) return;
        coverInfo.setData(neu);
    }

    /**
     * Removes from both lists with no undo step or notification.
     */
    public void removeDoodle(DoodleInfo info) {
        doodles.remove(info);
        pipList.remove(info);
    }

    public ArrayList<CollageInfo> getCollages() {
        return collages;
    }

    /**
     * Returns null for an index out of range.
     */
    public StickerInfo getStickerAt(int index) {
        if (index >= 0 && index < stickers.size()) {
            return stickers.get(index);
        }
        return null;
    }

    /**
     * A missing or empty path clears the cover. Otherwise the image fills the full frame (0,0 to
     * 1,1) from 0 to EditValueUtils.scaleStep.
     */
    public void setCoverImage(String path, float at) {
        // The cover is cleared when the path is empty or no file exists there.
        if (TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            coverInfo.setCover(null);
        } else {
            CaptionLiteObject figure = new CaptionLiteObject(null, path);
            figure.setShowRectF(new RectF(0, 0, 1, 1));
            figure.setTimelineRange(0, EditValueUtils.scaleStep);
            coverInfo.setCover(figure);
        }
        // Resets the audio timeline offset to 0. If it was 3000, stickers, audio and sound effects
        // move back by 3000.
        shiftAudioTimeline(0);
        // A time of 0 or more marks the cover as a video frame at that time; a negative value
        // makes it an image cover.
        if (at >= 0) {
            coverInfo.setCoverVideo(true, at);
        } else {
            coverInfo.setCoverVideo(false, 0);
        }
        // Saves the draft under 13 without notifying, then asks the screen to redraw the cover.
        onDataChanged(13, false);
        listener.refreshCover();
    }

    public void setListener(OnChangeDataListener listener) {
        this.listener = listener;
    }

    /**
     * Records a delete step, then removes the effect from both lists and the video; out-of-range
     * indexes are ignored without recording anything.
     */
    public final void removeExtEffectItemAt(int index) {
        if (index < 0 || index >= extEffects.size())
            return;
        recordUndoWithMode(promptDelete, 6);
        ExtEffectInfo info = extEffects.remove(index);
        if (info != null) {
            pipList.remove(info);
            listener.getEditorVideo().deletePIP(info.getPip(), true);
        }
        onDataChanged(6, true);
    }

    /**
     * Builds one timeline item per collage. Removing records undo; re-adding always records undo,
     * whatever updateDuration is.
     */
    public ArrayList<TimeDataInfo> getCollageTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();

        for (int i = 0; i < collages.size(); i++) {
            CollageInfo timeDataExt = collages.get(i);

            TimeDataInfo<CollageInfo> timeData = new TimeDataCollage(context, timeDataExt, i);
            timeData.setListener(new TimeDataListener<CollageInfo>() {
                @Override
                public void seekTo(int seekTime) {
                    removeCollageItemAt(seekTime, true);
                }

                @Override
                public VirtualVideoView getEditorView() {
                    return listener.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return listener.getEditorVideo();
                }

                @Override
                public void onDataChanged(CollageInfo extra, boolean updateDuration) {
                    addCollageWithToast(extra, true);
                    listener.selectById(extra.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return listener.getCurrentPosition();
                }
            });
            list.add(timeData);
        }
        return list;
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    /**
     * Touches only doodles; setPips keeps pipList in step.
     */
    public final void setDoodles(ArrayList doodles) {
        this.doodles.clear();
        if (doodles == null || doodles.isEmpty()) return;
        this.doodles.addAll(doodles);
    }

    /**
     * rebuild decides whether a delete step is recorded. The effect is removed from both lists and
     * the video, then every pip is reloaded through applyEditMode(6).
     */
    public void removeExtEffect(ExtEffectInfo info, boolean rebuild) {
        if (info == null)
            return;
        if (rebuild)
            recordUndoWithMode(promptDelete, 6);
        extEffects.remove(info);
        pipList.remove(info);
        listener.getEditorVideo().deletePIP(info.getPip(), true);
        applyEditMode(6);
        onDataChanged(6, true);
    }

    public CaptionLiteObject getCover() {
        return coverInfo.getCover();
    }

    /**
     * Like getBackgroundStickers but for every sticker type: drops stickers starting at or after
     * duration and trims ends past it in place.
     */
    public ArrayList<StickerInfo> getStickersBeforeEnd() {
        ArrayList<StickerInfo> list = new ArrayList<>();
        for (int i = 0, size = stickers.size(); i < size; i++) {
            StickerInfo sticker = stickers.get(i);
            if (sticker.getStart() >= duration) continue;
            if (sticker.getEnd() > duration) {
                sticker.setEnd(duration);
            }
            list.add(sticker);
        }
        return list;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Records a delete step, then removes the magnifier from both lists and the video;
     * out-of-range indexes are ignored without recording anything.
     */
    public final void removeMagnifierItemAt(int index) {
        if (index < 0 || index >= magnifiers.size())
            return;
        recordUndoWithMode(promptDelete, 20);
        MagnifierEffectInfo info = magnifiers.remove(index);
        if (info != null) {
            pipList.remove(info);
            listener.getEditorVideo().deletePIP(info.getPip(), true);
        }
        onDataChanged(20, true);
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    /**
     * Builds timeline items for the stickers that are not type 1, the complement of
     * getStickerTimeData.
     */
    public ArrayList<TimeDataInfo> getStickerTimeDataList() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        final int[] size = listener.getPreviewSize();
        if (listener == null || listener.getPreviewSize() == null) return list;
        int vWidth = size[0];
        int vHeight = size[1];

        for (int i = 0; i < stickers.size(); i++) {
            final StickerInfo stickerInfo = stickers.get(i);
            if (stickerInfo.getStickerType() != 1) {
                TimeDataSticker timeData = new TimeDataSticker(context, stickerInfo, i);
                timeData.setVirtualVideo(vWidth, vHeight);

                timeData.setListener(new TimeDataListener<StickerInfo>() {
                    @Override
                    public void seekTo(int seekTime) {
                        StickerInfo object = getStickerAt(seekTime);
                        if (object != null) {
                            object.removeListLiteObject(listener.getEditorVideo());
                        }
                        listener.getEditorVideo().deletePIP(object.getPip(), true);
                        listener.getEditor().refresh();
                        removeStickerItemAt(seekTime);
                    }

                    @Override
                    public VirtualVideoView getEditorView() {
                        return listener.getEditor();
                    }

                    @Override
                    public VirtualVideo getEditorVideo() {
                        return listener.getEditorVideo();
                    }

                    @Override
                    public void onDataChanged(StickerInfo extra, boolean updateDuration) {
                        addStickerWithUndo(extra, updateDuration);
                        listener.selectById(extra.getId());
                    }

                    @Override
                    public int getCurrentPosition() {
                        return listener.getCurrentPosition();
                    }
                });
                loadIcon(stickerInfo.getIcon(), timeData);
                list.add(timeData);
            }
        }
        return list;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * rebuild decides whether a delete step is recorded. The magnifier is removed from both lists
     * and the video, then every pip is reloaded through applyEditMode(20).
     */
    public void removeMagnifier(MagnifierEffectInfo info, boolean rebuild) {
        if (info == null)
            return;
        if (rebuild)
            recordUndoWithMode(promptDelete, 20);
        magnifiers.remove(info);
        pipList.remove(info);
        listener.getEditorVideo().deletePIP(info.getPip(), true);
        applyEditMode(20);
        onDataChanged(20, true);
    }

    /**
     * Filters the type-1 stickers from getBackgroundStickers, so ends are trimmed to duration
     * first, and keeps those whose timeline start equals from.
     */
    public ArrayList<StickerInfo> getStickersAtFrom(int from) {
        ArrayList<StickerInfo> list = new ArrayList<>();
        ArrayList<StickerInfo> stickerList = getBackgroundStickers();
        for (int i = 0; i < stickerList.size(); i++) {
            StickerInfo info = stickerList.get(i);
            if (info.getTimeLineFrom() == from)
                list.add(info);
        }
        return list;
    }

    public int getTimelineOffset() {
        return timelineOffset;
    }

    /**
     * Touches only extEffects; setPips keeps pipList in step.
     */
    public void setExtEffects(ArrayList effects) {
        extEffects.clear();
        if (effects == null || effects.isEmpty()) return;
        extEffects.addAll(effects);
    }

    /**
     * Returns the removed TTS item, or null without recording anything when the index is out of
     * range. Text items with the same id lose their CV flag.
     */
    public final SoundInfo removeTtsItemAt(int index) {
        if (index >= 0 && index < ttsList.size()) {
            recordUndoWithMode(promptDelete, 300);
            SoundInfo info = ttsList.remove(index);
            clearCvFlags(info.getId());
            onDataChanged(300, true);
            return info;
        }
        return null;
    }

    /**
     * range[0] must equal the sticker's timeline start and range[1] is an upper bound for its end.
     * With {1000, 5000}, a sticker from 1000 to 4000 matches; 1000 to 6000 and 1200 to 3000 do
     * not.
     */
    public ArrayList<StickerInfo> getStickersInRange(int[] range) {
        ArrayList<StickerInfo> list = new ArrayList<>();
        ArrayList<StickerInfo> stickerList = getBackgroundStickers();
        for (int i = 0; i < stickerList.size(); i++) {
            StickerInfo info = stickerList.get(i);
            if (info.getTimeLineFrom() == range[0] && info.getTimeLineTo() <= range[1])
                list.add(info);
        }
        return list;
    }


    public ThemeData getThemeData() {
        return themeData;
    }

    /**
     * Touches only magnifiers; setPips keeps pipList in step.
     */
    public void setMagnifiers(ArrayList effects) {
        magnifiers.clear();
        if (effects == null || effects.isEmpty()) return;
        magnifiers.addAll(effects);
    }

    /**
     * Records a delete step even when soundInfo is not in the list, then clears the CV flag on
     * text items with its id, notifies and returns the same object.
     */
    public SoundInfo removeTts(SoundInfo soundInfo) {
        if (soundInfo == null) return null;
        recordUndoWithMode(promptDelete, 300);
        SoundInfo info = soundInfo;
        ttsList.remove(soundInfo);
        clearCvFlags(info.getId());
        onDataChanged(300, true);
        return info;
    }

    /**
     * Returns null for an index out of range.
     */
    public DoodleInfo getDoodleAt(int index) {
        if (index >= 0 && index < doodles.size())
            return doodles.get(index);
        return null;
    }

    public int getDefaultPosition() {
        return 0;
    }

    /**
     * Records an ending change under mode 14, with the prompt chosen the same way as in
     * setWatermark, then swaps the ending media. The draft is saved without notifying, so the
     * scene list is not changed here.
     */
    public void setEndingMediaWithUndo(MediaObject media) {
        if (media != null) {
            if (endingText != null && endingText.getCaptionObject().getList() != null) {
                endingText.getCaptionObject().getList().size();
            }
        }
        String prompt;
        if (endingMedia != null) {
            if (media == null) {
                prompt = promptDelete;
            } else {
                prompt = promptAdjust;
            }
        } else {
            if (media != null)
                prompt = promptAdd;
            else prompt = promptAdjust;
        }
        recordUndoWithMode(prompt, 14);

        endingMedia = media;
        onDataChanged(14, false);
    }

    /**
     * Clears the CV flag on the first item with this id in each of the four text lists; items
     * further on with the same id keep theirs.
     */
    public final void clearCvFlags(int id) {
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).getId() == id) {
                words.get(i).setCV(false);
                break;
            }
        }
        for (int i = 0; i < captions.size(); i++) {
            if (captions.get(i).getId() == id) {
                captions.get(i).setCV(false);
                break;
            }
        }
        for (int i = 0; i < pagCaptions.size(); i++) {
            if (pagCaptions.get(i).getId() == id) {
                pagCaptions.get(i).setCV(false);
                break;
            }
        }
        for (int i = 0; i < wordTemplates.size(); i++) {
            if (wordTemplates.get(i).getId() == id) {
                wordTemplates.get(i).setCV(false);
                break;
            }
        }

    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return doodles;
    }

    /**
     * Builds the timeline items for the current displayMode. Modes 3, 12, 122 and 22 give the same
     * mixed text, sticker and drawing list; 21 gives captions only; 6 and 16 give effects with
     * particles. A mode not listed gives null.
     */
    public ArrayList<TimeDataInfo> getTimeDataByMode() {

        ArrayList<TimeDataInfo> result = null;
        if (displayMode == 20) {
            result = getMagnifierTimeData();
        } else if (displayMode == 6) {
            result = getExtEffectTimeData(true);
        } else if (displayMode == 16) {
            result = getExtEffectTimeData(true);
        } else if (displayMode == 9) {
            result = getMosaicTimeData();
        } else if (displayMode == 3
                || displayMode == 12
                || displayMode == 122) {
            result = new ArrayList<>();
            result.addAll(getStickerTimeDataList());
            result.addAll(getWordTimeData(true));
            result.addAll(getGraffitiAndDoodleTimeData());
            result.addAll(getPagCaptionTimeData(true));
        } else if (displayMode == 21) {
            result = new ArrayList<>();
            result.addAll(getCaptionTimeData(true));
        } else if (displayMode == 22) {
            result = new ArrayList<>();
            result.addAll(getStickerTimeDataList());
            result.addAll(getWordTimeData(true));
            result.addAll(getGraffitiAndDoodleTimeData());
            result.addAll(getPagCaptionTimeData(true));
        } else if (displayMode == 5) {
            result = getCollageTimeData();
        } else if (displayMode == 4) {
            result = getAudioTimeData(true);
        } else if (displayMode == 7) {
            result = getFilterTimeData();
        }
        return result;
    }

    public void setVolume(int volume) {
        // Clamps into 0 to 500: -20 becomes 0 and 800 becomes 500.
        volume = Math.max(0, volume);
        volume = Math.min(volume, 500);
        this.volume = volume;
    }

    /**
     * Length of the ending media in milliseconds, 0 when the edit has no ending.
     */
    public int getEndingDuration() {
        if (endingMedia == null) {
            return 0;
        }
        // Converted with Utils.floatToMillis, the unit used for duration.
        return Utils.floatToMillis(endingMedia.getDuration());
    }

    /**
     * The edit holds no head segment (only an ending, see getEndingMedia), so nothing is reserved
     * at the start of the timeline.
     */
    public int getHeadDuration() {
        return 0;
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return graffitiList;
    }

    /**
     * The plain text items: of these the handler keeps only the ending text.
     */
    public ArrayList<WordInfo> getWordList() {
        ArrayList<WordInfo> list = new ArrayList<>();
        if (endingText != null) {
            list.add(endingText);
        }
        return list;
    }

    /**
     * Renames a sticker item on the timeline and saves the draft of the sticker mode.
     */
    public void updateStickerName(String name, TimeDataInfo info) {
        // Renames only the timeline item, then saves a draft under 3 without recording undo.
        info.setName(name);
        saveDraft(3);
    }

    /**
     * The newest audio item (the last recording of the voice panel), or null when there is none.
     */
    public SoundInfo getLastSound() {
        int index = audioList.size() - 1;
        return index >= 0 ? audioList.get(index) : null;
    }
}
