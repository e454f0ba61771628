/*
 * Shows the jump-animation images in a two-row horizontal grid and turns a tap into an AnimInfo.
 * That AnimInfo is stored in a view model shared through the parent fragment and sent to the host
 * through AnimEffectCallback with plug type 0. Image taps and a local image picked from the media
 * picker go through applyJumpAnim, and the seekbar scale goes through applyProgress. The image
 * list and the current AnimInfo live in the view model, and observers rebuild the adapter and
 * toggle the bar. animCallback is called without a null check, so it must be set before any tap.
 */
package com.pelvovik.fragment.subtitle.effect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimJumpAdapter;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.databinding.VemultitrackCaptionEffectJumpBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.effect.helper.JumpAnimHelper;
import com.pelvovik.fragment.subtitle.vm.EffectJumpFragmentViewModel;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ImageBean;
import com.pelvovik.utils.manager.CaptionAnimManager;
import com.pelvovik.utils.manager.CaptionJumpMergeHelper;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.helper.UriUtils;

import java.util.ArrayList;

/**
 * 跳转动画编辑Fragment
 * 提供跳转动画的选择、自定义和编辑功能
 *
 * <p>主要功能：</p>
 * <ul>
 *   <li>跳转动画列表展示和选择</li>
 *   <li>跳转强度调节</li>
 *   <li>支持本地自定义跳转动画</li>
 *   <li>跳转动画强度编辑</li>
 * </ul>
 */
public class EffectJumpFragment extends BaseFragment {

    public VemultitrackCaptionEffectJumpBinding binding;
    public EffectJumpFragmentViewModel viewModel;
    public AnimJumpAdapter jumpAdapter;
    /**
     * Category id of the jump page, set by DataPageAdapter; it is used to build AnimInfo and to
     * match incoming selection keys.
     */
    public String jumpKey;
    public AnimEffectCallback animCallback;
    public ActivityResultLauncher mediaLauncher;

    /**
     * Lets the owner see selection changes and report the checked state, which applyJumpAnim
     * passes on as the KTV flag for the repeat mode.
     */
    public interface Callback {
        void onSelectionChanged();

        boolean isChecked();
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    public Callback callback;

    /**
     * 应用跳转动画
     * 根据进度和选项应用跳转动画效果
     *
     * @param animInfo 动画信息对象
     */
    private void applyJumpAnim(@NonNull AnimInfo animInfo) {
        // Unavailable animations are dropped silently. Otherwise the repeat mode and the current
        // seekbar scale are written into animInfo before it is stored and sent, so the host never
        // receives it without them.
        if (CaptionAnimManager.getInstance().isAvailable(animInfo)) {
            applyJumpMode(animInfo, callback != null && callback.isChecked());
            applyProgress(animInfo);
            viewModel.setAnimInfo(animInfo);
            animCallback.setAnimInfo(0, animInfo);
            if (callback != null) {
                callback.onSelectionChanged();
            }
        }
    }

    public static void applyJumpMode(AnimInfo info, boolean isKtv) {
        // KTV mode repeats the image 5 times; otherwise the count is 0.
        JumpAnimHelper.setImageRepeatCount(info, isKtv ? 5 : 0);
    }

