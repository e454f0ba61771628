/*
 * Lets the user pick a caption animation effect from categorized pages. A category list in rvSort
 * drives a ViewPager2 of DataPageAdapter pages; both are built when the activity-scoped view model
 * publishes the category list. Item clicks end in applySelection, which opens KtvConfigFragment
 * for a non-downloaded "custom" item, hands other non-downloaded items back to the page adapter,
 * or resolves the AnimInfo through CaptionAnimManager and passes it to animCallback. The tab
 * click, page change and selection handlers share category, pageIndex and selectedIndex.
 * setAnimCallback must be called before the view is used, since most methods dereference
 * animCallback without a null check.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.databinding.VemultitrackSubEffectLayoutBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.subtitle.effect.AnimEffectCallback;
import com.pelvovik.fragment.subtitle.effect.DataPageAdapter;
import com.pelvovik.fragment.subtitle.effect.EffectJumpFragment;
import com.pelvovik.fragment.subtitle.effect.KtvConfigFragment;
import com.pelvovik.fragment.subtitle.effect.helper.KtvAnimHelper;
import com.pelvovik.fragment.subtitle.vm.EffectJumpFragmentViewModel;
import com.pelvovik.fragment.subtitle.vm.SubtitleEffectFragmentViewModel;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.manager.CaptionAnimManager;
import com.alvaza.models.AnimBean;
import com.alvaza.models.ScriptParam;

import java.util.ArrayList;
import java.util.List;

public class CaptionEffectFragment extends BaseFragment {
    
    // 视图绑定
    public VemultitrackSubEffectLayoutBinding binding;
    
    // 适配器
    public SortAdapter sortAdapter;
    public DataPageAdapter pageAdapter;
    
    // 数据相关
    public String category;
    /**
     * Position of the picked item within the current page. Position 0 is the "none" entry, which
     * applySelection turns into a null AnimInfo.
     */
    public int selectedIndex;
    /**
     * The page on screen, set by tab clicks and page changes. onItemsChanged ignores events from
     * other pages by comparing against it.
     */
    public int pageIndex = 0;

    public EffectJumpFragment jumpFragment;
    public KtvConfigFragment ktvConfigFragment;

    /**
     * True when the jump animation's imageRepeatCount first frame value is non-zero. jumpFragment
     * reads it through its isChecked callback.
     */
    public boolean repeatFlag = false;
    /**
     * True when the ktv animation's enlargeChar first frame value is non-zero.
     */
    public boolean enlargeFlag = false;

    // ViewModel
    public SubtitleEffectFragmentViewModel viewModel;
    public EffectJumpFragmentViewModel jumpViewModel;

    // 回调
    public AnimEffectCallback animCallback;

    public static CaptionEffectFragment newInstance() {
        return new CaptionEffectFragment();
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemultitrackSubEffectLayoutBinding.inflate(inflater, container, false);
        
        // Scoped to the activity, so the effect list is shared with any fragment of that activity
        // that asks for this view model. jumpViewModel below is scoped to this fragment only.
        viewModel = new ViewModelProvider(requireActivity()).get(SubtitleEffectFragmentViewModel.class);
        jumpViewModel = new ViewModelProvider(this).get(EffectJumpFragmentViewModel.class);
        viewModel.getListLiveData().observe(getViewLifecycleOwner(), list -> {
            if (list != null) {
                setupSortAdapter(list);
            }
        });
        // Loading starts after the observer is registered, so the arriving list builds the
        // adapters.
        loadEffectList();
        
        return binding.getRoot();
    }

    private void loadEffectList() {
        String url = SdkEntry.getSdkService().getUIConfig().mResTypeUrl;
        // An empty resource type URL shows an error in the loading view and loads nothing.
        if (TextUtils.isEmpty(url)) {
            binding.loadingLayout.loadingView.setVisibility(View.VISIBLE);
            binding.loadingLayout.loadingView.loadError(getString(R.string.url_null), false);
        } else {
            viewModel.loadEffects(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the flag UI. Showing again recomputes the flags from the caption's anim
        // beans and then re-highlights.
        if (hidden) {
            if (animCallback != null) {
                animCallback.applyAnimFlags(false, false, 0);
            }
        } else {
            refreshFlags();
            updateHighlight();
        }
    }

    /**
     * The parent's child manager is used so the ktv config can go into the parent's container.
     * Returns null when there is no parent fragment.
     */
    public final FragmentManager getChildManager() {
        Fragment f = getParentFragment();
        if (f != null) {
            return f.getChildFragmentManager();
        }
        return null;
    }

    /**
     * Runs on every non-null list emission, rebuilding the sort adapter, the jump fragment and the
     * page adapter each time.
     */
    public final void setupSortAdapter(ArrayList<ISortApi> list) {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setData(list, 0);
        binding.rvSort.setAdapter(sortAdapter);
        
        sortAdapter.setOnItemClickListener((position, id) -> {
            // Only moves the pager when the page differs. pageChangeCallback then also updates
            // pageIndex and category.
            if (binding.viewpager.getCurrentItem() != position) {
                binding.viewpager.setCurrentItem(position, true);
            }
            if (pageAdapter != null) {
                pageAdapter.refreshItem(position, 0);
            }
            // Tab ids are cast to String here.
            category = (String) id;
            pageIndex = position;
            refreshFlags();
            updateHighlight();
        });

        setupJumpAndPages(list);
    }

    /**
     * Creates a fresh jumpFragment whose callback refreshes flags and highlight on selection
     * changes and exposes repeatFlag as its checked state.
     */
    public final void setupJumpAndPages(ArrayList<ISortApi> list) {
        jumpFragment = EffectJumpFragment.newInstance();
        jumpFragment.setAnimCallback(animCallback);
        jumpFragment.setCallback(new EffectJumpFragment.Callback() {
            @Override
            public void onSelectionChanged() {
                refreshFlags();
                updateHighlight();
            }
            @Override
            public boolean isChecked() {
                return repeatFlag;
            }
        });

        // 配置类别
        CategoryConfig categoryConfigs = new CategoryConfig();
        // Pages use the effect URL, the "effect_subtitle" type, a five-span non-horizontal grid
        // and hidden item names.
        categoryConfigs.dataUrl = SdkEntry.getSdkService().getUIConfig().getEffectUrl();
        categoryConfigs.type = "effect_subtitle";
        categoryConfigs.isHorizontal = false;
        categoryConfigs.spanCount = 5;
        categoryConfigs.hideName = true;

        // 创建适配器并绑定回调
        pageAdapter = new DataPageAdapter(this, jumpFragment, list, categoryConfigs, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemsChanged(int tabPos, ArrayList data) {
                // Only loads for the page on screen hide the loading view, so background pages
                // finishing do not hide it early.
                if(tabPos != pageIndex){
                    return;
                }
                binding.loadingLayout.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(int tabPos, Object item, ISortApi tab) {
                pageAdapter.findPositionByKey(tab.getId(), tabPos);
                category = tab.getId();
                selectedIndex = tabPos;
                applySelection();
            }

        });


        // 设置 ViewPager
        binding.viewpager.setUserInputEnabled(false);
        binding.viewpager.setAdapter(pageAdapter);
        // Unregistering first keeps repeated setups, one per list emission, from stacking
        // duplicate page callbacks.
        binding.viewpager.unregisterOnPageChangeCallback(pageChangeCallback);
        binding.viewpager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Does nothing while the fragment is not visible or the picked item is null. A non-zero,
     * non-downloaded item either opens the ktv config (name "custom") or goes back to the page
     * adapter, and nothing else happens. Otherwise the AnimInfo is resolved through
     * CaptionAnimManager, the ktv category gets its enlargeChar parameter, and the result is sent
     * to animCallback with the category's type.
     */
    private void applySelection() {
        if (visible) {
            sortAdapter.selectById(category);
            AnimInfo info = (AnimInfo) pageAdapter.getItemValue(pageIndex, selectedIndex);
            if(info == null){
                return;
            }
            if (selectedIndex != 0 && !info.isDownloaded()) {
                if ("custom".equals(info.getName())) {
                    if (ktvConfigFragment == null) {
                        ktvConfigFragment = KtvConfigFragment.newInstance();
                    }
                    ktvConfigFragment.setCaptionId(info.getCategory());
                    ktvConfigFragment.setKaraokeEnabled(animCallback.isAnimEnabled());
                    ktvConfigFragment.setAnimCallback(animCallback);
                    // Closing the config removes it from the parent's child manager and hides the
                    // activity container again.
                    ktvConfigFragment.setCallback(() -> {
                        if (ktvConfigFragment != null) {
                            FragmentManager fm = getChildManager();
                            fm.beginTransaction().remove(ktvConfigFragment).commitAllowingStateLoss();
                        }
                        requireActivity().findViewById(animCallback.getLayoutIndex()).setVisibility(View.GONE);
                    });
                    // The container in the activity is made visible before the config fragment is
                    // placed into it.
                    requireActivity().findViewById(animCallback.getLayoutIndex()).setVisibility(View.VISIBLE);
                    replaceFragment(animCallback.getLayoutIndex(), ktvConfigFragment);
                }else{
                    pageAdapter.setItemValue(pageIndex, selectedIndex);
                }
                return;
            }
            AnimInfo animInfo = CaptionAnimManager.getInstance().getAnimInfo(info);
            // An animId of -1 triggers a load, and a failed load aborts the selection. The else-if
            // reads getAnimId again after loadAnim has run, so the adapter is refreshed only when
            // the id is still -1.
            if (selectedIndex != 0 && animInfo.getAnimId() == -1
                    && !CaptionAnimManager.getInstance().loadAnim(animInfo)) {
                return;
            } else if (selectedIndex != 0 && animInfo.getAnimId() == -1) {
                pageAdapter.notifyDataSetChanged();
            }
            //增大字体动画
            if (selectedIndex != 0 && viewModel.getKtvAnimId().equals(category)) {
                KtvAnimHelper.addEnlargeChar(animCallback.isAnimEnabled(), animInfo);
            }
            // Unless the category's type is 4, the jump view model's animation LiveData is
            // cleared. Index 0 sends null so the effect of that type is removed.
            int type = viewModel.typeOfId(category);
            if (type != 4) {
                jumpViewModel.getAnimLiveData().postValue(null);
            }
            //添加动画
            animCallback.setAnimInfo(type, selectedIndex == 0 ? null : animInfo);
            updateHighlight();
        }
    }

    /**
     * These three forwarders do nothing unless a ktv config fragment is currently held.
     */
    public void onKtvScaleChanged(boolean visible, int color) {
        if (ktvConfigFragment != null) {
            ktvConfigFragment.setColorPanelVisible(visible, color);
        }
    }

    public void onKtvRepeatChanged(int color) {
        if (ktvConfigFragment != null) {
            ktvConfigFragment.applyColor(color);
        }
    }

    public void onKtvEnlargeChanged(int color) {
        if (ktvConfigFragment != null) {
            ktvConfigFragment.setColor(color);
        }
    }

    public void setAnimCallback(AnimEffectCallback callback) {
        this.animCallback = callback;
    }

    /**
     * Resets both flags, then scans the caption's anim beans. A bean in the ktv category sets
     * enlargeFlag from enlargeChar, and one in the jump category sets repeatFlag from
     * imageRepeatCount. Example: a first frame value of 1.5 gives true, and 0 or a missing
     * parameter gives false. A later bean in the same category overrides an earlier one.
     */
    private void refreshFlags() {
        repeatFlag = false;
        enlargeFlag = false;
        List<AnimBean> animBeans = animCallback.getCaptionItem2().getAnimBeans();
        if (animBeans == null || animBeans.isEmpty()) {
            return;
        }
        for (AnimBean animBean : animBeans) {
            Object tag = animBean.getTag();
            if (!(tag instanceof AnimInfo)) {
                continue;
            }
            AnimInfo animInfo = (AnimInfo) tag;
            String ktvEffectId = viewModel.getKtvAnimId();
            String jumpEffectId = viewModel.getJumpAnimId();
            String animCategory = animInfo.getCategory();
            if (!TextUtils.isEmpty(ktvEffectId) && ktvEffectId.equals(animCategory)) {
                ScriptParam scriptParam = animInfo.getParam("enlargeChar");
                if (scriptParam != null && !scriptParam.getFrameArray().isEmpty()) {
                    float value = scriptParam.getFrameArray().get(0).value;
                    enlargeFlag = value != 0;
                } else {
                    enlargeFlag = false;
                }
            } else if (!TextUtils.isEmpty(jumpEffectId) && jumpEffectId.equals(animCategory)) {
                ScriptParam scriptParam = animInfo.getParam("imageRepeatCount");
                if (scriptParam != null && !scriptParam.getFrameArray().isEmpty()) {
                    float value = scriptParam.getFrameArray().get(0).value;
                    repeatFlag = value != 0;
                } else {
                    repeatFlag = false;
                }
            }
        }
    }

    /**
     * The first bean that matches the current category and is the ktv or jump effect sets the flag
     * UI with the matching label. When nothing matches, the UI is cleared.
     */
    public final void updateHighlight() {
        List<AnimBean> animBeans = animCallback.getCaptionItem2().getAnimBeans();
        if (animBeans != null && !animBeans.isEmpty()) {
            for (AnimBean animBean : animBeans) {
                Object tag = animBean.getTag();
                if (tag instanceof AnimInfo) {
                    AnimInfo animInfo = (AnimInfo) tag;
                    String ktvEffectId = viewModel.getKtvAnimId();
                    String jumpEffectId = viewModel.getJumpAnimId();
                    String animCategory = animInfo.getCategory();
                    if (TextUtils.equals(category, ktvEffectId) && !TextUtils.isEmpty(ktvEffectId)
                            && ktvEffectId.equals(animCategory)) {
                        animCallback.applyAnimFlags(true, enlargeFlag, R.string.vemultitrack_caption_ktv_scale_anim);
                        return;
                    } else if (TextUtils.equals(category, jumpEffectId) && !TextUtils.isEmpty(jumpEffectId)
                            && jumpEffectId.equals(animCategory)) {
                        animCallback.applyAnimFlags(true, repeatFlag, R.string.vemultitrack_caption_jump_draging);
                        return;
                    }
                }
            }
        }

        animCallback.applyAnimFlags(false, false, 0);
    }

    /**
     * Commits with state loss allowed, so it can run after the state is saved. The change may then
     * be lost when the state is restored.
     */
    public void replaceFragment(int id, Fragment f) {
        FragmentManager fm = getChildManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Toggles the flag for the first bean matching the current ktv or jump category and re-applies
     * it. A ktv bean gets enlargeChar and is sent with type 3; a jump bean gets jump mode and is
     * sent with type 0. Nothing changes when no bean matches.
     */
    public void applyFlagChange(boolean isChecked) {
        List<AnimBean> animBeans = animCallback.getCaptionItem2().getAnimBeans();
        if (animBeans == null) {
            return;
        }
        String ktvEffectId = viewModel.getKtvAnimId();
        String jumpEffectId = viewModel.getJumpAnimId();
        for (AnimBean animBean : animBeans) {
            Object tag = animBean.getTag();
            if (!(tag instanceof AnimInfo)) {
                continue;
            }
            AnimInfo animInfo = (AnimInfo) tag;
            String animCategory = animInfo.getCategory();
            if (TextUtils.equals(category, ktvEffectId) && !TextUtils.isEmpty(ktvEffectId)
                    && ktvEffectId.equals(animCategory)) {
                enlargeFlag = isChecked;
                KtvAnimHelper.addEnlargeChar(enlargeFlag, animInfo);
                animCallback.setAnimInfo(3, animInfo);
                return;
            } else if (TextUtils.equals(category, jumpEffectId) && !TextUtils.isEmpty(jumpEffectId)
                    && jumpEffectId.equals(animCategory)) {
                repeatFlag = isChecked;
                EffectJumpFragment.applyJumpMode(animInfo, repeatFlag);
                animCallback.setAnimInfo(0, animInfo);
                return;
            }
        }
    }

    /**
     * Removal and hiding run inside a try, so a RuntimeException (for example from requireActivity
     * when detached) is only printed. The field is cleared in every case, so the next custom pick
     * creates a new instance.
     */
    public void dismissKtvConfig() {
        if (ktvConfigFragment != null) {
            try {
                FragmentManager fm = getChildManager();
                if (fm != null) {
                    fm.beginTransaction().remove(ktvConfigFragment).commitAllowingStateLoss();
                }
                requireActivity().findViewById(animCallback.getLayoutIndex()).setVisibility(View.GONE);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            ktvConfigFragment = null;
        }
    }

    // region Page Change Callback
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        // Selecting a page makes its tab current, highlights it and scrolls the tab list to it. If
        // the caption already has an animation in that category, the page selects it by category
        // and resource id; otherwise findPositionByKey is called with -1.
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            pageIndex = position;
            ISortApi tab = viewModel.getListLiveData().getValue().get(position);
            // Assigns category inside the call, so category always follows the page shown.
            sortAdapter.selectById(category = tab.getId());
            binding.rvSort.scrollToPosition(position);

            // 查找当前动画的分类匹配
            List<AnimBean> animBeans = animCallback.getCaptionItem2().getAnimBeans();

            if (animBeans != null && !animBeans.isEmpty()) {
                for (AnimBean animBean : animBeans) {
                    Object tag = animBean.getTag();
                    if (!(tag instanceof AnimInfo))
                        continue;

                    AnimInfo animInfo = (AnimInfo) tag;
                    if (!TextUtils.isEmpty(category) && TextUtils.equals(animInfo.getCategory(), category)) {
                        // 找到匹配，查找并设置选中位置
                        pageAdapter.findPositionByValues(animInfo.getCategory(), animInfo.getResourceId());
                        return;
                    }
                }
            }

            // 没有匹配
            pageAdapter.findPositionByKey(category, -1);
        }
    };
    // endregion
}
