/*
 * Shows cover templates grouped by category, with a horizontal strip (sortAdapter) above a
 * ViewPager2 that has one page per category (pageAdapter). onCreateView subscribes to the view
 * model's cover LiveData, which feeds onTemplatesLoaded. That method fills categoryList, rebuilds
 * the pager at the current cover's category and selects that category in the strip. Strip clicks
 * and page swipes keep each other, and currentPage, in step. Picking a template loads its configs
 * on a worker and then reports it through Callback. setListeners must be called before templates
 * load, because loading uses both callback and handlerListener.
 */
package com.pelvovik.fragment.cover;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.cover.helper.CoverTemplateHelper;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.pelvovik.vm.CoverTemplateViewModel;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面模板主界面Fragment
 *
 * 功能说明：
 * 负责封面模板选择视图
 *
 * 主要职责：
 * 1. 管理模板分类导航
 * 2. 展示不同分类下的模板列表
 * 3. 处理用户的模板选择操作
 * 4. 与父Fragment和VideoView进行交互
 */
public class CoverTemplateFragment extends BaseFragment {
    public RecyclerView sortRecyclerView;
    public ViewPager2 viewPager;
    public EditDataPageAdapter pageAdapter;
    public SortAdapter sortAdapter;
    public CoverTemplateViewModel viewModel;
    /**
     * Filled from the loaded templates; its indexes match the pager pages and the strip items.
     */
    public ArrayList categoryList = new ArrayList<ISortApi>();
    public CustomLoadingView loadingView;
    public String typeUrl;
    public String dataUrl;
    /**
     * Category of the current cover or last clicked template; it tells pageAdapter which page's
     * selection to clear or set.
     */
    public String selectedCategoryId;
    public VideoHandlerListener handlerListener;
    public Callback callback;
    /**
     * Index of the shown page. Strip clicks and onPageSelected update it, and the strip click
     * reads it first as the page being left.
     */
    public int currentPage = 0;
    /**
     * The none button is enabled only while a template is selected, and disabled again once the
     * selection is cleared.
     */
    public ImageView sortNoneView;

    /**
     * Both URLs travel as arguments and are read back in onAttach before the view is built.
     */
    public static CoverTemplateFragment newInstance(String typeUrl, String dataUrl) {
        CoverTemplateFragment fragment = new CoverTemplateFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onBackPressed() {
        // Confirms through handlerListener before the base back handling; the sure button and the
        // loading view's cancel both go through this method.
        handlerListener.onSure(true);
        return super.onBackPressed();
    }

    public void setListeners(Callback callback, VideoHandlerListener listener) {
        this.callback = callback;
        this.handlerListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_cover_template_layout, container, false);
        // The view model is scoped to this fragment, and the observation is tied to the view
        // lifecycle, so updates stop after onDestroyView.
        viewModel = new ViewModelProvider(this).get(CoverTemplateViewModel.class);
        viewModel.getCoverLiveData().observe(getViewLifecycleOwner(), coverTemplateInfos -> onTemplatesLoaded((List) coverTemplateInfos));
        // The template id must be set before setupSortList starts loading.
        viewModel.setTemplateId(typeUrl);
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        sortNoneView = (ImageView) findView(R.id.sort_none);
        sortNoneView.setOnClickListener(v -> {
            // Passes -1 as the index for the selected category's page, reports a null template,
            // then disables the button until a template is applied again.
            pageAdapter.findIndexOf(selectedCategoryId, -1);
            callback.onCoverSelected(null);
            sortNoneView.setEnabled(false);
        });
        initViews();
        setupSortList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Adapters are dropped with the view; resetSelection and the pager item listener check
        // them for null before use.
        sortAdapter = null;
        pageAdapter = null;
    }

