/*
 * Synthesizes speech for one text node: prepare posts current progress, derives a cache path,
 * formats the text, records the path and then calls request, which hands the job to EdgeHelper
 * with AudioActivityViewModel$1$1 as callback.
 */
package com.pelvovik.demo.text.vm;

import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.demo.textToSpeech.vm.ExtRunnable;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.PathUtils;

class AudioActivityViewModel$1 extends ExtRunnable {
    public String outputPath;
    public String text;
    public final AudioActivityViewModel viewModel;
    public ItemVoice voice;

    public AudioActivityViewModel$1(AudioActivityViewModel vm, final TextNode textNode, final ItemVoice itemVoice) {
        super();
        this.viewModel = vm;
        this.node = textNode;
        this.selectedVoice = itemVoice;
    }

    public final TextNode node;
    public final ItemVoice selectedVoice;

    @Override
    public void request() {
        EdgeHelper.synthesizeWithBoundary(this.text, this.voice.getVoiceName(), this.voice.getVoiceStyle(), this.outputPath, false, new AudioActivityViewModel$1$1(this));
    }

    @Override
    public void prepare() {
        AudioActivityViewModel.getProgressPercentLiveData(viewModel).postValue(AudioActivityViewModel.getProgressStep(viewModel) * AudioActivityViewModel.getDoneCount(viewModel));
        // The name depends only on the text's hashCode, so identical texts map to the same file
        // path.
        this.outputPath = PathUtils.buildFilePath(AudioActivityViewModel.getCacheDir(viewModel), new StringBuilder().append("tts").append(this.node.getText().hashCode()).toString(), "mp3");
        this.text = TextUtil.formatForSpeech(this.node.getText());
        this.voice = this.selectedVoice;
        // Recorded before the request so that a final failure can remove it again.
        AudioActivityViewModel.getCachedFiles(viewModel).add(this.outputPath);
        request();
    }
}
