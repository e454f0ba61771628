/*
 * Converts a list of media files one after another, exporting only those that
 * `MediaConvert.hasAudio` reports as lacking audio, and reports overall progress to a `Callback`
 * as it goes. `start` converts the first file. Each `convertFile` either skips the file or calls
 * `MediaConvert.export`; skips and finished exports both call `advance`, which starts the next
 * file or calls `onComplete`. The export goes to a sibling path ending in ".mp4". It replaces the
 * source file only when the export succeeds and the output reports audio. `progress`, `index` and
 * `callback` are shared by all of these calls.
 */
package com.sr.uisdk.utils.convert;

import com.sr.uisdk.utils.PathUtils;
import com.sr.uisdk.utils.Utils;
import com.welnelin.api.ConvertCallback;
import com.welnelin.api.MediaConvert;
import com.alvaza.base.lib.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConvertHandler {
    /**
     * Share of the 0..1 progress range owned by each file, 1/size: 4 files give 0.25 each. An
     * empty list gives float infinity here, not an exception.
     */
    public final float step;

    public interface Callback {
        /**
         * @param rate [0,1]
         */
        void onProgress(float rate);

        void onComplete(int resultType);
    }

    /**
     * Progress at the start of the current file, always step*index and set only in advance();
     * export callbacks add fractions of step on top of it.
     */
    public float progress;

    public int index = 0;

    public List<String> files;

    public ConvertHandler(List<String> files) {

        this.files = files;
        step = 1f / files.size();
    }

    public Callback callback;

    public void start(final Callback callback) {

        this.callback = callback;

        index = 0;

        // The list must not be empty, because get(0) throws otherwise; every later file is started
        // from advance().
        convertFile(files.get(index));
    }

    public final void convertFile(final String srcMedia) {
        final String dstMedia = srcMedia + ".mp4";

        File project = new File(srcMedia);

        // Files that already report audio are passed over without being exported.
        if (!MediaConvert.hasAudio(srcMedia)) {
            // Compares the file size in MB with the free MB under the root path. A 300 MB file
            // with 300 MB free is skipped, because the check is >=.
            final float needSize = (float) (project.length() / 1024f / 1024);
            final long spaceMbSize = Utils.getAvailableSpaceMb(PathUtils.getRootPath());
            //log
            LogUtil.i("ConvertHandler", "covertVideoImp: " + needSize + "m ,free:" + spaceMbSize +
                    " m ,updatetime:" + project.lastModified());
            if (needSize >= spaceMbSize) {
                advance();
                return;
            }
            new MediaConvert().export(srcMedia, dstMedia, new ConvertCallback() {

                public long lastProgressTime = 0;

                @Override
                public void onEnd(int result) {
                    LogUtil.e("ConvertHandler", "onEnd: " + result + " uptime:" + new File(srcMedia).lastModified());
                    // A result of 1 counts as success; any other result, or output without audio,
                    // deletes the output and keeps the source.
                    if (1 == result) {
                        if (MediaConvert.hasAudio(dstMedia)) {
                            // Marks 60% and then 70% of this file's share: for index 1 of 4 that
                            // is 0.25+0.15=0.4, then 0.425.
                            callback.onProgress(progress + step * 0.6f);

                            try {
                                new File(srcMedia).delete();
                                callback.onProgress(progress + step * 0.7f);
                                // The source was deleted first so the output can be renamed onto
                                // its path.
                                new File(dstMedia).renameTo(new File(srcMedia));
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        } else {
                            deleteOutput();
                        }
                    } else {
                        deleteOutput();
                    }
                    advance();
                }

                public final void deleteOutput() {
                    try {
                        new File(dstMedia).delete();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean onProgress(float v) {
                    // Export progress fills the first half of this file's share: index 1 of 4 at
                    // v=0.5 gives 0.25+0.25*0.5*0.5=0.3125. Updates are throttled to one per
                    // second, and the first always passes because lastProgressTime starts at 0.
                    float p = progress + step * 0.5f * v;
                    final long cur = System.currentTimeMillis();
                    if (cur - lastProgressTime > 1000) {
                        callback.onProgress(p);
                        lastProgressTime = cur;
                    }
                    return false;
                }
            });
        } else {
            advance();
        }
    }

    public final void advance() {
        // Finishing file i sets progress to (i+1)/n. Skipped files call this directly from
        // convertFile, so a run of skips recurses on the same thread until an export starts or the
        // list ends.
        callback.onProgress(progress = step * (++index));

        if (index < files.size()) {
            convertFile(files.get(index));
        } else {
            callback.onComplete(1);
        }
    }

    /**
     * Returns true at the first file without audio; an empty list gives false.
     */
    public static boolean anyMissingAudio(final ArrayList<String> files) {
        final int videoCount = files.size();
        for (int i = 0; i < videoCount; i++) {
            if (!MediaConvert.hasAudio(files.get(i))) {
                return true;
            }
        }
        return false;
    }

}
