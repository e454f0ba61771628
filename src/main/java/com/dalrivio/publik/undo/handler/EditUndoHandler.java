/*
 * Keeps the in-memory lists of timeline items for a media editor (words, collages, effects,
 * graffiti, mosaics, sounds, audio and others) and records edits as UndoInfo entries on a deque
 * limited to 30. getInstance makes one shared instance lazily, and the Context of that first call
 * fills the static label strings used by the edit methods. recordUndo is the only method that
 * pushes onto undoStack and adds a label. The add, remove, replace and update methods append their
 * item, copy, id or timeline to whichever UndoInfo is at the head of undoStack at that moment, so
 * an edit joins the newest recorded step; with an empty undoStack the lists change and nothing is
 * recorded. Most add and update methods then call notifyChanged to tell the registered listener.
 */
package com.dalrivio.publik.undo.handler;

import android.content.Context;
import android.view.View;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.pelvovik.model.AudioInfo;
import com.dalrivio.publik.listener.OnStepListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.UndoInfo;
import com.pelvovik.utils.IMediaParamImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class EditUndoHandler implements OnStepListener {

    public static EditUndoHandler instance;

    /**
     * The context is used only when the instance is first made; later calls return the same object
     * and ignore their argument.
     */
    public static EditUndoHandler getInstance(Context context) {
        if (instance == null) {
            instance = new EditUndoHandler(context);
        }
        return instance;

    }


    /**
     * These are static, so each constructor run with a non-null context overwrites them for every
     * caller; with a null context they keep their previous values.
     */
    public static String deleteText;
    public static String addText;
    public static String adjustText;
    public static String replaceText;
    public Context context;
    public final int maxSteps = 30;
    /**
     * recordUndo puts the newest entry at the head with offerFirst, and the oldest is dropped from
     * the tail with pollLast, so peekFirst always sees the most recent step.
     */
    public Deque undoStack = new LinkedBlockingDeque(30);
    public Deque redoStack = new LinkedBlockingDeque(30);

    /**
     * Kept in the opposite order to undoStack: the newest label is appended at the end and the
     * oldest sits at index 0, which recordUndo and undo rely on when trimming.
     */
    public ArrayList undoLabels = new ArrayList();
    public ArrayList redoLabels = new ArrayList();

    public boolean hasPending;

    public View undoButton;
    public View redoButton;

    //跟随时间轴,保证小于等于当前时间轴的.
    public int currentTime;
    public boolean changed = false;

    public EditUndoHandler(Context context) {
        // Returning early leaves context null, and describe and addCollageCopy both read it.
        if (context == null) return;
        this.context = context;
        deleteText = context.getString(R.string.del);
        addText = context.getString(R.string.prompt_add);
        adjustText = context.getString(R.string.prompt_adjust);
        replaceText = context.getString(R.string.replace);
    }

    public int stepCount = 0;
    public float scale = 0.5F;
    public int maxValue = 100;

    public class BackGroundInfo {


    }

    /**
     * 比较器，用于涂鸦排序
     */
    public Comparator comparator = null;

    public float progress = 0.0f;//进度,默认为0

    public Scene scene = null;
    /**
     * 背景信息
     */
    public BackGroundInfo backgroundInfo = null;

    public MediaCoverInfo mediaCoverInfo = null;

    public ArrayList effectInfos = new ArrayList();

    public IMediaParamImp mediaParam = null;

    public ArrayList resourceList = new ArrayList();

    public Float defaultRatio = Float.NaN;
    /**
     * addCollage, addCollageCopy and replaceCollage match entries by getId, so each id is expected
     * to appear at most once here.
     */
    public ArrayList collageInfos = new ArrayList();//画中画
    /**
     * Filled only through updateCollageCache and removeCollageCache, which also match by id;
     * clearAll does not empty it.
     */
    public ArrayList collageCache = new ArrayList();

    public ArrayList lastSticker = null;

    public ArrayList graffitiInfos = new ArrayList();//涂鸦

    public ArrayList wordInfos = new ArrayList();//文字
    /**
     * Set by saveWordSnapshot and passed to recordUndo by updateWord as the step's list, so it
     * must be taken before a word is edited to hold the earlier state.
     */
    public ArrayList wordSnapshot = null; // 当前文字的副本

    public ArrayList stickerList = new ArrayList();//贴图列表

    public ArrayList moInfos = new ArrayList();//马赛克/去水印

    public ArrayList soundInfos = new ArrayList();

    public ArrayList timedItems = new ArrayList();
    public ArrayList audioInfos = new ArrayList();

    public int savedIndex = 0;

    /**
     * 供外界监听数据变化的接口
     */
    public interface OnChangeDataListener {
        /**
         * notifyChanged calls this only with true.
         */
        void onDataChanged(boolean canContinue);
    }

    public OnChangeDataListener listener;

    public ArrayList getEffectInfos() {
        return effectInfos;
    }

    public ArrayList getResourceList() {
        return resourceList;
    }

    public ArrayList getGraffitiAtTime() {
        ArrayList timeGraffited = new ArrayList();
        // Sorting happens in place on graffitiInfos itself, and with comparator still null
        // Collections.sort falls back to the elements' natural ordering.
        if (graffitiInfos.size() >= 2) {
            Collections.sort(graffitiInfos, comparator); //对图层排序
        }
        for (GraffitiInfo graffiti : (ArrayList<GraffitiInfo>) graffitiInfos) {
            // Example with currentTime 5000: an item from 2000 to 8000 is included and has its
            // timeline set to 5000, one from 2000 to 4000 is included unchanged, and one starting
            // at 6000 is left out.
            if (graffiti.getStart() <= currentTime) {
                // 结束时间超过当前时间的，把时间线设到当前时间
                if (graffiti.getEnd() > currentTime) {
                    // This changes the shared GraffitiInfo object, since the result list holds the
                    // same instances as graffitiInfos.
                    graffiti.setTimelineTo(currentTime);
                }
                timeGraffited.add(graffiti);
            }
        }
        return timeGraffited;
    }

    public ArrayList getMoInfos() {
        return moInfos;
    }

    public ArrayList getSoundInfos() {
        return soundInfos;
    }

    /**
     * Builds the label as "<type name>\t<getName()>". Codes not listed here give only the tab and
     * getName().
     * Needs context to be non-null.
     */
    public final String describe(UndoInfo undoInfo) {
        // Codes 1, 36, 37 and 39 share one label, as do 5 and 38, 14 and 15, and 61 and 62; the
        // label comes from the first matching branch.
        int type = undoInfo.getMode();
        StringBuilder sb = new StringBuilder();
        if (type == 1 || type == 36 || type == 37 || type == 39) {
            sb.append(context.getString(R.string.media));
        } else if (type == 30) {
            sb.append(context.getString(R.string.edit_menu_text));
        } else if (type == 31) {
            sb.append(context.getString(R.string.sticker));
        } else if (type == 32) {
            sb.append(context.getString(R.string.matting_music));
        } else if (type == 33) {
            sb.append(context.getString(R.string.sound));
        } else if (type == 34) {
            sb.append(context.getString(R.string.audio));
        } else if (type == 5
                || type == 38) {
            sb.append(context.getString(R.string.collage));
        } else if (type == 12) {
            sb.append(context.getString(R.string.edit_menu_doodle));
        } else if (type == 9) {
            sb.append(context.getString(R.string.mosaic));
        } else if (type == 11) {
            sb.append(context.getString(R.string.dewatermark));
        } else if (type == 6) {
            sb.append(context.getString(R.string.effect));
        } else if (type == 7) {
            sb.append(context.getString(R.string.filter));
        } else if (type == 13) {
            sb.append(context.getString(R.string.cover));
        } else if (type == 14) {
            sb.append(context.getString(R.string.edit_menu_ending));
        } else if (type == 15) {
            sb.append(context.getString(R.string.edit_menu_ending));
        } else if (type == 10) {
            sb.append(context.getString(R.string.watermark));
        } else if (type == 60) {
            sb.append(context.getString(R.string.volume));
        } else if (type == 2) {
            sb.append(context.getString(R.string.edit_menu_proportion));
        } else if (type == 8) {
            sb.append(context.getString(R.string.edit_menu_background));
        } else if (type == 61) {
            sb.append(context.getString(R.string.sound_effect));
        } else if (type == 62) {
            sb.append(context.getString(R.string.sound_effect));
        }

        sb.append("\t");
        sb.append(undoInfo.getName());
        return sb.toString();
    }

    public IMediaParamImp getMediaParam() {
        return mediaParam;
    }

    /**
     * 更新撤销与重做按钮状态，如果false为不可点击状态，true为可点击状态
     */
    public void updateButtons() {
        // The null checks let this run before either button view has been attached.
        if (undoButton != null) {
            undoButton.setEnabled(!undoStack.isEmpty());
        }
        if (redoButton != null) {
            redoButton.setEnabled(!redoStack.isEmpty());
        }
    }

    public void startStep(String title, int UndoInfo) {

    }


    public final void notifyChanged(int UndoInfo, boolean add) {
        // Only additions reach the listener, and the mode argument is not read; the remove methods
        // never call this.
        if (add && listener != null) {
            listener.onDataChanged(true);
        }

    }

    public ArrayList tempInfo = null;

    /**
     * 撤销内容，并更新UI
     */
    public void undo() {
        // Only the newest entry and the last label are dropped; the data lists and redoStack are
        // left as they are.
        if (!undoStack.isEmpty()) {
            undoStack.pollFirst();
        }
        if (undoLabels.size() > 0) {
            undoLabels.remove(undoLabels.size() - 1);
        }
        updateButtons();
    }


    public void saveWordSnapshot() {
        this.wordSnapshot = buildWordSnapshot();
    }


    /**
     * soundInfos, collageCache, the undo and redo stacks and their labels are not cleared here.
     */
    public void clearAll() {
        effectInfos.clear();
        audioInfos.clear();
        wordInfos.clear();
        collageInfos.clear();
        stickerList.clear();
        timedItems.clear();
        resourceList.clear();
        graffitiInfos.clear();
        moInfos.clear();
    }


    public void removeCollageCache(CollageInfo info) {
        if (info == null)
            return;

        for (int i = 0; i < collageCache.size(); i++) {
            CollageInfo collageInfo = (CollageInfo) collageCache.get(i);
            // Only the first entry with a matching id is removed.
            if (collageInfo.getId() == info.getId()) {
                collageCache.remove(i);
                return;
            }
        }
    }

    public void replaceCollage(CollageInfo newInfo, String name, int UndoInfo) {
        if (newInfo == null) {
            return;
        }
        startStep(name, UndoInfo);

        // If no collage has the new id, collageInfos stays unchanged but the id is still added to
        // the head entry below.
        for (Object object : collageInfos) {
            CollageInfo collageInfo = (CollageInfo) object;
            if (collageInfo.getId() == newInfo.getId()) {
                int index = collageInfos
                        .indexOf(collageInfo);
                collageInfos.set(index,
                        newInfo);
                break;
            }
        }

        // The step records only the id of the new collage, not the object.
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(newInfo.getId());
        }
        notifyChanged(UndoInfo, true);
    }

    public void replaceEffect(EffectInfo newInfo, int id) {
        if (newInfo == null)
            return;

        startStep(adjustText, 6);

        // There is no break, so every effect whose tag has this id is replaced by the same
        // newInfo.
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectsTag tag = (EffectsTag) ((EffectInfo) effectInfos
                    .get(i)).getTag();
            if (tag.getNId() == id) {
                effectInfos.set(i, newInfo);
            }

        }

        // Records the pair of old and new tag ids; for example replacing id 4 with an effect
        // tagged 9 stores {4, 9}. No listener is notified.
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst())
                    .getList().add(new int[]{id,
                            ((EffectsTag) newInfo.getTag()).getNId()});
        }

    }


    public void setCollageInfos(ArrayList infos) {
        collageInfos.clear();
        // The list is cleared first, so a null or empty argument leaves no collages.
        if (infos == null || infos.size() <= 0) {
            return;
        }

        for (int i = 0; i < infos.size(); i++) {
            CollageInfo collageInfo = (CollageInfo) infos.get(i);
            // Null elements in the input are skipped rather than stored.
            if (collageInfo == null) {
                continue;
            }
            collageInfos.add(collageInfo);
        }
    }

    public void setGraffitiInfos(ArrayList graffitiInfos) {
        this.graffitiInfos.clear();
        if (graffitiInfos == null || graffitiInfos.size() <= 0) {
            return;
        }
        // Only the elements are taken; the argument list itself is not kept, so later changes to
        // it do not reach this handler. The other set methods below work the same way.
        this.graffitiInfos.addAll(graffitiInfos);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setMoInfos(ArrayList moInfos) {
        this.moInfos.clear();
        if (moInfos == null || moInfos.size() <= 0) {
            return;
        }
        this.moInfos.addAll(moInfos);
    }

    public void setSoundInfos(ArrayList soundInfos) {
        this.soundInfos.clear();
        if (soundInfos == null || soundInfos.size() <= 0) {
            return;
        }
        this.soundInfos.addAll(soundInfos);
    }


    public void setStickerList(ArrayList stickerInfos) {
        this.stickerList.clear();
        if (stickerInfos == null || stickerInfos.size() <= 0) {
            return;
        }
        this.stickerList.addAll(stickerInfos);
    }

    public void setWordInfos(ArrayList wordInfos) {
        this.wordInfos.clear();
        if (wordInfos == null || wordInfos.size() <= 0) {
            return;
        }
        this.wordInfos.addAll(wordInfos);
    }


    public void updateCollageCache(CollageInfo info) {
        if (info == null)
            return;

        // Works as an upsert: i reaches size only when no id matched, and then the info is
        // appended.
        int i = 0;
        for (; i < collageCache.size(); i++) {
            CollageInfo collageInfo = (CollageInfo) collageCache.get(i);
            if (collageInfo.getId() == info.getId()) {
                collageCache.set(i, info);
                break;
            }
        }
        if (i >= collageCache.size()) {
            collageCache.add(info);
        }
    }


    public void addAudio(AudioInfo info) {
        if (info == null)
            return;
        startStep(addText, 34);
        // The stored item is a new AudioInfo built from info, and that same new instance goes into
        // the step's list.
        AudioInfo newInfo = new AudioInfo(info);
        audioInfos.add(newInfo);
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(newInfo);
        }
        notifyChanged(34, true);

    }

    public void addCollage(CollageInfo info) {
        if (info == null)
            return;

        // An id already present is replaced in place with no step recorded and no notification.
        for (CollageInfo collageInfo : (ArrayList<CollageInfo>) collageInfos) {
            if (collageInfo.getId() == info.getId()) {
                int index = collageInfos.indexOf(collageInfo);
                collageInfos.set(index, info);
                return;
            }
        }
        startStep(addText, 5);
        // The list keeps info itself while the step gets info.copy(), so later changes to info are
        // not seen in the record.
        collageInfos.add(info);
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info.copy());
        }
        notifyChanged(5, true);
    }

    public void addEffect(EffectInfo info) {
        if (info == null)
            return;

        startStep(addText, 6);
        // Reversed from addCollage: the list gets a copy and the step keeps the caller's info.
        effectInfos.add(info.copy());
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }
        notifyChanged(6, true);

    }

    public void addGraffiti(GraffitiInfo info) {
        if (info == null) {
            return;
        }

        startStep(addText, 12);

        // The same object is stored in the list and in the step.
        graffitiInfos.add(info);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst())
                    .getList().add(info);
        }
        notifyChanged(12, true);
    }

    public void addMo(MOInfo info, boolean isVideo) {
        if (info == null) {
            return;
        }
        int UndoInfo;
        // Video mosaics use mode 9 and other items mode 11, but notifyChanged below always
        // receives 9.
        if (isVideo)
            UndoInfo = 9;
        else
            UndoInfo = 11;
        startStep(addText, UndoInfo);
        moInfos.add(info.copy());
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info.copy());
        }
        notifyChanged(9, true);
    }

    public void addSound(SoundInfo info) {
        if (info == null)
            return;
        startStep(addText, 32);

        // As in addAudio, one new SoundInfo built from info is shared by the list and the step.
        SoundInfo newInfo = new SoundInfo(info);
        soundInfos.add(newInfo);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(newInfo);
        }
        notifyChanged(32, true);

    }

    public void addSticker(StickerInfo info) {

    }

    public void recordUndo(int UndoInfo, String modify, ArrayList modifyText) {
        if (modifyText == null)
            return;
        // Any new step empties the redo history.
        redoStack.clear();
        redoLabels.clear();
        // Trims before pushing so the deque stays at 30 or fewer: with 30 entries, the oldest
        // entry and label 0 go, and the new one brings the size back to 30.
        if (undoStack.size() >= 30) {
            undoStack.pollLast();
            undoLabels.remove(0);
        }
        // Returns earlier when the list is null, so no entry or label is made and redo history is
        // kept.
        UndoInfo undoInfo = new UndoInfo(UndoInfo, modify, modifyText);
        // If the bounded deque still refuses the entry, one more oldest entry is dropped and the
        // push is tried once again; a label is added only when a push succeeds.
        if (!undoStack.offerFirst(undoInfo)) {
            undoStack.pollLast();
            undoLabels.remove(0);
            if (undoStack.offerFirst(undoInfo)) {
                undoLabels.add(describe(undoInfo));
            }
        } else {
            undoLabels.add(describe(undoInfo));
        }

        updateButtons();
    }

    public void addWord(WordInfoExt word) {
        if (word == null)
            return;

        // A word with a known id is replaced in place, with no step and no notification. Only new
        // ids are recorded and stored as word.copy().
        for (WordInfoExt info : (ArrayList<WordInfoExt>) wordInfos) {
            if (info.getId() == word.getId()) {
                int index = wordInfos.indexOf(info);
                wordInfos.set(index, word);
                return;
            }
        }
        startStep(addText, 30);
        WordInfoExt newWord = word.copy();
        wordInfos.add(newWord);
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(newWord);
        }
        notifyChanged(30, true);

    }

    public void addCollageCopy(CollageInfo info) {

        if (info == null)
            return;
        for (CollageInfo collageInfo : (ArrayList<CollageInfo>) collageInfos) {
            if (collageInfo.getId() == info.getId()) {
                int index = collageInfos.indexOf(collageInfo);
                collageInfos.set(index, info);
                return;
            }
        }

        // Uses mode 75 and the copy label for the step, and like addCollage replaces an existing
        // id in place without a record.
        startStep(context.getResources().getString(R.string.preview_copy), 75);


        collageInfos.add(info);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }
        notifyChanged(75, true);

    }

    public void removeAudio(AudioInfo info) {
        if (info == null) {
            return;
        }
        startStep(deleteText, 34);

        // The removed item is recorded before the list changes; only the first entry with the same
        // id is removed, and no listener is notified.
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }

        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo aInfo = (AudioInfo) audioInfos.get(i);

            if (aInfo.getId() == info.getId()) {
                audioInfos.remove(i);
                break;
            }
        }

    }

    public void removeCollage(CollageInfo info) {
        if (info == null)
            return;

        startStep(deleteText, 5);


        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }

        for (int i = 0; i < collageInfos.size(); i++) {
            CollageInfo collageInfo = (CollageInfo) collageInfos.get(i);

            if (collageInfo.getId() == info.getId()) {
                collageInfos.remove(i);
                break;
            }
        }
    }

    public void removeEffect(EffectInfo info) {
        if (info == null)
            return;
        startStep(deleteText, 6);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }
        // Effects are matched by the tag's id, not by object identity.
        int id = ((EffectsTag) info.getTag()).getNId();
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectsTag tag = (EffectsTag) ((EffectInfo) effectInfos
                    .get(i)).getTag();
            if (tag.getNId() == id) {
                effectInfos.remove(i);
                // Stepping back keeps the element that shifted into slot i from being skipped; for
                // tag ids [3, 3, 5] and id 3, both 3s are removed.
                i--;
            }
        }

    }

    public void removeGraffiti(GraffitiInfo info) {
        if (info == null) {
            return;
        }
        startStep(deleteText, 12);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }

        for (int i = 0; i < graffitiInfos.size(); i++) {
            GraffitiInfo graffitiInfo = (GraffitiInfo) graffitiInfos.get(i);

            if (graffitiInfo.getId() == info.getId()) {
                graffitiInfos.remove(i);
                break;
            }
        }

    }

    public void removeMo(MOInfo info, boolean isVideo) {
        if (info == null) {
            return;
        }
        // Chooses mode 9 for video and 11 otherwise, as in addMo.
        int UndoInfo;
        if (isVideo)
            UndoInfo = 9;
        else
            UndoInfo = 11;
        startStep(deleteText, UndoInfo);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }

        for (int i = 0; i < moInfos.size(); i++) {
            MOInfo moInfo = (MOInfo) moInfos.get(i);

            if (moInfo.getId() == info.getId()) {
                moInfos.remove(i);
                break;
            }
        }


    }

    public void removeSound(SoundInfo info) {
        if (info == null)
            return;

        startStep(deleteText, 32);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(info);
        }


        for (int i = 0; i < soundInfos.size(); i++) {
            SoundInfo sInfo = (SoundInfo) soundInfos.get(i);

            if (sInfo.getId() == info.getId()) {
                soundInfos.remove(i);
                break;
            }
        }

    }

    /**
     * Returns true for any argument, including null.
     */
    public boolean isStickerRemovable(StickerInfo info) {
        return true;
    }


    public void removeWord(WordInfoExt word) {
        // There is no null check here, unlike the other remove methods; the word object passed in
        // is recorded, and the first entry with its id is removed.
        startStep(deleteText, 30);

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(word);
        }

        for (int i = 0; i < wordInfos.size(); i++) {
            WordInfoExt info = (WordInfoExt) wordInfos.get(i);

            if (info.getId() == word.getId()) {
                wordInfos.remove(i);
                break;
            }
        }
    }

    public void replaceSticker(StickerInfo newInfo, StickerInfo oldInfo) {
    }

    public void updateAudio(AudioInfo info, int[] timeline) {
        if (info == null)
            return;
        startStep(adjustText, 34);

        // There is no break, so every entry with this id is replaced; the step records only the
        // timeline array, not the audio item.
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo aInfo = (AudioInfo) audioInfos.get(i);

            if (aInfo.getId() == info.getId()) {
                audioInfos.set(i, info);
            }
        }

        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(timeline);
        }
        notifyChanged(34, true);
    }

    public void setListener(OnChangeDataListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike updateAudio and updateSound, the step records the updated MOInfo itself, and
     * notifyChanged gets 9 for both kinds.
     */
    public void updateMo(MOInfo info, boolean isVideo) {
        if (info == null) {
            return;
        }
        int UndoInfo;
        if (isVideo)
            UndoInfo = 9;
        else
            UndoInfo = 11;
        startStep(adjustText, UndoInfo);


        for (int i = 0; i < moInfos.size(); i++) {
            MOInfo moInfo = (MOInfo) moInfos.get(i);

            if (moInfo.getId() == info.getId()) {
                moInfos.set(i, info);
                break;
            }
        }


        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst())
                    .getList().add(info);
        }
        notifyChanged(9, true);

    }

    public void updateSound(SoundInfo info, int[] timeline) {
        if (info == null)
            return;
        startStep(adjustText, 32);

        // Stops at the first match, unlike updateAudio, and records the timeline array.
        for (int i = 0; i < soundInfos.size(); i++) {
            SoundInfo sInfo = (SoundInfo) soundInfos.get(i);

            if (sInfo.getId() == info.getId()) {
                soundInfos.set(i, info);
                break;
            }
        }


        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(timeline);
        }

        notifyChanged(32, true);

    }

    public void updateWord(WordInfoExt newInfo) {

        if (newInfo == null)
            return;


        // Opens a new step whose list is the word snapshot, which also clears redo history; if
        // wordSnapshot is null, no step is pushed and newInfo below joins the previous head entry.
        recordUndo(30, adjustText, wordSnapshot);

        for (WordInfoExt wInfo : (ArrayList<WordInfoExt>) wordInfos) {

            // Every entry with the new word's id is replaced, since the loop has no break.
            if (wInfo.getId() == newInfo.getId()) {
                int index = wordInfos.indexOf(wInfo);
                wordInfos.set(index, newInfo);
            }

        }

        // The new word is added after the snapshot copies, so the step holds the old words
        // followed by the new one.
        if (undoStack.peekFirst() != null) {
            ((UndoInfo) undoStack.peekFirst()).getList().add(newInfo);
        }
        notifyChanged(30, true);


    }


    public ArrayList getAudioInfos() {
        return audioInfos;
    }

    /**
     * One entry per current word, built by copy(), in list order.
     */
    public final ArrayList buildWordSnapshot() {
        // Each word is copied, so later edits to wordInfos leave a saved snapshot as it was.
        ArrayList words = new ArrayList();
        for (int i = 0; i < wordInfos.size(); i++) {
            WordInfoExt word = (WordInfoExt) wordInfos.get(i);
            words.add(word.copy());
        }
        return words;
    }


    public ArrayList getCollageInfos() {
        return collageInfos;
    }


}