    /**
     * 初始化视图组件
     * 绑定视图ID并设置相关监听器
     */
    private void initViews() {
        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        // 初始化加载状态视图并设置监听器
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Retry requests the covers again, and the result arrives through the same
                // LiveData observer.
                viewModel.loadCovers();
                return true;
            }
        });
    }

    private void setupSortList() {
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), true, false);
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        sortRecyclerView.setAdapter(sortAdapter);
        //这里时分页的子导航使用，分类选中联动
        sortAdapter.setOnItemClickListener((position, data) -> {
            // 滚动到选中的排序项
            sortRecyclerView.smoothScrollToPosition(position);
            int oldPage = currentPage;
            // 同步更新ViewPager，如果需要的话
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            // Example: clicking item 3 while on page 1 calls movePage(1, 3), then setPageIndex(3,
            // 0).
            if (pageAdapter != null) {
                // Uses the page that was current before the ViewPager moved.
                pageAdapter.movePage(oldPage, position);
                pageAdapter.setPageIndex(position, 0);
            }
            currentPage = position;
        });
        // 地址有效时加载分类数据
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            // Loading starts only when both URLs are non-empty; otherwise the error view is shown
            // and nothing is requested.
            viewModel.loadCovers();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    public final void onTemplatesLoaded(List coverTemplates) {
        // data is the typed list handed to the strip, and categoryList backs the pager; both
        // receive the same items.
        ArrayList<ISortApi> data = new ArrayList<>();
        categoryList.clear();
        int position = -1;
        CoverTemplateInfo selected = callback.getCover();
        if (selected != null) {
            selectedCategoryId = selected.getCategory();
            // position is the index of the current cover's category, or -1 when there is no cover
            // or no match; -1 also leaves the none button disabled.
            position = Utils.findIndexById(coverTemplates, selectedCategoryId);
        }
        sortNoneView.setEnabled(position >= 0);
        if (coverTemplates != null && !coverTemplates.isEmpty()) {
            for (int i = 0; i < coverTemplates.size(); i++) {
                ISortApi sortApi = (ISortApi) coverTemplates.get(i);
                categoryList.add(sortApi);
                data.add(sortApi);
            }
            // The pager opens at the matched category, or at page 0 when position is -1, while the
            // strip still receives -1.
            initPageAdapter(Math.max(0, position));
            // 隐藏加载视图
            loadingView.setVisibility(View.GONE);
        } else {
            // 显示为空状态
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.data_null));
        }
        // 排序适配器
        sortAdapter.setData(data, position);
    }

    public final void initPageAdapter(int position) {
        // An existing adapter's pages are cleared before it is replaced on a reload.
        if (pageAdapter != null) {
            pageAdapter.clearPages();
        }
        currentPage = position;
        pageAdapter = new EditDataPageAdapter(this, categoryList, dataUrl, "templatecover", false,
                SdkEntry.getSdkService().getUIConfig().isPad() ? 5 : 3, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object data, ISortApi sortApi) {
                if (pageAdapter != null) {
                    // Marks the clicked item on its category page and records the category before
                    // the template is applied.
                    pageAdapter.findIndexOf(sortApi.getId(), position);
                    selectedCategoryId = sortApi.getId();
                    applyTemplate((CoverTemplateInfo) data);
                }
            }

            @Override
            public void onItemsChanged(int position, ArrayList list) {
                // When a page's items change, the current cover's template id is marked on the
                // page of its category; position2 is -1 if that category is not listed.
                CoverTemplateInfo coverTemplateInfo = callback.getCover();
                if (coverTemplateInfo != null) {
                    int position2 = Utils.findIndexById(categoryList, coverTemplateInfo.getCategory());
                    pageAdapter.setTextAt(position2, coverTemplateInfo.getId());
                }
            }
        });
        // Reads the editor from handlerListener, so setListeners must have run before templates
        // load.
        pageAdapter.setPlayer(handlerListener.getEditor(), handlerListener.getEditorVideo());
        viewPager.setAdapter(pageAdapter);
        // 设置当前页面为第position个
        viewPager.setCurrentItem(currentPage, false);
        // 预加载全部页面
        viewPager.setOffscreenPageLimit(categoryList.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentPage and move the strip selection to the page's category,
                // mirroring the strip click handler.
                currentPage = position;
                //分页切换，分类选中联动
                sortAdapter.selectById(((ISortApi) categoryList.get(position)).getId());
                sortRecyclerView.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * 封面模板选中
     */
    public final void applyTemplate(CoverTemplateInfo info) {
        // loadConfigs runs in onBackground; onEnd runs after it, enables the none button and
        // reports the template.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                CoverTemplateHelper.loadConfigs(info);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                sortNoneView.setEnabled(true);
                callback.onCoverSelected(info);
            }
        });
    }

    /**
     * 重置效果列表选中状态
     */
    public void resetSelection() {
        // Clears both the strip highlight and the selected item on the last selected category's
        // page; either adapter may be null after onDestroyView.
        if (sortAdapter != null) {
            sortAdapter.setSelectedPosition(-1);
        }
        if (pageAdapter != null) {
            pageAdapter.findIndexOf(selectedCategoryId, -1);
        }
    }

    /**
     * 读取封面和进行封面模板原始数据切换
     */
    public interface Callback {
        /**
         * @return 封面原始信息
         */
        CoverTemplateInfo getCover();

        /**
         * 封面有效选中
         */
        void onCoverSelected(CoverTemplateInfo info);
    }
}
