/*
 * Hosts a music search screen: it shows saved keywords as tappable tags, runs searches through
 * SearchViewModel and lists the results in a SearchSoundAdapter that can preview tracks. Pressing
 * the keyboard's search action or tapping a tag both go through performSearch. That method
 * switches from the history panel to the results panel, starts the search and records the keyword.
 * Results and history arrive through view-model observers tied to the view lifecycle. Choosing a
 * locally stored track copies the adapter's chosen range onto it and hands it to the host, and the
 * preview player is released when the fragment is hidden or its view is destroyed.
 */
package com.dalrivio.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.dalrivio.bean.MusicData;
import com.dalrivio.helper.Utils;
import com.dalrivio.listener.ILoading;
import com.dalrivio.music.OnSelectionListener;
import com.dalrivio.music.bean.ItemSearch;
import com.dalrivio.music.databinding.VemusicFragmentSearchBinding;
import com.dalrivio.music.databinding.VemusicSearchTagBinding;
import com.dalrivio.music.fragment.adapter.SearchSoundAdapter;
import com.dalrivio.music.fragment.adapter.SoundAdapter;
import com.dalrivio.music.viewmodel.SearchViewModel;

/**
 * 搜索
 */
public class SearchFragment extends Fragment {
    /**
     * Cleared in onDestroyView, so delayed callbacks must check it for null before touching views.
     */
    public VemusicFragmentSearchBinding binding;
    public SearchViewModel viewModel;
    public SearchSoundAdapter soundAdapter;
    /**
     * Optional; set only when the host context implements ILoading, so every use checks it for
     * null.
     */
    public ILoading loadingListener;
    /**
     * Set by an unchecked cast in onAttach, so the host context must implement OnSelectionListener
     * or attaching throws ClassCastException.
     */
    public OnSelectionListener selectionListener;

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ILoading) {
            loadingListener = (ILoading) context;
        }
        selectionListener = (OnSelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = VemusicFragmentSearchBinding.inflate(inflater, container, false);
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        //历史记录
        viewModel.getHistory().observe(getViewLifecycleOwner(), strings -> {
            // The tag list is rebuilt on each emission: old tags are removed first so they are not
            // duplicated, then tags are added from the list's last entry to its first, so the last
            // entry appears first.
            if (strings != null) {
                int count = binding.flexBox.getChildCount();
                if (count > 0) {
                    binding.flexBox.removeAllViews();
                }
                for (int i = strings.size() - 1; i >= 0; i--) {
                    VemusicSearchTagBinding tagBinding = VemusicSearchTagBinding.inflate(getLayoutInflater(), binding.flexBox, true);
                    String label = strings.get(i);
                    tagBinding.tvLabel.setText(label);
                    // Tapping a tag puts its text in the search box and searches it, which also
                    // records it in history again through performSearch.
                    tagBinding.tvLabel.setOnClickListener(v -> {
                        binding.etSearch.setText(label);
                        performSearch(label);
                    });
                }
            }
        });
        //搜索结果
        viewModel.getResults().observe(getViewLifecycleOwner(), searchList -> {
            // Loading is dismissed only when a non-null result list arrives; a null emission
            // leaves the indicator as it was.
            if (searchList != null) {
                if (loadingListener != null) {
                    loadingListener.dismissLoading();
                }
                soundAdapter.setItems(searchList);
            }
        });
        // The results observer registered above calls into this adapter, so it has to exist before
        // the first result is delivered.
        soundAdapter = new SearchSoundAdapter(getContext(), Glide.with(this));
        binding.rvData.setAdapter(soundAdapter);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter and view model are dropped only here, after onDestroyView has already
        // released the player.
        soundAdapter = null;
        viewModel = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // The binding goes with the view, but the adapter lives until onDestroy, so its player is
        // released here to stop any preview sound.
        if (soundAdapter != null) {
            soundAdapter.releasePlayer();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment, for example through a fragment transaction, stops the preview by
        // releasing the player; showing it again does nothing.
        if (hidden) {
            if (soundAdapter != null) {
                soundAdapter.releasePlayer();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading history feeds the history observer registered in onCreateView, which builds the
        // tag list.
        viewModel.loadHistory(getContext());
        binding.tvCancel.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });
        binding.ivDelete.setOnClickListener(v -> {
            viewModel.clearHistory(getContext());
        });
        binding.etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is consumed; returning false leaves other actions
            // to their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFromInput();
                return true;
            }
            return false;
        });
        soundAdapter.setOnItemClickListener(new SoundAdapter.ItemClickListener<ItemSearch>() {
            @Override
            public void onMusicSelected(int position) {
                //滑动到当前选项下面
                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvData.getLayoutManager();
                // When the tapped row is the last visible one and another row follows it, the list
                // scrolls to the tapped row after 100 ms. For example, with 10 rows and row 7 last
                // visible, tapping 7 scrolls, but with 8 rows tapping 7 does nothing.
                int lastVisibilityItemPosition = layoutManager.findLastVisibleItemPosition();
                if (position == lastVisibilityItemPosition) {
                    int nextPosition = lastVisibilityItemPosition + 1;
                    if (nextPosition < soundAdapter.getItemCount()) {
                        binding.rvData.postDelayed(() -> {
                            // The view may have been destroyed during the delay, so the binding is
                            // checked again.
                            if (binding != null) {
                                binding.rvData.smoothScrollToPosition(position);
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public void onItemClick(int position, ItemSearch data) {
                // Nothing happens without a listener, or when the row has no data or its file is
                // not stored locally yet.
                if (selectionListener == null) {
                    return;
                }
                if (data != null && data.getMusicData() != null) {
                    MusicData musicData = data.getMusicData();
                    if (musicData.isLocalFileExist()) {
                        // The preview player is released before the track is handed on.
                        soundAdapter.releasePlayer();
                        int end = soundAdapter.getRangeEnd();
                        int start = soundAdapter.getRangeStart();
                        Music music = musicData.getMusic();
                        // A range end of -1 means no end was chosen, so the track's own duration
                        // becomes the end. For example, start 1500 and end -1 give
                        // setTimeRange(Utils.ms2s(1500), music.getDuration()).
                        if (end == -1) {
                            music.setTimeRange(Utils.ms2s(start), music.getDuration());
                        } else {
                            music.setTimeRange(Utils.ms2s(start), Utils.ms2s(end));
                        }
                        selectionListener.onMusicSelected(musicData);
                    }
                }
            }
        });
    }

    //输入框搜索
    public final void searchFromInput() {
        String keyword = binding.etSearch.getText().toString();
        // Empty input is ignored, so it creates no loading indicator and no history entry.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        performSearch(keyword);
    }

    public final void performSearch(String keyword) {
        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        // The history panel is hidden and the results panel shown before the search starts, and
        // the keyword is recorded after the search is requested.
        binding.historyLayout.setVisibility(View.GONE);
        binding.dataLayout.setVisibility(View.VISIBLE);
        viewModel.searchAll(getContext(), keyword);
        viewModel.addHistory(getContext(), keyword);
    }
}
