/*
 * Import tab that takes the audio track out of a video. Picking is delegated to an
 * ActivityResultContract from MusicEntryHandler that returns a file path. That path goes to
 * ExtractAudioHelper with a new timestamp-named .mp3 output from PathUtils.getMusicCopyPath. On
 * completion the resulting file is passed to the view model's importMusic, and the host's loading
 * dialog is shown while this runs and dismissed at the end.
 */
package com.dalrivio.music.fragment.importfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.helper.DateTimeUtils;
import com.dalrivio.helper.ExtractAudioHelper;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.music.MusicEntryHandler;
import com.dalrivio.music.R;
import com.dalrivio.music.databinding.VemusicImportVideoLayoutBinding;

public class ImportVideoFragment extends BaseImportFragment {

    public VemusicImportVideoLayoutBinding binding;
    public ActivityResultLauncher extractLauncher;

    public static ImportVideoFragment newInstance() {
        Bundle args = new Bundle();
        ImportVideoFragment fragment = new ImportVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getImportType() {
        return 2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemusicImportVideoLayoutBinding.inflate(inflater, container, false);
        initAdapterAndViewModel();

        binding.rvData.setAdapter(adapter);

        // 注册通用提取 ActivityResultLauncher
        ActivityResultContract<Void, String> contract = MusicEntryHandler.getInstance().getContract();
        // With no contract, extractLauncher stays null and the import button does nothing.
        if (contract != null) {
            extractLauncher = registerForActivityResult(contract, path -> {
                // An empty or null path skips both the loading dialog and extraction.
                if (!TextUtils.isEmpty(path)) {
                    loadingListener.showLoadingDialog(getString(R.string.vemusic_parse_url_ing));
                    extractAudio(path);
                }
            });
        }

        binding.btnImport.setOnClickListener(v -> {
            if (extractLauncher != null) {
                // The contract's input type is Void, so null is the only value to launch with.
                extractLauncher.launch(null);
            }
        });

        loadSounds();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public final void extractAudio(String path) {
        // false selects the .mp3 extension for the extracted audio.
        String outputFilePath = buildOutputPath(false);
        ExtractAudioHelper.extract(getContext(), path, outputFilePath, new ExtractAudioHelper.Callback() {
            @Override
            public void onProgress(int weight, int progress) {

            }

            @Override
            public void onCompressComplete(String mp3Path) {
                // The dialog opened in the launcher callback is closed here on success, and in
                // onFailed on error.
                loadingListener.dismissLoading();
                viewModel.importMusic(getContext(), mp3Path);
            }

            @Override
            public void onCompressError(int code) {
                onFailed();
            }
        });
    }

    private void onFailed() {
        loadingListener.dismissLoading();
        Toast.makeText(getContext(), R.string.vemusic_parse_url_failed, Toast.LENGTH_SHORT).show();
    }

    public final String buildOutputPath(boolean isVideo) {
        long currentTime = System.currentTimeMillis();
        // The name comes from the current time: isVideo true gives <formatted time>.mp4 and false
        // gives <formatted time>.mp3, then PathUtils.getMusicCopyPath places it.
        String fileName = DateTimeUtils.formatTimestamp(currentTime);
        return PathUtils.getMusicCopyPath(fileName + (isVideo ? ".mp4" : ".mp3"));
    }
}
