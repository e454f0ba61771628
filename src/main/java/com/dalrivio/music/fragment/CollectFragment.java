/*
 * Shows the liked-sounds list in a RecyclerView. The list comes from a CollectFragmentViewModel
 * taken from the parent fragment, so this page shares one instance with the sibling
 * ItemPagerFragment pages. onAttach reads the audio type from the arguments and takes the host as
 * listener. onCreateView sets the mode, builds the SoundAdapter and feeds each non-null result
 * list into it. Clicking an item whose local file exists stops preview playback, writes the
 * adapter's start and end into the Music object and passes the item to the listener; preview is
 * also released when the view is destroyed or the fragment is hidden.
 */
package com.dalrivio.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.dalrivio.bean.MusicData;
import com.dalrivio.helper.Utils;
import com.dalrivio.music.OnSelectionListener;
import com.dalrivio.music.databinding.VemusicFragmentItemPagerBinding;
import com.dalrivio.music.fragment.adapter.SoundAdapter;
import com.dalrivio.music.viewmodel.CollectFragmentViewModel;

import java.util.List;
import java.util.Objects;

/**
 * 我喜欢的fragment
 */
public class CollectFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while no view exists.
     */
    public VemusicFragmentItemPagerBinding binding;
    public CollectFragmentViewModel viewModel;
    public SoundAdapter adapter;
    //音乐选择监听器
    public OnSelectionListener listener;
    /**
     * Read from the "_type" argument in onAttach, which runs before onCreateView passes it to
     * setMode.
     */
    public String type;

    public CollectFragment() {
    }

    /**
     * 创建实例
     *
     * @param type 音频类型
     */
    public static CollectFragment newInstance(String type) {
        CollectFragment fragment = new CollectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // The host becomes the listener only if it implements OnSelectionListener; otherwise the
        // field keeps any value given through setListener, and item clicks do nothing while it is
        // null.
        if (context instanceof OnSelectionListener) {
            listener = (OnSelectionListener) context;
        }
        if (args != null) {
            type = args.getString("_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = VemusicFragmentItemPagerBinding.inflate(
                inflater, container, false);
        //必须requireParentFragment
        viewModel = new ViewModelProvider(requireParentFragment())
                .get(CollectFragmentViewModel.class);
        viewModel.getResults().observe(getViewLifecycleOwner(), data -> {
            Objects.toString(data);
            if (null != data) {
                showList(data);
            }
        });
        // setMode must run before the adapter is built, because the adapter is given
        // viewModel.getModeId().
        viewModel.setMode(type);
        adapter = new SoundAdapter(getContext(), Glide.with(CollectFragment.this), viewModel.getModeId(), viewModel);
        binding.rvData.setAdapter(adapter);
        viewModel.setKeyword("");
        return binding.getRoot();
    }

    public final void showList(List dataList) {
        // The adapter receives the whole list, and the footer state is LOADING_NO on both sides of
        // the condition, so no load-more footer is requested here.
        adapter.setMusicList(dataList, dataList.size() > 0 ? SoundAdapter.FootLoading.LOADING_NO : SoundAdapter.FootLoading.LOADING_NO);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView runs before onDestroy, so the release there still sees the adapter; the
        // reference is dropped only afterwards.
        adapter = null;
        viewModel = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here keeps the fragment from holding the destroyed view hierarchy.
        binding = null;
        if (null != adapter) {
            adapter.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A show/hide transaction does not destroy the view, so preview playback is stopped here
        // instead.
        if (hidden && null != adapter) {
            adapter.release();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //音乐列表点击事件
        adapter.setOnItemClickListener(new SoundAdapter.ItemClickListener<MusicData>() {
            @Override
            public void onMusicSelected(int position) {
                //获取列表最后可见的item
                int lastVisibleItem = ((LinearLayoutManager) binding.rvData.getLayoutManager()).findLastVisibleItemPosition();
                //选中项是否为最后可见项且其后还有item
                if (position == lastVisibleItem && lastVisibleItem + 1 < adapter.getItemCount()) {
                    //延迟执行100ms滚动到选中的item
                    binding.rvData.postDelayed(() ->
                            binding.rvData.smoothScrollToPosition(position), 100);
                }
            }

            @Override
            public void onItemClick(int position, MusicData musicData) {
                // Clicks are ignored when no listener is set or the item has no existing local
                // file.
                if (listener != null && musicData != null && musicData.isLocalFileExist()) {
                    //停止音频播放
                    adapter.release();
                    // An end of -1 is treated as open, so the range runs to the Music's own
                    // duration. For example, start 5000 and end -1 give
                    // setTimeRange(Utils.ms2s(5000), music.getDuration()), while end 12000 sends
                    // both ends through Utils.ms2s.
                    int end = adapter.getEndPosition();
                    int start = adapter.getPosition();
                    Music music = musicData.getMusic();
                    if (end == -1) {
                        music.setTimeRange(Utils.ms2s(start), music.getDuration());
                    } else {
                        music.setTimeRange(Utils.ms2s(start), Utils.ms2s(end));
                    }
                    listener.onMusicSelected(musicData);
                }
            }
        });
    }

    /**
     * Replaces the listener taken in onAttach; a later onAttach overwrites it only when the host
     * implements OnSelectionListener.
     */
    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }
}
