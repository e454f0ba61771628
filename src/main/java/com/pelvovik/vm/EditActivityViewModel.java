/*
 * Prepares and restores editor state. restoreEditData reads the lists carried in the launching
 * Intent: text-to-speech entries, collages, music, filters, effects, recognised text and text
 * entries. It hands the media lists to the EditDataHandler, then turns both kinds of text into
 * caption objects sized to the player and adds them through addWordsWithPips. Other methods bind
 * collages to extended effects, place a view over a rotated collage, and delete or save drafts
 * through DraftManager. The only state kept here is stepMode and editType, which callers read back
 * through their getters.
 */
package com.pelvovik.vm;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.IRestoreCallback;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AutoWrapHelper;
import com.pelvovik.whisper.ResultText;
import com.alvaza.BaseVirtual;

import java.util.ArrayList;
import java.util.List;

public class EditActivityViewModel extends ViewModel {

    /**
     * Starts at 1 and changes only through setStepMode; within this class only getStepMode reads
     * it.
     */
    public int stepMode = 1;

    /**
     * 删除草稿
     */
    public void deleteDraft(ShortVideoInfoImp data) {
        if (data != null) {
            // The stored draft record is removed by id before the project's own data is deleted; a
            // null project does nothing.
            DraftManager.getInstance().delete(data.getId());
            data.deleteData();
        }
    }

    public int getStepMode() {
        return stepMode;
    }

    /**
     * 合成库
     */
    public void applyCollageToEffects(ArrayList extEffectList, ArrayList dataList, EditDataHandler editDataHandler) {
        // dataIndex walks the collage list once, in order. Each effect whose apply range is 0
        // takes the next unused collage as its picture-in-picture media and records that collage's
        // id in its EffectsTag. Example: apply ranges [0, 1, 0, 0] with two collages give effect 0
        // collage 0 and effect 2 collage 1, while effect 3 gets none.
        int dataIndex = 0;
        for (int i = 0; i < extEffectList.size(); i++) {
            ExtEffectInfo extEffectInfo = (ExtEffectInfo) extEffectList.get(i);
            if (extEffectInfo.getApplyRange() == 0
                    && dataIndex <= dataList.size() - 1) {
                CollageInfo collageInfo = (CollageInfo) dataList.get(dataIndex);
                extEffectInfo.setPIPMediaobject(collageInfo.getMediaObject());
                // The cast assumes every range-0 effect carries an EffectsTag as long as collages
                // remain.
                EffectsTag tag = (EffectsTag) extEffectInfo.getTag();
                tag.setPipId(collageInfo.getId());
                dataIndex++;
            }
            // Every effect is added, whether or not it received a collage, always with false as
            // the second argument.
            editDataHandler.addExtEffectWithUndo(extEffectInfo, false);
        }
    }

