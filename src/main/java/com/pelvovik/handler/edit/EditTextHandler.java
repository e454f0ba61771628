/*
 * Runs speech recognition over the edit's media and turns the result into caption items for the
 * editor. recognizeAudio and recognizeWithOptions pass a gate check, store the options in fields
 * and start an AsrTask. When the task completes, startRecognition records an undo step and
 * runRecognitionTask builds WordBaseExt captions on a background thread, inserting translated
 * lines after their sources when a translation language is set. The captions reach OnTextListener
 * through onResultReady, followed after a delay by onTaskFinished; errors go through handleError.
 * A non-null asrTask marks a running job, and the screen is kept on from task start until finish
 * or error.
 */
package com.pelvovik.handler.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.asr.AsrManager;
import com.pelvovik.asr.IAsr;
import com.pelvovik.handler.audio.AudioExportHelper;
import com.pelvovik.handler.task.AsrTask;
import com.pelvovik.handler.task.TaskListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.helper.captionhelper.CaptionListHelper;
import com.pelvovik.utils.helper.captionhelper.CaptionRectHelper;
import com.pelvovik.utils.helper.captionhelper.KeyResult;
import com.pelvovik.whisper.ResultText;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class EditTextHandler {
    private final Context context;
    private final VideoHandlerListener handlerListener;
    private OnTextListener listener;
    private AsrTask asrTask;
    /**
     * Read once from the UI config; every task this handler starts uses the same model.
     */
    private final String asrModel;
    /**
     * The flags and language below are set per run by startAsrTask and read later by the
     * background caption build.
     */
    private boolean isTranslation;
    private boolean splitByWord = false;
    private String translateLanguage;
    /**
     * Key results for the chosen caption mode; null when the mode is 0. Passed to the listener
     * with the captions.
     */
    private List resultList = null;
    private boolean keepOriginal = false;
    private boolean splitSentences = false;
    private String editText;

    /**
     * Used only to post work to the main thread; handleMessage adds nothing.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public EditTextHandler(Context context, VideoHandlerListener handlerListener) {
        this.context = context;
        this.handlerListener = handlerListener;
        this.asrModel = SdkEntry.getSdkService().getUIConfig().getAsrModel();
    }

    /**
     * 开始识别流程
     */
    private void startRecognition(ArrayList resultList) {
        // An empty recognition result becomes error code -1 and no undo step is recorded.
        if (!resultList.isEmpty()) {
            // The undo step is recorded under mode 3003 when translating and 3002 otherwise.
            handlerListener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_identify_subtitles), isTranslation ? 3003 : 3002);
            // 构建字幕列表
            runRecognitionTask(resultList);
        } else {
            handleError(new CustomException(-1, context.getString(R.string.vemultitrack_data_empty)));
        }
    }

    /**
     * 构建字幕列表缩放比例
     */
    public static float getSubtitleScale(float rate) {
        // rate is preview width over height. A 1920x1080 preview gives 1.78, so 0.8; a square
        // preview gives 1.0, so 0.85.
        return rate > 1f ? 0.8f : 0.85f;
    }


    /**
     * 回调字幕列表，并延迟结束任务
     */
    private void deliverResultList(ArrayList items) {
        // Captions are delivered at once; onTaskFinished waits 1000 ms, and then the task is
        // cleared and the keep-screen-on flag removed.
        listener.onResultReady(items, resultList, splitByWord);
        mainHandler.postDelayed(() -> {
            listener.onTaskFinished(asrTask);
            asrTask = null;
            clearKeepScreenOn();
        }, 1000);
    }

    /**
     * Returns true when recognition must not start: a task is already running, context or listener
     * is missing, or checkNetworkInfo reports 0. When the checks pass, it calls
     * listener.onError(1) before returning false.
     */
    private boolean canStartRecognition() {
        if (asrTask != null) {
            showMessage("识别中...");
            return true;
        }
        if (context == null || listener == null) {
            showAlert(R.string.unknown_mistake);
            return true;
        }
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            showAlert(R.string.please_check_network);
            return true;
        }
        listener.onError(1);
        return false;
    }

    public void recognizeAudio(ArrayList audioSources, String language, boolean isTranslate) {
        if (canStartRecognition()) {
            return;
        }
        // Audio-only runs always reset split-by-word and pass no keep-original, split-sentences or
        // translation language.
        splitByWord = false;
        // This check runs after the gate, so listener.onError(1) has already fired when an empty
        // list is rejected.
        if (audioSources == null || audioSources.isEmpty()) {
            showAlert(R.string.error_music_none);
            return;
        }

        // 创建音频识别任务
        startAsrTask(null, null, audioSources, language, isTranslate, false, false, null);
    }

    public void recognizeWithOptions(List videoSources, List imageSources, List audioSources, boolean splitByWord,
                                     String language, boolean isTranslate, boolean keepOriginal,
                                     boolean splitSentences, String translationLanguage) {
        if (canStartRecognition()) {
            return;
        }

        this.splitByWord = splitByWord;
        startAsrTask(videoSources, imageSources, audioSources, language, isTranslate, keepOriginal, splitSentences, translationLanguage);
    }

    public void onRelease() {
    }


    private void hideParamPanel() {
        // Only sets an undo checkpoint on the param handler.
        handlerListener.getParamHandler().checkpointUndo();
    }


    /**
     * 在后台线程生成字幕列表
     */
    private void runRecognitionTask(ArrayList<ResultText> resultTexts) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            ArrayList captionItems = new ArrayList();

            @Override
            public void onBackground() {
                // The runnable's hashCode serves as the track id for original lines; translated
                // lines get trackId + 1 when translating, otherwise the fixed value 2.
                int trackId = this.hashCode();
                int trackIdTranslate = isTranslation ? trackId + 1 : 2;
                // 预处理识别结果
                for (ResultText result : resultTexts) {
                    result.index = trackId;
                }

                // Translated lines are added only when a translation language is set, whatever
                // isTranslation says.
                if (!TextUtils.isEmpty(translateLanguage)) {
                    List<KeyResult> translateCaption = CaptionListHelper.getTranslateResults(translateLanguage, resultTexts);
                    if (translateCaption != null && !translateCaption.isEmpty()) {
                        // Drains the list. Each key result with non-empty keywords inserts one
                        // translated copy right after the first line with the same id, so each
                        // translation sits next to its source.
                        while (!translateCaption.isEmpty()) {
                            KeyResult keyResult = translateCaption.remove(0);
                            if (TextUtils.isEmpty(keyResult.getKeywords())) {
                                continue;
                            }
                            for (int ix = 0; ix < resultTexts.size(); ix++) {
                                ResultText result = resultTexts.get(ix);
                                if (result.getId() != keyResult.getId()) {
                                    continue;
                                }
                                ResultText newResult = result.withContent(result.hashCode(), keyResult.getKeywords());
                                // A non-zero pendingState marks a translated line and holds its
                                // source's id; rawText carries the target language.
                                newResult.pendingState = result.getId();
                                newResult.rawText = translateLanguage;
                                newResult.resetTextSize();
                                newResult.index = trackIdTranslate;
                                resultTexts.add(ix + 1, newResult);
                                break;
                            }
                        }
                    }
                }
                int captionType = computeCaptionMode();
                if (captionType == 0) {
                    resultList = null;
                } else {
                    resultList = CaptionListHelper.getKeyResults(captionType, resultTexts);
                }
                // This undo checkpoint is set only when translating and splitting by word.
                if (isTranslation && splitByWord) {
                    hideParamPanel();
                }

                // The size is taken after the insertions, so translated lines are converted too.
                int size = resultTexts.size();

                float rate = getSubtitleScale((handlerListener.getEditor().getPreviewWidth() * 1f) / (handlerListener.getEditor().getPreviewHeight()));

                RectF bounds = null;
                float otfValue = 0;
                for (int ix = 0; ix < size; ix++) {
                    ResultText result = resultTexts.get(ix);
                    KeyResult captionKeyResult = CaptionListHelper.findKeyResult(resultList, result.getId());

                    // 译文沿用首条字幕的缩放比例
                    float scale;
                    // Translated lines reuse a scale derived from the first caption's rectangle,
                    // read once and cached in bounds. Original lines, and a translated line that
                    // comes before any caption, use the preview-based rate.
                    if (result.pendingState != 0 && !captionItems.isEmpty()) {
                        if (bounds == null) {
                            bounds = ((WordBaseExt) captionItems.get(0)).getShowRectF();
                        }
                        scale = CaptionRectHelper.getScale(bounds);
                    } else {
                        scale = rate;
                    }
                    // Keywords are passed only when a key result matches this line's id; otherwise
                    // null.
                    WordBaseExt baseWord = result.toCaptionWord(handlerListener.getEditorVideo(), handlerListener.getEditor(), isTranslation, captionKeyResult != null ? captionKeyResult.getKeywords() : null, scale);
                    if (baseWord != null) {
                        baseWord.mTrackId = result.index;
                        if (result.pendingState != 0) {
                            baseWord.nTranslateSourceId = result.pendingState;
                            baseWord.mTranslateLanguage = result.rawText;
                        }
                        // otfValue is reset to 0 for each original line, so a translated line is
                        // clamped against the bottom of the caption just before it. Example: if
                        // the original's rect ends at 0.4, its translation is clamped with 0.4.
                        if (!baseWord.bMeasureImmediately) {
                            if (result.pendingState == 0) {
                                otfValue = 0;
                            }
                            CaptionRectHelper.clampTopEdge(baseWord, otfValue);
                        }
                        // This is recorded for every added caption, including measured-immediately
                        // ones, so the next line clamps against it.
                        otfValue = baseWord.getShowRectF().bottom;
                        captionItems.add(baseWord);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // If no line produced a caption, the run ends as error -1.
                if (captionItems.isEmpty()) {
                    handleError(new CustomException(-1, context.getString(R.string.vemultitrack_data_empty)));
                    return;
                }
                WordBaseExt captionItem = (WordBaseExt) captionItems.get(0);
                // Centre-positioned captions are delivered at once. Otherwise the delay is (count
                // / 10 + 1) * 1500 ms: 20 captions wait 4500 ms and 5 wait 2250 ms.
                if (captionItem.getCaption().isEnableCenterPosition()) {
                    deliverResultList(captionItems);
                } else {
                    int delay = (int) ((captionItems.size() / 10f + 1) * 1500);
                    mainHandler.postDelayed(() -> deliverResultList(captionItems), delay);
                }
            }
        });
    }

    public void setListener(OnTextListener listener) {
        this.listener = listener;
    }

    /**
     * The text of the caption being edited; null when none is.
     */
    public void setEditText(String editText) {
        this.editText = editText;
    }

    /**
     * Both options give 3, keepOriginal alone 1, splitSentences alone 2, neither 0.
     */
    private int computeCaptionMode() {
        if (keepOriginal && splitSentences) {
            return 3;
        } else if (keepOriginal) {
            return 1;
        } else if (splitSentences) {
            return 2;
        } else {
            return 0;
        }
    }

    private void startAsrTask(List videoSources, List imageSources, List audioSources,
                              String language, boolean isTranslate, boolean keepOriginal,
                              boolean splitSentences, String translationLanguage) {

        // The options are stored before the source check, so they stay set even when the run
        // fails.
        this.isTranslation = isTranslate;
        this.keepOriginal = keepOriginal;
        this.splitSentences = splitSentences;
        this.translateLanguage = translationLanguage;
        AudioExportHelper exportHelper = new AudioExportHelper();
        // When the sources carry no audio, the run fails with code 2 before any recognizer is
        // created.
        boolean hasSource = exportHelper.addSourcesAndCheckAudio(videoSources, imageSources, audioSources);
        if (!hasSource) {
            handleError(new CustomException(2, context.getString(R.string.vemultitrack_none_audio)));
            return;
        }
        IAsr speechRecognizer = AsrManager.createAsr(asrModel, language);

        // The preview size is given to the task so its results match the editor's frame.
        asrTask = new AsrTask(context, speechRecognizer, exportHelper, handlerListener.getEditor().getPreviewWidth(), handlerListener.getEditor().getPreviewHeight());
        asrTask.setListener(new TaskListener() {
            @Override
            public void onError(CustomException exception) {
                handleError(exception);
            }

            @Override
            public void complete() {
                // handleError may already have cleared the task, and then completion is ignored.
                if (asrTask != null) {
                    asrTask.setName(context.getString(R.string.asr_success_2_textList));
                    startRecognition(asrTask.getResultList());
                }
            }
        });
        // The screen stays on while the task runs; clearKeepScreenOn removes the flag on finish or
        // error.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // If the task fails to start, the run ends as error code 3 and onTaskStarted is never
        // called.
        boolean started = asrTask.start();
        if (started) {
            listener.onTaskStarted(asrTask);
        } else {
            handleError(new CustomException(3, context.getString(R.string.unknown_mistake)));
            asrTask = null;
        }
    }

    public void handleError(CustomException exception) {
        Objects.toString(exception);
        // With a listener, a non-null exception reports its code and shows its message, or a
        // generic failure text when the message is empty. onTaskFinished is called in every case,
        // and the task and screen flag are always cleared.
        if (listener != null) {
            if (exception != null) {
                listener.onError(exception.getCode());
                String value = exception.getMessage();
                showMessage(TextUtils.isEmpty(value) ? context.getString(R.string.auto_recognition_failed) : value);
            }
            listener.onTaskFinished(asrTask);
        }
        asrTask = null;
        clearKeepScreenOn();
    }

    private void clearKeepScreenOn() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Posting to the main looper lets this run from background callbacks, since window
            // flags are changed on the UI thread.
            mainHandler.post(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        }
    }

    private void showAlert(int message) {
        if (context != null) {
            SysAlertDialog.showMessageDialog(context, 0, message, 0);
        }
    }

    private void showMessage(String message) {
        if (context != null) {
            SysAlertDialog.showTextDialog(context, "", message, 0);
        }
    }

    /**
     * Callbacks for one run: onError(1) when the gate passes, then onTaskStarted, then
     * onResultReady and onTaskFinished. Failures give onError with the exception's code followed
     * by onTaskFinished.
     */
    public interface OnTextListener {
        void onResultReady(ArrayList textList, List resultList, boolean splitByWord);

        void onTaskFinished(AsrTask asrTask);

        void onTaskStarted(AsrTask asrTask);

        void onError(int code);
    }
}
