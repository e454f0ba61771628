/*
 * Lists cloud music for a source id, keyword and audio type, and reports the track the user picks,
 * with the adapter's start and end, to an OnSelectionListener. onCreateView builds a
 * CloudFragmentModel and then runs initViews, which wires the list and makes the first request.
 * Each loaded page is appended to musicList and starts the next request until every page is in,
 * and resetSearch clears the list and restarts from page 1. The adapter's playback is paused in
 * onPause and stopped in onStop.
 */
package com.dalrivio.lite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SoundAdapter;
import com.dalrivio.publik.fragment.BaseV4Fragment;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.publik.mvp.model.CloudFragmentModel;

import java.util.ArrayList;
import java.util.List;

public class CloudSoundFragment extends BaseV4Fragment {
    public RecyclerView musicRecyclerView;
    public TextView titleText;

    public SoundAdapter soundAdapter;
    /**
     * Collects the results of every loaded page, and the whole list is passed to the adapter after
     * each page. Only resetSearch clears it.
     */
    public ArrayList musicList = new ArrayList();
    public String title;
    public String keyword;
    public String sourceId;

    /**
     * The page to request next. It stays 0 until resetSearch sets it to 1, and onListLoaded
     * advances it.
     */
    public int page;
    public String audioType = "audio";
    public OnSelectionListener selectionListener;

    public CloudFragmentModel cloudModel;

    public CloudSoundFragment() {
        identityString = "CloudSoundFragment";
    }

    private void initViews() {
        titleText = (TextView) getChildView(R.id.tv_name);
        musicRecyclerView = (RecyclerView) getChildView(R.id.rv_music);

        titleText.setText(title);
        musicRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        soundAdapter = new SoundAdapter(context, Glide.with(this));
        musicRecyclerView.setAdapter(soundAdapter);

        soundAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                WebMusicInfo musicInfo = (WebMusicInfo) object;
                AudioMusicInfo audioMusicInfo;
                // An end position of -1 means no end is set, so the full duration is passed as the
                // end. Both branches pass the duration, cast to int, as the last argument.
                if (soundAdapter.getEndPosition() == -1) {
                    audioMusicInfo = new AudioMusicInfo(musicInfo.getLocalPath(), musicInfo.getMusicName(),
                            soundAdapter.getStartOffset(), (int) musicInfo.getDuration(), (int) musicInfo.getDuration());
                } else {
                    audioMusicInfo = new AudioMusicInfo(musicInfo.getLocalPath(), musicInfo.getMusicName(),
                            soundAdapter.getStartOffset(), soundAdapter.getEndPosition(), (int) musicInfo.getDuration());
                }
                // selectionListener must have been set through setOnSelectionListener, because it
                // is called here and in the cancel handler without a null check.
                selectionListener.onSelected(audioMusicInfo);

            }
        });
        loadMusic();
        getChildView(R.id.tvCancel).setOnClickListener(v -> {
            selectionListener.onCancel();
        });
    }

    public final void loadMusic() {
        // The request is skipped when checkNetworkInfo returns 0, and nothing on screen changes in
        // that case.
        if (CoreUtils.checkNetworkInfo(getActivity()) != 0) {
            cloudModel.getData(sourceId, audioType, keyword, page);
        }
    }

    /**
     * Loads at once when the view already exists. Before that, the loadMusic call in initViews
     * makes the first request with these values.
     */
    public void resetSearch(String text, String id, String type) {
        musicList.clear();
        keyword = text;
        sourceId = id;
        page = 1;
        audioType = type;
        if (soundAdapter != null) {
            loadMusic();
        }
    }

    public void setTitle(String name) {
        title = name;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_web_music_layout, container, false);
        // Created before initViews because initViews calls loadMusic, which uses cloudModel.
        cloudModel = new CloudFragmentModel(getActivity(), new CloudFragmentModel.CallBack<WebMusicInfo>() {
            @Override
            public void onResult(List<WebMusicInfo> result) {

            }

            @Override
            public void onListLoaded(List<WebMusicInfo> result, int currentPage, int totalPage) {

                if (result != null){
                    musicList.addAll(result);
                    soundAdapter.setMusicInfos(musicList);
                }

                // Every loaded page, even one with a null result, starts the next request while
                // page is at most totalPage. With totalPage 3, page becomes 2 after page 1 and
                // loads again. After page 3 it becomes 4, and 4 < 4 ends the chain.
                page++;
                if (page < 1 + totalPage) {
                    loadMusic();
                }
            }

            @Override
            public void onFailed() {
                // Looks the error view up by an id from the publik module's resources.
                getChildViewOrNull(com.dalrivio.publik.R.id.tv_loading_error).setVisibility(View.VISIBLE);
            }
        });
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cloudModel != null) {
            cloudModel.recycle();
        }
    }

    @Override
    public void onPause() {
        // Pauses playback before the fragment leaves the foreground, and onStop then stops it
        // fully.
        if (soundAdapter != null) {
            soundAdapter.pausePlaying();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (soundAdapter != null) {
            soundAdapter.stopPlaying();
        }
        super.onStop();
    }

    public void setOnSelectionListener(OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface OnSelectionListener {
        void onSelected(AudioMusicInfo audioMusicInfo);

        void onCancel();
    }
}