    /**
     * 创建新的EffectJumpFragment实例
     *
     * @return 新创建的EffectJumpFragment实例
     */
    public static EffectJumpFragment newInstance() {
        Bundle args = new Bundle();
        EffectJumpFragment fragment = new EffectJumpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 应用进度到动画信息
     * <p>根据SeekBar的当前进度值更新动画信息</p>
     *
     * @param animInfo 动画信息对象
     */
    public final void applyProgress(@NonNull AnimInfo animInfo) {
        float p;
        // Maps the seekbar position to a 0..1 scale; for example, progress 30 of max 100 gives
        // 0.3.
        p = binding.seekbar.getProgress() * 1.0f / binding.seekbar.getMax();
        JumpAnimHelper.setImageScale(animInfo, p);
    }

    /**
     * 初始化适配器
     * <p>设置RecyclerView的布局管理器，并创建AnimJumpAdapter实例</p>
     *
     * @param list 图片列表
     */
    public final void setupAdapter(@NonNull ArrayList<ImageBean> list) {
        jumpAdapter = new AnimJumpAdapter(getContext(), Glide.with(this));

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        binding.rvData.setLayoutManager(layoutManager);
        binding.rvData.setAdapter(jumpAdapter);
        // -1 starts with no item selected.
        jumpAdapter.setImages(list, -1);

        jumpAdapter.setOnItemClickListener((position, bean) -> {
            // Position 0 clears the animation in both the view model and the host.
            if (position == 0) {//无动画
                viewModel.setAnimInfo(null);
                animCallback.setAnimInfo(0, null);
                if (callback != null) {
                    callback.onSelectionChanged();
                }

            } else if (position == 2) {//本地动画
                // Position 2 opens the media picker; the result is handled by the launcher
                // registered in onCreateView.
                mediaLauncher.launch(new SelectMediaContract.IParam(
                        2, false));

            } else {
                // Any other position builds an AnimInfo from the tapped image's resource id and
                // local path.
                AnimInfo animInfo = CaptionJumpMergeHelper.createAnimInfo(getContext(), jumpKey, ((ImageBean) bean).getResourceId(), ((ImageBean) bean).getLocalPath());
                applyJumpAnim(animInfo);

            }
        });
        jumpAdapter.setOnImAgeDeleteListener(position -> {
            ImageBean item = jumpAdapter.getItem(position);
            AnimInfo animInfo = viewModel.getAnimLiveData().getValue();
            // Deleting the active image also clears the stored animation.
            if (animInfo != null && animInfo.getResourceId().equals(item.getResourceId())) {
                viewModel.setAnimInfo(null);
            }
            viewModel.removeItem(item);
        });
    }

    /**
     * 设置动画回调
     * <p>设置用于管理文字动画效果的回调接口</p>
     *
     * @param animCallback AnimEffectCallback实例
     */
    public void setAnimCallback(AnimEffectCallback animCallback) {
        this.animCallback = animCallback;
    }

    /**
     * 更新选中项
     *
     * @param key  键
     * @param path 路径
     */
    public void updateSelection(String key, String path) {
        // When the key names this page, the image with this resource id is selected; otherwise the
        // selection is cleared. Either way the stored animation is reset, which hides the bar.
        if (TextUtils.equals(key, jumpKey)) {
            if (jumpAdapter != null) {
                jumpAdapter.selectByResourceId(path);
            }
        } else {
            if (jumpAdapter != null) {
                jumpAdapter.setSelectedPosition(-1);
            }
        }
        if (null != viewModel) {
            viewModel.getAnimLiveData().postValue(null);
        }
    }

    @Override
    public View onCreateView
            (
                    @NonNull LayoutInflater inflater,
                    @Nullable ViewGroup container,
                    @Nullable Bundle savedInstanceState
            ) {
        binding = VemultitrackCaptionEffectJumpBinding.inflate(inflater, container, false);

        // Scoped to the parent fragment, so sibling pages under the same parent share this view
        // model.
        viewModel = new ViewModelProvider(getParentFragment()).get(EffectJumpFragmentViewModel.class);
        mediaLauncher = registerForActivityResult(new SelectMediaContract(), list -> {
            if (list == null || list.isEmpty()) {
                return;
            }
            // Only the first picked item is used.
            String path = list.get(0);
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private String localPath;

                @Override
                public void onBackground() {
                    // Path resolution and caching run in the background; onEnd runs afterwards and
                    // builds the bean.
                    localPath = UriUtils.getPath(getContext(), path);
                    localPath = viewModel.cacheBitmapPath(localPath);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // The view may have been destroyed while the work ran, and that nulls these
                    // fields.
                    if (binding == null || viewModel == null) {
                        return;
                    }
                    ImageBean imageBean = new ImageBean(localPath, localPath);
                    // The id comes from the path's hash, so the same cached path always gets the
                    // same id.
                    imageBean.setResourceId("id_" + localPath.hashCode());
                    imageBean.setLocalPath(localPath);
                    //本地动画
                    AnimInfo info = CaptionJumpMergeHelper.createAnimInfo(getContext(), jumpKey, imageBean.getResourceId(), localPath);
                    applyJumpAnim(info);
                    viewModel.addLocalBean(imageBean);
                }
            });
        });
        viewModel.getListLiveData().observe(getViewLifecycleOwner(), list -> {
            // A null or empty list shows the load error instead of the grid.
            if (list == null || list.isEmpty()) {
                binding.loadingLayout.loadingView.loadError(getString(R.string.load_http_failed));
                binding.loadingLayout.loadingView.setVisibility(View.VISIBLE);
                return;
            }
            binding.loadingLayout.loadingView.setVisibility(View.GONE);
            // The adapter is built once per view. Later updates keep the current animation
            // selected by finding its resource id in the new list, and use -1 if there is none.
            if (jumpAdapter == null) {
                setupAdapter(list);
            } else {
                AnimInfo info = viewModel.getAnimLiveData().getValue();
                if (info != null) {
                    int index = viewModel.indexOfResource(list, info.getResourceId());
                    jumpAdapter.setImages(list, index);
                } else {
                    jumpAdapter.setImages(list, -1);
                }
            }
        });
        viewModel.loadData(getContext());

        // The bar is shown only while an animation is selected.
        viewModel.getAnimLiveData().observe(getViewLifecycleOwner(), info -> {
            if (null == info) {
                binding.barLayout.setVisibility(View.INVISIBLE);
            } else {
                    binding.barLayout.setVisibility(View.VISIBLE);
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        viewModel = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing jumpAdapter makes the first list update of the next view build a fresh adapter
        // bound to the new binding.
        binding = null;
        jumpAdapter = null;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Retries loading when the page becomes visible with no images, for example after a
            // failed load.
            ArrayList<ImageBean> value = viewModel.getListLiveData().getValue();
            if (value == null || value.isEmpty()) {
                viewModel.loadData(getContext());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scale is applied only when the drag ends, and only to the view model's stored
                // animation.
                AnimInfo info = viewModel.getAnimLiveData().getValue();
                if (info != null) {
                    applyProgress(info);
                    viewModel.setAnimInfo(info);
                }
            }
        });
    }

    public boolean selectItem(String key, int count) {
        // Returns whether the key names this page; on a match, count is used as the adapter
        // position to select.
        if (TextUtils.equals(key, jumpKey)) {
            if (jumpAdapter != null) {
                jumpAdapter.setSelectedPosition(count);
            }
            return true;
        } else {

            if (jumpAdapter != null) {
                jumpAdapter.setSelectedPosition(-1);
            }

            return false;
        }

    }

    public void setJumpKey(String jumpKey) {
        this.jumpKey = jumpKey;
    }
}
