/*
 * Imports an SRT subtitle file picked through the storage access framework as caption or text
 * items on the editor timeline. importSrtFile checks the name, detects the charset and parses the
 * file, then hands the parsed nodes to importWords. importWords builds the items through
 * buildWordItems inside a ThreadPoolUtils runnable, places them on an unused level and adds them
 * to EditDataHandler. The loading dialog is shown before parsing and is closed on parse failure,
 * on I/O errors and in the import callback.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.pelvovik.R;
import com.pelvovik.asr.internal.Util;
import com.pelvovik.contracts.SAFResult;
import com.pelvovik.demo.recorder.dialog.CompleteDialog;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.ResultHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AutoWrapHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Srt2WordHelper {

    public interface Callback {
        void onImportFinished(boolean success);
    }

    public static void importSubtitles(List subtitles, EditDataHandler dataHandler,
                                       VideoHandlerListener listener, Callback callback,
                                       boolean isCaption, int fontCount) {
        // Subtitles are clipped to the current duration reported by the listener.
        importWords(subtitles, dataHandler, listener, callback, isCaption, fontCount, listener.getDuration());
    }

    public static String getFileNameFromUri(Uri uri) {
        String path = uri.getLastPathSegment();
        if (path != null) {
            int lastSlashIndex = path.lastIndexOf('/');
            // Keeps the text after the last slash, so a segment like "dir/a.srt" gives "a.srt".
            // With no slash, lastIndexOf returns -1 and the whole segment is kept.
            return path.substring(lastSlashIndex + 1);
        }
        return null;
    }

    public static String getDisplayName(Context context, Uri uri) {
        // 通过 DocumentFile 尝试获取文件名
        DocumentFile file = DocumentFile.fromSingleUri(context, uri);
        if (file != null) {
            String name = file.getName();
            if (!TextUtils.isEmpty(name)) return name;
        }

        // Falls back to the URI's last path segment when DocumentFile gives no name.
        return getFileNameFromUri(uri);
    }

    public static void importWords(List subtitles, EditDataHandler dataHandler,
                                    VideoHandlerListener listener, Callback callback, final boolean isCaption, int fontCount, int maxEnd) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            public List result;

            @Override
            public void onBackground() {
                long t = System.currentTimeMillis();
                // The built list is kept in a field so that onEnd can read it after the build
                // finishes.
                result = buildWordItems(subtitles, fontCount, maxEnd, listener.getEditorVideo(), listener.getEditor(), isCaption);
                t = System.currentTimeMillis() - t;
                result.size();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (!result.isEmpty()) {
                    List<WordBaseExt> addWords = new ArrayList<>();
                    if (isCaption) {
                        // In caption mode only existing captions count toward used levels.
                        // Otherwise text words and PAG captions count together, with the PAG
                        // captions added onto the list returned by getWordInfoList.
                        addWords = (List) dataHandler.getCaptions();
                    } else {
                        addWords = (List) dataHandler.getWordInfoList();
                        for (WordBaseExt info : dataHandler.getPagCaptionList()) {
                            addWords.add(info);
                        }
                    }
                    List<Integer> levelList = new ArrayList<>();
                    int maxLevel = 0;
                    for (WordBaseExt w : addWords) {
                        if (!levelList.contains(w.getLevel())) {
                            levelList.add(w.getLevel());
                            maxLevel = maxLevel < w.getLevel() ? w.getLevel() : maxLevel;
                        }

                    }
                    // If the distinct levels are exactly 0 to maxLevel, new items go one level
                    // above the top; otherwise they take the lowest missing level. For example,
                    // levels {0,1,2} give 3 and levels {0,2} give 1. With no existing items, the
                    // check compares 0 with -1 and leads to level 0.
                    if (maxLevel != levelList.size() - 1) {
                        for (int j = 0; j < (levelList.size() + 1); j++) {
                            if (!levelList.contains(j)) {
                                for (WordBaseExt w : (List<WordBaseExt>) result) {
                                    w.setLevel(j);
                                }
                                break;
                            }

                        }

                    } else {
                        for (WordBaseExt w : (List<WordBaseExt>) result) {
                            w.setLevel(maxLevel + 1);
                        }
                    }
                    if (isCaption) {
                        // In caption mode every imported item gets this runnable's hash code as
                        // its track id, replacing the id set in buildWordItems.
                        int tid = hashCode();
                        for (WordBaseExt word : (List<WordBaseExt>) result) {
                            word.mTrackId = tid;
                        }
                        dataHandler.addCaptions(result);
                    } else {
                        dataHandler.addWordsWithPips(result, false);
                    }
                    callback.onImportFinished(true);
                } else {
                    callback.onImportFinished(false);
                }
                // The editor is refreshed whether or not anything was imported.
                listener.getEditor().refresh();
            }
        });
    }

    public static void importSrtFile(Context context, SAFResult goodResult, EditDataHandler dataHandler, VideoHandlerListener listener, boolean captionMode) {
        // Only the first picked URI is imported.
        Uri uri = goodResult.getUris().get(0);
        String name = getDisplayName(context, uri);
        // This check ignores case and requires the dot: "a.SRT" is accepted, "asrt" is not.
        if (!name.toLowerCase(Locale.ROOT).endsWith(".srt")) {
            CompleteDialog.showDialog((Activity) context, context.getResources().getString(R.string.vemultitrack_file_Identifying_tips));
            return;
        }
        // The URI permission is persisted only after the extension check passes.
        ResultHelper.persistUriPermission(context, goodResult, uri);

        try {
            SysAlertDialog.showLoadingDialog(context, context.getString(R.string.vemultitrack_file_Identifying), false, null);
            // The file is opened twice, once for charset detection and again for parsing, and each
            // stream is closed in its own finally block. An empty detected charset name falls back
            // to UTF-8.
            InputStream is = context.getContentResolver().openInputStream(uri);

            String fileCharsetName;
            try {
                fileCharsetName = Util.detectCharset(is);
            } finally {
                is.close();
            }
            // ensure charset is detected
            Charset charset = TextUtils.isEmpty(fileCharsetName) ? StandardCharsets.UTF_8 : Charset.forName(fileCharsetName);

            is = context.getContentResolver().openInputStream(uri);

            // read text list
            List subtitles;
            try {
                subtitles = Util.parseSubtitles(is, charset);
            } finally {
                is.close();
            }

            if (subtitles.isEmpty()) {
                SysAlertDialog.cancelLoadingDialog();
                Utils.showAlertResId(context, R.string.vemultitrack_srt_load_failed);
            } else {
                // The undo point is recorded before any item is added to the data handler.
                dataHandler.recordUndoWithMode(context.getString(R.string.prompt_add), 3002);

                // Preview aspect ratio: for example, 1080 x 1920 gives 0.5625. AutoWrapHelper
                // turns it into the value that initDefault later receives as the font size.
                float rate = listener.getEditor().getPreviewWidth() * 1.0f / listener.getEditor().getPreviewHeight();

                int fontCount = AutoWrapHelper.getMaxLines(rate);

                importSubtitles(subtitles, dataHandler, listener, (boolean success) -> {
                    SysAlertDialog.cancelLoadingDialog();
                    if (success) {
                        if (captionMode) {
                            // Only a successful import reports a change: code 3003 in caption
                            // mode, 3002 otherwise.
                            dataHandler.onDataChanged(3003, true);
                        } else {
                            dataHandler.onDataChanged(3002, true);
                        }

                    }
                }, captionMode, fontCount);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SysAlertDialog.cancelLoadingDialog();
            Utils.showAlertResId(context, R.string.vemultitrack_srt_load_failed);
        } catch (IOException e) {
            e.printStackTrace();
            SysAlertDialog.cancelLoadingDialog();
            Utils.showAlertResId(context, R.string.vemultitrack_srt_load_failed);
        }
    }

    public static List buildWordItems(List result, int fontCount, int maxEnd, VirtualVideo virtualVideo, VirtualVideoView veEditor, boolean isCaption) {
        List items = new ArrayList();
        String hint = "";
        if (veEditor != null) {
            hint = veEditor.getContext().getString(R.string.sub_hint);
        }
        // All items built in one call share this track id.
        int trackID = Utils.getMillisSuffix();
        for (int i = 0; i < result.size(); i++) {
            TextNode obj = (TextNode) result.get(i);
            int begin = Utils.floatToMillis(obj.getBegin());
            int end = Utils.floatToMillis(obj.getEnd());
            // End times are clamped to maxEnd, and nodes that start at or after it are skipped.
            // With maxEnd 10000, 9000..12000 becomes 9000..10000 and 10500..11000 is dropped.
            if (end > maxEnd) {
                end = maxEnd; //Truncate subtitles that are too long
                if (begin >= maxEnd) { //Ignore subtitles that exceed this length
                    continue;
                }
            }

            WordBaseExt word;
            if (isCaption) {
                word = new WordCaptionInfoExt();
            } else {
                word = new WordInfoExt();
            }

            word.getCaption().setEnableCenterPosition(true);
            word.setId(obj.hashCode());

            word.setVirtualVideo(virtualVideo, veEditor);
            word.setTimeline(begin, Math.min(end, maxEnd));

            word.mTrackId = trackID;//设置该字幕所属的轨道Id
            String text = obj.getText();
            String color = obj.getColor();
            int col;
            // An exact "#ffffff" skips parsing. Any exception from Color.parseColor, such as for
            // an unrecognized format, falls back to white.
            if ("#ffffff".equals(color)) {
                col = Color.WHITE;
            } else {
                try {
                    col = Color.parseColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                    col = Color.WHITE;
                }
            }
            int fontSizeSRT = fontCount;
            // fontCount from AutoWrapHelper is passed as the font size. The hint is the sub_hint
            // string, or empty when there is no editor.
            word.initDefault(hint, text, fontSizeSRT, col, 1.0F);
            word.getCaption().setWordWarpSize(0.95F);
            word.refreshMeasuring();
            word.registeredCaption();
            word.getCaption().refresh(true, false, false);
            // The flag is cleared only after measuring, registering and refreshing the caption.
            word.bMeasureImmediately = false;
            items.add(word);
        }

        if (veEditor != null) {
            // The editor is refreshed once after all items are built, not once per item.
            veEditor.refresh();
        }
        return items;
    }
}
