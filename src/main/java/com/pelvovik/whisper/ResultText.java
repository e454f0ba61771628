/*
 * Holds one recognized subtitle segment: an id, a start and end in milliseconds, its text and a
 * text size. It is built either by parsing a pipe-separated line from the recognizer or from
 * explicit values. It turns itself into caption or word objects for the editor, or into a
 * TextNode. Only id, start, end, content and textSize cross a Parcel.
 */
package com.pelvovik.whisper;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.WordImportantHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

/**
 * 识别结果数据
 */
public class ResultText implements Parcelable {

    /**
     * Unparceling goes through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<ResultText> CREATOR = new Parcelable.Creator<ResultText>() {
        @Override
        public ResultText createFromParcel(Parcel in) {
            return new ResultText(in);
        }

        @Override
        public ResultText[] newArray(int size) {
            return new ResultText[size];
        }
    };
    public int id;
    public int start;
    public int end;
    public String content;
    public float textSize = CommonStyleUtils.defaultTextSize;
    /**
     * These transient fields and index are left out of writeToParcel, so a copy made from a Parcel
     * has them at their defaults.
     */
    public transient String rawText;
    public transient int pendingState = 0;


    public int index;


    /**
     * Parses "start|end|text", where both numbers count tens of milliseconds; for example
     * "150|320|abc" gives start 1500 and end 3200. With fewer than three parts, or an empty text,
     * every field keeps its default, so content stays null. Only split[2] is kept, so anything
     * after a further pipe is dropped.
     */
    public ResultText(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] split = text.split("\\|");
            if (split.length >= 3) {
                try {
                    start = Integer.parseInt(split[0]) * 10;   //转成毫秒
                    end = Integer.parseInt(split[1]) * 10;
                    try {
                        // Converts traditional Chinese characters to simplified ones; if the
                        // converter throws IOException, the raw text is kept.
                        content = JChineseConvertor.getInstance().t2s(split[2]);
                    } catch (IOException e) {
                        content = split[2];
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric time resets both times and empties the content, which the
                    // converters below then reject.
                    start = 0;
                    end = 0;
                    content = "";
                }
            }
        }
    }

    /**
     * Keeps this segment's start and end but takes the new id and text; textSize goes back to the
     * default because it is not copied.
     */
    public ResultText withContent(int nIndex, String content) {
        return new ResultText(nIndex, content, start, end);
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null unless content is non-empty, start < end and end > 0. Lyric mode builds a
     * WordCaptionInfoExt, otherwise a WordInfoExt. The hint text comes from veEditor's resources
     * and stays empty when veEditor is null.
     */
    public WordBaseExt toCaptionWord(VirtualVideo virtualVideo, VirtualVideoView veEditor, boolean bLyricMode, String lyricPath, float nClipWidth) {
        if (!TextUtils.isEmpty(content) && start < end && end > 0) {
            WordBaseExt wordInfo;
            if (bLyricMode) {
                wordInfo = new WordCaptionInfoExt();
            } else {
                wordInfo = new WordInfoExt();
            }
            String text = "";
            if (veEditor != null) {
                text = veEditor.getContext().getString(R.string.sub_hint);
            }
            wordInfo.getCaption().setEnableCenterPosition(true);
            wordInfo.setId(id);
            wordInfo.setIsExtractWord(true);//是否提取的识别
            wordInfo.setVirtualVideo(virtualVideo, veEditor);

            wordInfo.setTimeline(start, end);
            wordInfo.initDefault(text, content, textSize, Color.WHITE, 1.0f, nClipWidth);
            wordInfo.getCaption().setWordWarpSize(0.95f);
            wordInfo.refreshMeasuring();
            wordInfo.registeredCaption();
            if (!TextUtils.isEmpty(lyricPath)) {
                WordImportantHelper.applyKeywordStyle(wordInfo, content, lyricPath, null);
            }
            wordInfo.getCaption().refresh(true, false, false);
            //不立刻缓存图片以及测量
            wordInfo.bMeasureImmediately = false;
            return wordInfo;
        }
        return null;
    }


    /**
     * Uses the same validity check as toCaptionWord, but always builds a WordInfoExt sized to the
     * given frame, and passes text where toCaptionWord passes its hint.
     */
    public WordBaseExt toWord(String text, int nFrameWidth, int nFrameHeight) {
        if (!TextUtils.isEmpty(content) && start < end && end > 0) {
            WordInfoExt wordInfo = new WordInfoExt();
            wordInfo.getCaption().setEnableCenterPosition(true);
            wordInfo.setId(id);
            wordInfo.setIsExtractWord(true);//是否提取的识别
            wordInfo.setParentSize(nFrameWidth, nFrameHeight);
            wordInfo.setTimeline(start, end);
            wordInfo.initDefault(text, content, textSize, Color.WHITE, 1.0f);
            wordInfo.getCaption().setWordWarpSize(0.95f);
            wordInfo.refreshMeasuring();
            wordInfo.registeredCaption();
            return wordInfo;
        }
        return null;
    }

    public void resetTextSize() {
        // Halves the default size; for example, a default of 40 gives 20.
        setTextSize(0.5f * CommonStyleUtils.defaultTextSize);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Times are passed through Utils.intMillisToSeconds; id and content are copied as they are.
     */
    public TextNode toTextNode() {
        TextNode node = new TextNode();
        node.setId(id);
        node.setText(content);
        node.setBegin(Utils.intMillisToSeconds(start));
        node.setEnd(Utils.intMillisToSeconds(end));
        return node;
    }

    @Override
    public String toString() {
        return "ResultText{" +
                "nId=" + id +
                ", start=" + start +
                ", end=" + end +
                ", content='" + content + '\'' +
                ", nTextSize=" + textSize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(start);
        parcel.writeInt(end);
        parcel.writeString(content);
        parcel.writeFloat(textSize);
    }


    public ResultText(int nId, String content, int begin, int end) {
        this.id = nId;
        this.start = begin;
        this.end = end;
        this.content = content;
    }

    public ResultText(Parcel p) {
        id = p.readInt();
        start = p.readInt();
        end = p.readInt();
        content = p.readString();
        textSize = p.readFloat();
    }
}