    /**
     * 构造 TextNode -> WordInfoExt 字幕列表
     */
    public final List buildTextCaptions(ArrayList textNodeList, int parentWidth, int parentHeight) {
        List list = new ArrayList<>();
        for (int j = 0; j < textNodeList.size(); j++) {
            TextNode textNode = (TextNode) textNodeList.get(j);
            String text = textNode.getText();
            // The node itself is rewritten with the wrapped text, so the caller's TextNode list
            // changes and content below reads the wrapped form.
            textNode.setText(AutoWrapHelper.wrapText(text));
            int begin = Utils.floatToMillis(textNode.getBegin());
            int end = Utils.floatToMillis(textNode.getEnd());
            WordInfoExt word = new WordInfoExt();
            word.getCaption().setEnableCenterPosition(true);
            // The node's hashCode becomes the caption id, which ties each caption to the TextNode
            // it was built from.
            word.setId(textNode.hashCode());
            word.setParentSize(parentWidth, parentHeight);
            word.setTimeline(begin, end);
            String content = textNode.getText();
            String colorStr = textNode.getColor();
            int textColor = Color.WHITE;
            // Only the exact lowercase string "#ffffff" skips parsing. Any other value, including
            // null or a malformed string, goes to Color.parseColor, and any exception there leaves
            // the colour white.
            if (!"#ffffff".equals(colorStr)) {
                try {
                    textColor = Color.parseColor(colorStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            word.initDefault(content, content, 7.0f, textColor, 1.0f);
            // refreshMeasuring and registeredCaption run only after initDefault, once text,
            // colour, timeline and parent size are all set on the word.
            word.refreshMeasuring();
            word.registeredCaption();
            list.add(word);
        }
        return list;
    }

    /**
     * 构造 ResultText -> WordBaseExt 字幕列表
     */
    public final List buildWordsFromResults(String hintText, ArrayList textList, int parentWidth, int parentHeight, ArrayList mtm, EditActivityHelper helper) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < textList.size(); i++) {
            ResultText resultText = (ResultText) textList.get(i);
            // toWord may return null; such results are dropped, so the returned list can be
            // shorter than textList.
            WordBaseExt word = resultText.toWord(hintText, parentWidth, parentHeight);
            if (word != null) {
                word.setCV(true);
                // Speech paths are bound only when a text-to-speech list is given; restoreEditData
                // passes null when the Intent had none.
                if (mtm != null) {
                    helper.bindSpeechPath(mtm, word);
                }
                list.add(word);
            }
        }
        return list;
    }

    /**
     * 将 View 定位到合成素材旋转后的左上角
     *
     * @param data        选中的合成素材
     * @param mPlayerRoot 用于换算坐标的容器
     * @param word        要定位的 View
     */
    public void positionViewToCollage(CollageInfo data, ViewGroup mPlayerRoot, View word) {
        // A null collage leaves the view unchanged, including its visibility.
        if (data == null) return;
        int parentWidth = mPlayerRoot.getWidth();
        int parentHeight = mPlayerRoot.getHeight();
        RectF showRectF = data.getMediaObject().getShowRectF();
        RectF pipRectF = new RectF();
        // The collage's show rect holds fractions of the container, so it is scaled to pixels; for
        // example, left 0.25 in a 1080-wide container gives x 270.
        RectF rectF = new RectF(showRectF.left * parentWidth, showRectF.top * parentHeight,
                showRectF.right * parentWidth, showRectF.bottom * parentHeight);
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        Matrix matrix = new Matrix();
        // The corners are rotated by the negated show angle about the rect centre; destPoint[0]
        // and destPoint[1] receive the rotated top-left corner.
        matrix.postRotate(-data.getMediaObject().getShowAngle(), centerX, centerY);
        float destPoint[] = new float[4];
        matrix.mapPoints(destPoint, new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom});
        matrix.mapRect(pipRectF, rectF);
        word.setVisibility(View.VISIBLE);
        // Positioning is posted so it runs after layout, when the view's width and height are
        // known; the view is then centred on the rotated corner.
        word.post(() -> {
            word.setX(destPoint[0] - word.getWidth() / 2);
            word.setY(destPoint[1] - word.getHeight() / 2);
        });
    }

    /**
     * 恢复编辑数据（媒体列表、字幕）
     */
    public void restoreEditData(Intent intent, EditDataHandler editDataHandler, IRestoreCallback restoreCallback, EditActivityHelper editActivityHelper, Resources resources) {
        // 文字转语音列表
        ArrayList<ExtSoundInfo> extSoundList = intent.getParcelableArrayListExtra("_text_sound");
        // Stays null when the Intent carries no text-to-speech entries, and is then passed on to
        // applyTextData as a null speech list.
        ArrayList soundInfoList = null;
        if (extSoundList != null && !extSoundList.isEmpty()) {
            soundInfoList = new ArrayList<>();
            for (ExtSoundInfo extSoundInfo : extSoundList) {
                soundInfoList.add(extSoundInfo.toSoundInfo());
            }
            editDataHandler.setTtsList(soundInfoList);
        }
        // 恢复合成库/音乐/滤镜/扩展特效等列表
        restoreMediaLists(intent, editDataHandler);
        // The mere presence of recognised-text results decides the 4:3 proportion, before any
        // caption is built.
        ArrayList textList = intent.getParcelableArrayListExtra("_textList");
        // 有 CV 字幕时设置宽高比为 4:3
        if (textList != null && !textList.isEmpty()) {
            editDataHandler.setProportion(1.3333334f);
        }
        // 构造并设置字幕列表
        BaseVirtual.Size size = restoreCallback.getSize();
        // 构造 TextNode 字幕列表
        ArrayList textNodeList = intent.getParcelableArrayListExtra("_textNodeList");
        // 设置字幕数据
        applyTextData(textList, textNodeList, size, soundInfoList, editActivityHelper, editDataHandler, resources.getString(R.string.sub_hint));
    }

