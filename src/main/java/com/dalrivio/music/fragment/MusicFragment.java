/*
 * Loads the category list for the audio type and turns it into tabs on a ViewPager2. Tab 0 is the
 * liked list, and each later tab is an ItemPagerFragment for that category's id. Because the pager
 * adapter is built on this fragment, the pages are its child fragments. Their
 * requireParentFragment() calls therefore resolve here, and they share one
 * CollectFragmentViewModel. Swiping is turned off, so the tabs are the only way to change page.
 */
package com.dalrivio.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.music.databinding.VemusicFragmentBinding;
import com.dalrivio.music.viewmodel.MusicViewModel;

import java.util.List;

/**
 * 视频编辑-音频fragment
 */
public class MusicFragment extends Fragment {
    public VemusicFragmentBinding binding;
    public MusicViewModel viewModel;
    public String type;

    public MusicFragment() {
    }

    /**
     * 创建Fragment实例
     *
     * @param type 音频类型
     * @return 实例
     */
    public static MusicFragment newInstance(String type) {
        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // Read in onAttach, so it is set before onCreateView hands it to setType.
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = VemusicFragmentBinding.inflate(inflater, container, false);
        viewModel = new ViewModelProvider(this).get(MusicViewModel.class);
        // setType runs before loadSortList, so the load uses this fragment's type.
        viewModel.setType(type);
        viewModel.getResults().observe(getViewLifecycleOwner(), data -> {
            if (null != data) {
                setupTabs(data);
            }
        });
        viewModel.loadSortList(getContext());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public class MyPagerAdapter extends FragmentStateAdapter {
        //分类集合
        public List<ISortApi> sorts;

        public MyPagerAdapter(@NonNull Fragment fragment, List<ISortApi> sorts) {
            super(fragment);
            this.sorts = sorts;
        }

        /**
         * Position 0 ignores its sort entry's id and builds the liked page; that entry still
         * supplies the tab title.
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // A fresh page is built on every call, since a removed page may be requested again.
            return position == 0
                    ? CollectFragment.newInstance(type)
                    : ItemPagerFragment.newInstance(type, sorts.get(position).getId());
        }

        @Override
        public int getItemCount() {
            // There is one page per sort entry, the liked page included.
            return sorts.size();
        }
    }

    public final void setupTabs(List<ISortApi> data) {
        // Each call installs a new adapter and mediator, replacing every page.
        binding.vpager2.setAdapter(new MyPagerAdapter(this, data));
        // Tab titles come from each entry's getName(). With more than one entry the pager opens on
        // index 1, the first category, instead of the liked tab.
        new TabLayoutMediator(binding.tabMenu, binding.vpager2, (tab, position) -> tab.setText(data.get(position).getName())).attach();
        // 禁止viewpager滑动事件
        binding.vpager2.setUserInputEnabled(false);
        //默认显示 index: 1
        if (data.size() > 1) binding.vpager2.setCurrentItem(1);
    }
}
