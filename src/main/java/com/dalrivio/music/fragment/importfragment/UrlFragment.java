/*
 * Import tab that turns a pasted share link into an imported track. In the background the link is
 * posted to the parse endpoint from SdkEntry's network configuration. The JSON reply gives an
 * audio URL, or failing that a video URL, which is downloaded to a timestamp-named file. Audio
 * files are imported right away, while videos first go through ExtractAudioHelper to an .mp3, and
 * the downloaded video is deleted afterwards. The host's loading dialog spans the whole chain, and
 * every importMusic call here is guarded by isAdded.
 */
package com.dalrivio.music.fragment.importfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.common.api.SdkEntry;
import com.dalrivio.helper.DateTimeUtils;
import com.dalrivio.helper.ExtractAudioHelper;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.helper.AlvaZaHelper;
import com.dalrivio.music.R;
import com.dalrivio.music.databinding.VemusicUrlDownLayoutBinding;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlFragment extends BaseImportFragment {

    public VemusicUrlDownLayoutBinding binding;
    /**
     * Holds the inflated empty-state hint; null until the first empty result inflates the stub.
     */
    public View emptyView;

    public static UrlFragment newInstance() {
        Bundle args = new Bundle();
        UrlFragment fragment = new UrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getImportType() {
        return 1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemusicUrlDownLayoutBinding.inflate(inflater, container, false);
        initAdapterAndViewModel();

        binding.rvData.setAdapter(adapter);
        binding.ivDown.setOnClickListener(v -> submitUrl());

        // A second observer next to the base class's adapter observer; this one only toggles the
        // empty-state hint.
        viewModel.getResults().observe(getViewLifecycleOwner(), musicList -> {
            if (binding != null) {
                if (musicList != null && !musicList.isEmpty()) {
                    binding.vStubHint.setVisibility(View.GONE);
                } else {
                    if (emptyView == null) {
                        // 首次加载时 inflate，加载完后 emptyView 不会为 null，后续只需要修改会否显示
                        emptyView = binding.vStubHint.inflate();
                    } else {
                        // Once inflated, a ViewStub's setVisibility applies to the inflated view,
                        // so this shows the hint again.
                        binding.vStubHint.setVisibility(View.VISIBLE);
                    }
                }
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any touch-down on the field also submits what it holds; returning false lets the
        // EditText still handle the touch for focus and the cursor.
        binding.etUrl.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                submitUrl();
            }
            return false;
        });

        binding.etUrl.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action submits; other IME actions fall through to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitUrl();
                return true;
            }
            return false;
        });
    }

    private void submitUrl() {
        String url = binding.etUrl.getText().toString();
        // Empty text is ignored, with no dialog and no feedback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        parseUrl(url);
    }

    public final void parseUrl(String source) {
        loadingListener.showLoadingDialog(getString(R.string.vemusic_parse_url_ing));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            // These fields carry the background result to onEnd; mediaUrl stays null or empty on
            // any failure, and onEnd treats that as a failed parse.
            public boolean isVideo = false;
            public String mediaUrl;

            @Override
            public void onBackground() {
                String url = SdkEntry.getInstance().getNetWorkConfiguration().mParseUrl;
                String result = HttpClient.post(
                        url,
                        new NameValuePair("media", source),
                        new NameValuePair("os", "android"),
                        new NameValuePair("ver", String.valueOf(AlvaZaHelper.getVersionCode())),
                        new NameValuePair("hasInit", "1")
                );
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing code defaults to -1, so only an explicit 200 counts as
                        // success.
                        int code = json.optInt("code", -1);
                        if (code == 200) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                // getString throws when the key is absent, which lands in the
                                // JSONException catch with mediaUrl unset. An audio_url that is
                                // present but empty moves on to video_url and marks the result as
                                // a video.
                                mediaUrl = data.getString("audio_url");
                                if (TextUtils.isEmpty(mediaUrl)) {
                                    mediaUrl = data.getString("video_url");
                                    isVideo = true;
                                }

                                if (!TextUtils.isEmpty(mediaUrl)) {
                                    String lower = mediaUrl.toLowerCase();

                                    if (lower.startsWith("http://") || lower.startsWith("https://")) {
                                        return;
                                    }
                                    mediaUrl = "https://" + mediaUrl;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // A tab left while the link was parsed is detached: it only closes the loading
                // dialog.
                if (!TextUtils.isEmpty(mediaUrl) && isAdded()) {
                    downloadMedia(mediaUrl, isVideo);
                } else {
                    onFailed();
                }
            }
        });

    }

    public final void downloadMedia(String url, boolean isVideo) {
        loadingListener.showLoadingDialog(getString(R.string.vemusic_parse_url_downloading));
        // isVideo picks the .mp4 or .mp3 extension for the downloaded file.
        String outputPath = buildOutputPath(isVideo);
        // The URL's hash code is the numeric id given to DownLoadUtils.
        int code = url.hashCode();
        DownLoadUtils downloadUtils = new DownLoadUtils(getContext(), code, url, outputPath);
        downloadUtils.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long tag, int precent) {

            }

            @Override
            public void Finished(long tag, String saveFilePath) {
                // This uses outputPath rather than saveFilePath. A video keeps the loading
                // indicator up through extraction, while audio is imported directly. A tab left
                // during the download only closes the loading dialog.
                if (!isAdded()) {
                    loadingListener.dismissLoading();
                } else if (isVideo) {
                    extractAudio(outputPath);
                } else {
                    loadingListener.dismissLoading();
                    viewModel.importMusic(getContext(), outputPath);
                }
            }

            @Override
            public void Canceled(long tag) {
                // A cancelled download ends the same way as a failed parse.
                onFailed();
            }
        });
    }

    private void onFailed() {
        // The dialog is always closed, but the toast is shown only while attached, because
        // getContext is null once the fragment is detached.
        loadingListener.dismissLoading();
        if (isAdded()) {
            Toast.makeText(getContext(), R.string.vemusic_parse_url_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private String buildOutputPath(boolean isVideo) {
        long currentTime = System.currentTimeMillis();
        String fileName = DateTimeUtils.formatTimestamp(currentTime);
        return PathUtils.getMusicCopyPath(fileName + (isVideo ? ".mp4" : ".mp3"));
    }

    private void extractAudio(String mediaPath) {
        // Extraction writes to a new .mp3 path, separate from the downloaded .mp4.
        String outputFilePath = buildOutputPath(false);
        ExtractAudioHelper.extract(getContext(), mediaPath, outputFilePath, new ExtractAudioHelper.Callback() {
            @Override
            public void onProgress(int weight, int progress) {

            }

            @Override
            public void onCompressComplete(String mp3Path) {
                loadingListener.dismissLoading();
                if (isAdded()) {
                    viewModel.importMusic(getContext(), mp3Path);
                }
                // The downloaded video is deleted on the thread pool once its audio has been
                // extracted, whether or not the import ran.
                ThreadPoolUtils.executeEx(() -> new File(mediaPath).delete());
            }

            @Override
            public void onCompressError(int code) {
                // An extraction error also ends in onFailed, which closes the dialog.
                onFailed();
            }
        });
    }
}