    /**
     * 恢复各类媒体列表（合成、音乐、滤镜、扩展特效）
     */
    public final void restoreMediaLists(Intent intent, EditDataHandler editDataHandler) {
        // 合成库列表
        ArrayList dataList = intent.getParcelableArrayListExtra("_collage_list");
        // Each list is applied only when it is present and non-empty; otherwise the handler keeps
        // what it already had.
        if (dataList != null && !dataList.isEmpty()) {
            // Collages are recorded twice: appended to the handler's pip list and also set as its
            // collage list.
            editDataHandler.getPipList().addAll(dataList);
            editDataHandler.setCollages(dataList);
        }

        // 音乐列表
        ArrayList audioList = intent.getParcelableArrayListExtra("_music_list");
        if (audioList != null && !audioList.isEmpty()) {
            editDataHandler.setMusicList(audioList);
        }

        // 滤镜列表
        ArrayList filterList = intent.getParcelableArrayListExtra("_filterList");
        if (filterList != null && !filterList.isEmpty()) {
            editDataHandler.setFilterList(filterList);
        }

        // 扩展特效列表
        ArrayList extEffectList = intent.getParcelableArrayListExtra("_effectList");
        if (extEffectList != null && !extEffectList.isEmpty()) {
            editDataHandler.setExtEffectList(extEffectList);
        }
    }

    /**
     * 应用字幕数据（语音转文字结果 + 文字条目）
     *
     * @param textList           语音转文字结果列表
     * @param textNodeList       文字条目列表
     * @param size               尺寸
     * @param mtm                文字转语音列表
     * @param editActivityHelper 编辑 Helper
     * @param editDataHandler    编辑数据处理器
     * @param hintText           提示文字
     */
    public final void applyTextData(ArrayList textList, ArrayList textNodeList, BaseVirtual.Size size, ArrayList mtm, EditActivityHelper editActivityHelper, EditDataHandler editDataHandler, String hintText) {
        // 设置字幕列表(CV)
        if (textList != null && !textList.isEmpty()) {
            // Recognised-text words are added before text-entry captions, so when both exist they
            // reach the handler in that order; size must be non-null whenever either list has
            // items.
            List list = buildWordsFromResults(hintText, textList, size.getWidth(), size.getHeight(), mtm, editActivityHelper);
            editDataHandler.addWordsWithPips(list, false);
        }

        // 设置字幕列表(文字条目)
        if (textNodeList != null && !textNodeList.isEmpty()) {
            List list = buildTextCaptions(textNodeList, size.getWidth(), size.getHeight());
            editDataHandler.addWordsWithPips(list, false);
        }
    }

    public void setStepMode(int mode) {
        stepMode = mode;
    }

    /**
     * 0 for a new project, 1 for a draft opened again; 0 until setEditType.
     */
    public int editType;

    public void setEditType(int type) {
        editType = type;
    }

    /**
     * How leaving the editor ends: 1 (a draft opened again) rolls the draft back to its snapshot,
     * anything else saves it.
     */
    public int getExitType() {
        return editType;
    }

    /**
     * Writes the project to the draft box: the stored draft is updated, or the project is added
     * when it is not stored yet. A null project is ignored.
     */
    public void saveToDraft(ShortVideoInfoImp info) {
        // An update result of zero or less is taken to mean that no stored draft matched, which
        // triggers the insert.
        if (info != null && DraftManager.getInstance().update(info) <= 0) {
            DraftManager.getInstance().insert(info);
        }
    }

    /**
     * Shows the collage's icon at the rotated top-left corner of the collage in the preview.
     */
    public void showCollage(CollageInfo collageInfo, FrameLayout container, ImageView icon) {
        // Delegates directly, so a null collage leaves the icon as it is.
        positionViewToCollage(collageInfo, container, icon);
    }
}
