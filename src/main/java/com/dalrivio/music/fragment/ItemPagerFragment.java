/*
 * Shows one category of sounds as a paged RecyclerView. Its own ItemPagerViewModel loads pages for
 * the sortId and type from the arguments. The CollectFragmentViewModel shared through the parent
 * fragment supplies the liked list, which is pushed into refreshLiked so the liked marks follow
 * changes made in the liked tab. A scroll listener, attached only between onResume and onPause,
 * requests the next page as the end of the list nears. The loading flag and the page counters,
 * updated by the results observer, keep a single request in flight.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.dalrivio.bean.MusicData;
import com.dalrivio.helper.Utils;
import com.dalrivio.music.OnSelectionListener;
import com.dalrivio.music.databinding.VemusicFragmentItemPagerBinding;
import com.dalrivio.music.fragment.adapter.SoundAdapter;
import com.dalrivio.music.viewmodel.CollectFragmentViewModel;
import com.dalrivio.music.viewmodel.ItemPagerViewModel;

import java.util.List;

/**
 * 音频对接Fragment
 */
public class ItemPagerFragment extends Fragment {
    public VemusicFragmentItemPagerBinding binding;
    public ItemPagerViewModel viewModel;
    public CollectFragmentViewModel collectViewModel;
    public SoundAdapter adapter;
    //音乐选择监听器
    public OnSelectionListener listener;
    /**
     * Both come from the arguments in onAttach, and sortId goes into every loadPage call.
     */
    public String sortId, type;
    //滚动状态，是否正在加载
    public boolean loading = false;
    //当前页码和总页码
    public int currentPage, totalPages;

    public ItemPagerFragment() {
    }

    /**
     * 创建Fragment实例
     *
     * @param type   音频类型
     * @param fcId   分类ID
     * @return Fragment实例
     */
    public static ItemPagerFragment newInstance(String type, String fcId) {
        ItemPagerFragment fragment = new ItemPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_type", type);
        bundle.putString("_sortId", fcId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (context instanceof OnSelectionListener) {
            listener = (OnSelectionListener) context;
        }
        if (args != null) {
            type = args.getString("_type");
            sortId = args.getString("_sortId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = VemusicFragmentItemPagerBinding.inflate(
                inflater, container, false);
        viewModel = new ViewModelProvider(this).get(ItemPagerViewModel.class);
        collectViewModel = new ViewModelProvider(requireParentFragment())
                .get(CollectFragmentViewModel.class);
        // A non-null result means the requested page has arrived. Loading is cleared, and the
        // counters are taken from the view model rather than from the local increment.
        viewModel.getResults().observe(getViewLifecycleOwner(), data -> {
            if (null != data) {
                //加载状态重置
                loading = false;
                currentPage = viewModel.getCurrentPage();
                totalPages = viewModel.getLastPage();
                showList(data);
            }
        });
        // Liked results come from the parent-scoped view model, so a change made in the liked tab
        // reaches this page.
        collectViewModel.getResults().observe(getViewLifecycleOwner(), data -> {
            if (null != data) {
                viewModel.refreshLiked(data);
            }
        });
        // With both counters at 1, the scroll listener sees no further pages until the first
        // result reports the real last page.
        currentPage = 1;
        totalPages = 1;
        viewModel.setMode(type);
        // The adapter gets the shared collectViewModel, not this page's own view model.
        adapter = new SoundAdapter(getContext(), Glide.with(ItemPagerFragment.this), viewModel.getModeId(), collectViewModel);
        binding.rvData.setAdapter(adapter);
        viewModel.loadPage(sortId, currentPage);
        return binding.getRoot();
    }

    private void showList(List dataList) {
        // The footer shows LOADING while pages remain. For example, page 1 of 3 gives LOADING, and
        // page 3 of 3 gives LOADING_NO.
        adapter.setMusicList(dataList, totalPages > currentPage ?
                SoundAdapter.FootLoading.LOADING : SoundAdapter.FootLoading.LOADING_NO);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        // After this the scroll listener returns early, because it checks adapter first and so
        // never reaches the nulled view model.
        viewModel = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        if (null != adapter) {
            adapter.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && null != adapter) {
            adapter.release();
        }
    }

    @Override
    public void onPause() {
        // Leaving the page stops preview and clears the checked row with -1. Detaching the scroll
        // listener means no page loads while paused.
        if (null != adapter) {
            adapter.stopPlayback();
            adapter.setChecked(-1);
        }
        super.onPause();
        if (null != binding) binding.rvData.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached on each resume, pairing with its removal in onPause so it is
        // never added twice.
        if (null != binding) binding.rvData.addOnScrollListener(scrollListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //音乐列表点击事件
        adapter.setOnItemClickListener(new SoundAdapter.ItemClickListener<MusicData>() {
            // A scroll happens only when the selected row is the last visible one and another row
            // follows. For example, with row 7 last visible of 20 rows, selecting 7 scrolls to it
            // after 100 ms.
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
                // Same handling as the liked tab: an end of -1 runs the range to the Music's full
                // duration.
                if (listener != null && musicData != null && musicData.isLocalFileExist()) {
                    //停止音频播放
                    adapter.release();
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

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 滚动监听处理
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Returning while loading keeps a single request in flight; adapter is null after
            // onDestroy.
            if (null == adapter || loading) {
                return;
            }
            //获取最后一个可见条目的下标
            int lastVisibleItem = ((LinearLayoutManager) recyclerView
                    .getLayoutManager()).findLastVisibleItemPosition();
            // A load starts when the list is empty, or the last visible index falls within the
            // final ten rows, and more pages exist. For example, with 30 rows index 21 passes (21
            // > 20) but index 20 does not. The footer then shows LOADING_ING until the observer
            // resets loading.
            int count = adapter.getItemCount();
            //判断最后条目是否在显示范围，如果在加载更多
            if ((count == 0 || (lastVisibleItem > (count - 10) &&
                    lastVisibleItem <= count)) && (totalPages > currentPage)) {
                //执行之后直到加载返回之前
                loading = true;
                // The page is raised before the request, and the observer later overwrites it with
                // viewModel.getCurrentPage().
                currentPage++;
                adapter.setFootState(SoundAdapter.FootLoading.LOADING_ING);
                viewModel.loadPage(sortId, currentPage);
            }
        }
    };
}
