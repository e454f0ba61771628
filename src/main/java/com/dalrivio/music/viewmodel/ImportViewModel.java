/*
 * Adds a user-chosen media file to the imported list of the current mode and reloads that list.
 * importMusic resolves the path, probes the duration, names the item after the file name minus its
 * last extension, stores it through ImportData and then calls loadResults. loadResults works on a
 * pool thread and posts either a scan of the device audio library (mode 4) or the imported items
 * of the mode.
 */
package com.dalrivio.music.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.AudioConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.bean.MusicData;
import com.dalrivio.helper.UriUtils;
import com.dalrivio.music.database.ImportData;
import com.dalrivio.music.utils.AudioUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportViewModel extends ViewModel {
    public int mode;
    public MutableLiveData<List<MusicData>> results = new MutableLiveData<>();

    /**
     * Path resolution, probing and insertion run on the caller's thread; only the reload is handed
     * to the pool.
     */
    public void importMusic(final Context context, String data) {
        final String localPath = UriUtils.getPath(context, data);
        MusicData item = new MusicData(data);

        final AudioConfig config = new AudioConfig();
        float duration = VirtualAudio.getMediaInfo(localPath, config);
        final File file = new File(localPath);
        String name = file.getName();
        String defName = name;
        // Only the last dot is cut, e.g. "song.live.mp3" becomes "song.live"; a name without a dot
        // is kept whole.
        if (name.contains(".")) {
            int pointIndex = name.lastIndexOf(".");
            defName = name.substring(0, pointIndex);
        }
        item.setName(defName);
        item.setDuration(MiscUtils.s2ms(duration));
        ImportData importData = ImportData.getInstance();
        importData.insert3(item, mode);
        loadResults(context);
    }

    public MutableLiveData<List<MusicData>> getResults() {
        return results;
    }

    public void loadResults(final Context context) {
        ThreadPoolUtils.executeEx(() -> {
            // Mode 4 lists the MediaStore library instead of the import database.
            if (mode == 4) {
                final ArrayList<MusicData> musics = AudioUtils.scanLocalAudio(context);
                results.postValue(musics);
            } else {
                List<MusicData> musics = ImportData.getInstance().queryByType(mode);
                results.postValue(musics);
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
