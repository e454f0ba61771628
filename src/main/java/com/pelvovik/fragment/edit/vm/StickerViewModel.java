/*
 * Loads the sticker catalogue on a background thread and reports either the parsed list through
 * stickerListLiveData or a message through errorLiveData. Both are filled with postValue, so
 * observers receive them on the main thread.
 */
package com.pelvovik.fragment.edit.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.model.bean.SortResult;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerViewModel extends ViewModel {

    public MutableLiveData<List> stickerListLiveData = new MutableLiveData<>();
    public MutableLiveData<String> errorLiveData = new MutableLiveData<>();

    public MutableLiveData<List> getStickerListLiveData() {
        return stickerListLiveData;
    }

    public MutableLiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    //默认贴纸 ID
    public final List<String> getDefaultStickerIds() {
        // Builds a new list of nine fixed IDs on each call; loadStickers passes it to the sticker
        // parser.
        List keys = new ArrayList<>();
        keys.add("ec40d7f5-cf57-4c1a-adf1-d6c3020870c2");
        keys.add("bc90f540-279d-4f6f-8918-46cacf691da4");
        keys.add("5a537769-c05a-4a7c-89cb-b4747274ada9");
        keys.add("fc6b4d8c-1ddc-47b8-928c-f4bdd2fa56f0");
        keys.add("351dbd8e-a9fe-4001-85ec-dcb940a4d440");
        keys.add("c446e034-8b93-41fd-85d8-f2bdd4c76107");
        keys.add("29c6e711-8ad4-4acf-a5fe-2fd2baafd1b7");
        keys.add("4d8fe34d-58a3-4396-95f0-4d46ef9a4d43");
        keys.add("751013a6-ae87-4539-9acc-9b3500591139");
        return keys;
    }

    public void loadStickers(Context context, String key) {
        ThreadPoolUtils.execute(() -> {
            // A null or empty response is not parsed and is reported with the generic load-failure
            // string.
            String jsonData = ModeDataUtils.getTypeDataByVersion(key, "stickers", 146, false);
            if (!TextUtils.isEmpty(jsonData)) {
                List keys = getDefaultStickerIds();
                // The parser also takes the language flag and the default IDs. When it returns no
                // list, its msg is posted as the error.
                SortResult result = SortModel.onParseTypeJsonSticker(ModeDataUtils.isEnglish(), jsonData, keys);
                List datas = result.sortApis;
                if (datas != null) {
                    stickerListLiveData.postValue(datas);
                } else {
                    errorLiveData.postValue(result.msg);
                }
            } else {
                errorLiveData.postValue(context.getString(R.string.load_http_failed));
            }
        });
    }
}
