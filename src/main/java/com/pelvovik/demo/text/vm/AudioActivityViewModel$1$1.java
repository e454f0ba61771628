/*
 * Handles the result of one speech-synthesis request made by an AudioActivityViewModel$1 task. On
 * failure it either resends message 1 later through the task's handler or gives up: it reports an
 * error, cancels the view model and drops the output file. On success it places the audio on the
 * node's timeline and grows a shared offset that later successes apply to their nodes.
 */
package com.pelvovik.demo.text.vm;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.vm.ExtRunnable;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.tts.Callback;
import com.alvaza.tts.TextNode;

import java.io.File;
import java.util.List;

class AudioActivityViewModel$1$1 implements Callback {
    public final AudioActivityViewModel$1 task;

    public AudioActivityViewModel$1$1(AudioActivityViewModel$1 task){
        this.task = task;
    }

    @Override
    public void onFailed(com.alvaza.tts.constant.Error errorCode, String errorMsg) {
        new StringBuilder().append("onFailed: ").append(errorCode).append(", ").append(errorMsg).append(",").append(task.text);
        if (errorCode == com.alvaza.tts.constant.Error.retry) {
            // The retry error carries a wait in seconds as its message, and two seconds are added,
            // so "3" schedules message 1 after 5000 ms; a non-numeric message makes parseInt
            // throw.
            task.handler.sendEmptyMessageDelayed(1, (long) ((Integer.parseInt(errorMsg) + 2) * 1000));
        } else if (task.retryCount >= 3 || CoreUtils.getContext() == null || CoreUtils.checkNetworkInfo(CoreUtils.getContext()) == 0) {
            task.wakeUp();
            AudioActivityViewModel.getErrorLiveData(task.viewModel).postValue(task.viewModel.getApplication().getString(R.string.auto_recognition_failed));
            task.viewModel.cancel();
            // Removes the partly written file and its cached path.
            File file = new File(task.outputPath);
            if (file.exists()) {
                file.delete();
            }
            AudioActivityViewModel.getCachedFiles(task.viewModel).remove(task.outputPath);
        } else {
            ExtRunnable runnable = task;
            runnable.retryCount++;
            task.handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    public void onSuccess(String filePath, String text) {
        task.wakeUp();
        AudioActivityViewModel.incrementDoneCount(task.viewModel);
        AudioActivityViewModel$1 owner = task;
        // Shifts the node by the extra time earlier clips added, before its begin is read below.
        owner.node.offsetTime(AudioActivityViewModel.getTimeOffset(owner.viewModel));
        Music music = BaseVirtual.createMusic(filePath);
        // Trims 0.4 s off the clip: begin 10 and duration 3.4 give end 13.
        float end = (music.getDuration() - 0.4f) + task.node.getBegin();
        music.setTimelineRange(task.node.getBegin(), end);
        // If node end 12 is shorter than end 13, the 1 s excess goes into the shared offset and
        // the node is stretched to 13.
        if (task.node.getEnd() < end) {
            AudioActivityViewModel$1 owner1 = task;
            AudioActivityViewModel.addTimeOffset(owner1.viewModel, end - owner1.node.getEnd());
            task.node.setEnd(end);
        }
        task.node.setTTSMusic(music);
        if (!AudioActivityViewModel.isStopped(task.viewModel)) {
            AudioActivityViewModel.getProgressPercentLiveData(task.viewModel).postValue(AudioActivityViewModel.getProgressStep(task.viewModel) * AudioActivityViewModel.getDoneCount(task.viewModel));
            if (AudioActivityViewModel.getHandler(task.viewModel) != null) {
                // Dropping pending message 3 first means a burst of successes sends only one, a
                // second after the last.
                AudioActivityViewModel.getHandler(task.viewModel).removeMessages(3);
                AudioActivityViewModel.getHandler(task.viewModel).sendEmptyMessageDelayed(3, 1000);
            }
        }
    }

    @Override
    public void onText(List<TextNode> textNodes, String speaker) {
    }
}
