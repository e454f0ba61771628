/*
 * Hosts four child pages in the binding's fragmentParent container: URL download, video import,
 * file import and store. It opens on the URL page. Each page is created on first use, cached in
 * its field and reused on later taps, and BaseFragment.switchFragment does the swap. The cached
 * pages are dropped in onDestroy, so a recreated fragment starts with new instances.
 */
package com.dalrivio.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.base.BaseFragment;
import com.dalrivio.music.databinding.VemusicImportBinding;
import com.dalrivio.music.fragment.importfragment.ImportFileFragment;
import com.dalrivio.music.fragment.importfragment.ImportVideoFragment;
import com.dalrivio.music.fragment.importfragment.StoreFragment;
import com.dalrivio.music.fragment.importfragment.UrlFragment;

/**
 * 移动端本地音乐(导入、视频、文件)和音乐在线下载
 */
public class ImportFragment extends BaseFragment {
    public VemusicImportBinding binding;
    public ImportVideoFragment videoFragment;
    public ImportFileFragment fileFragment;
    public StoreFragment storeFragment;
    public UrlFragment urlFragment;

    public ImportFragment() {
    }

    /**
     * 创建ImportFragment实例
     *
     * @return ImportFragment实例
     */
    public static ImportFragment newInstance() {
        return new ImportFragment();
    }

    /**
     * 显示URL下载Fragment
     */
    public final void showUrlFragment() {
        // Builds the URL page only once. The binding must already be inflated because the
        // container id comes from it, which is why onCreateView calls this only after inflate.
        if (null == urlFragment) urlFragment = UrlFragment.newInstance();
        switchFragment(binding.fragmentParent.getId(), urlFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemusicImportBinding.inflate(inflater, container, false);
        // The URL page is the first one shown each time the view is created.
        showUrlFragment();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are cleared here rather than in onDestroyView, so the cached pages survive a view
        // recreation while the fragment itself lives.
        videoFragment = null;
        fileFragment = null;
        storeFragment = null;
        urlFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each button reuses its cached page when one exists, so repeated taps pass the same
        // instance to switchFragment.
        binding.urlDownload.setOnClickListener(v -> showUrlFragment());
        binding.rbImportVideo.setOnClickListener(v -> {
            if (null == videoFragment) videoFragment = ImportVideoFragment.newInstance();
            switchFragment(binding.fragmentParent.getId(), videoFragment);
        });
        binding.rbImportFile.setOnClickListener(v -> {
            if (null == fileFragment) fileFragment = ImportFileFragment.newInstance();
            switchFragment(binding.fragmentParent.getId(), fileFragment);
        });
        binding.rbStore.setOnClickListener((v) -> {
            if (null == storeFragment) storeFragment = StoreFragment.newInstance();
            switchFragment(binding.fragmentParent.getId(), storeFragment);
        });
    }
}
