/*
 * Holds the text editor's UI state as LiveData so it outlives the fragment's views: colours,
 * selected font, alignment code, panel mode, style index and font list. The defaults are white
 * text and background, no font, alignment 5, panel 0 and style 0. loadFonts fetches the font list
 * once on a background thread and puts a localized default entry first; later calls re-emit the
 * cached list instead. normalizeWord reads the container through videoHandler, so setVideoHandler
 * must be called before it.
 */
package com.pelvovik.activity.lite.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.net.TTFUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class TextFragmentViewModel extends ViewModel {
    public MutableLiveData<Integer> textColor = new MutableLiveData<>(Color.WHITE);
    public MutableLiveData<Integer> backgroundColor = new MutableLiveData<>(Color.WHITE);
    public MutableLiveData<TtfInfo> selectedFont = new MutableLiveData<>(null);
    /**
     * Code 5 is the start of the 5, 6, 4 cycle in toggleAlignment; TextFragment shows any code
     * other than 4 or 6 as left alignment.
     */
    public MutableLiveData<Integer> alignment = new MutableLiveData<>(5);
    public MutableLiveData<List<TtfInfo>> fontList = new MutableLiveData<>();
    public MutableLiveData<Integer> panelMode = new MutableLiveData<>(0);
    public MutableLiveData<Integer> styleIndex = new MutableLiveData<>(0);
    public VideoHandlerListener videoHandler;

    public MutableLiveData<Integer> getPanelMode() {
        return panelMode;
    }

    public MutableLiveData<List<TtfInfo>> getFontList() {
        return fontList;
    }

    public MutableLiveData<TtfInfo> getSelectedFont() {
        return selectedFont;
    }
    public MutableLiveData<Integer> getTextColor() {
        return textColor;
    }


    public MutableLiveData<Integer> getAlignment() {
        return alignment;
    }

    public MutableLiveData<Integer> getStyleIndex() {
        return styleIndex;
    }

    public MutableLiveData<Integer> getBackgroundColor() {
        return backgroundColor;
    }

    public void loadFonts(final Context ct) {
        // Once loaded, the list is dispatched again from cache instead of being fetched a second
        // time.
        if (fontList.getValue() != null) {
            fontList.setValue(fontList.getValue());
            return;
        }
        ThreadPoolUtils.execute(() -> {
            List<TtfInfo> loaded = TTFUtils.getTtfList(
                    SdkEntry.getSdkService().
                            getUIConfig().fontUrl,
                    "font_lite");
            // A failed fetch still produces a list holding the default entry.
            if (loaded == null) loaded = new ArrayList<>();
            TtfInfo item = new TtfInfo();
            item.code = ct.getString(R.string.vemultitrack_lite_font_default);
            // The default entry goes at index 0, which TextFragment passes to updateItems as the
            // selected position.
            loaded.add(0,item);
            // postValue is used because this runs on a pool thread.
            fontList.postValue(loaded);
        });
    }

    public void toggleAlignment() {
        int current = alignment.getValue();
        if (current == 5) {
            current = 6;
        } else if (current == 6) {
            current = 4;
        } else {
            current = 5;
        }
        alignment.setValue(current);
    }

    public void setVideoHandler(VideoHandlerListener videoHandler) {
        this.videoHandler = videoHandler;
    }


    /**
     * Builds a new show rect by scaling the current one to container pixels and dividing back,
     * then copies the word's angle into the caption rotation.
     */
    public void normalizeWord(WordInfoExt word) {
        int w = videoHandler.getContainer().getWidth();
        int h = videoHandler.getContainer().getHeight();
        RectF rect = word.getShowRectF();
        RectF pixel = new RectF(rect.left * w,rect.top * h, rect.right * w, rect.bottom * h);
        float left = pixel.left / w;
        float top = pixel.top / h;
        float right = pixel.right /w;
        float bottom = pixel.bottom / h;
        word.setShowRectF(new RectF(left, top, right, bottom));
        word.getCaption().setRotateCaption(word.getAngle());
    }

    public void nextStyle() {
        int next = styleIndex.getValue() + 1;
        // Values above 3 wrap to 0; postValue delivers the change on the main thread later.
        styleIndex.postValue(next > 3 ? 0 : next);
    }
}
