/*
 * Shows subtitle bubble styles as a strip of categories above a pager with one data page per
 * category. Category data comes from an ISortApiViewModel that is shared through the parent
 * fragment's ViewModelStore under the key "sub_title". onCreate reads both resource URLs from the
 * SDK UI config, and initView starts a load only when neither URL is empty. Each emitted list goes
 * to updateSortList, which switches between the loading view and the strip and then builds the
 * pager. Tapping a category moves the pager, and swiping the pager highlights the matching
 * category. A downloaded style becomes the selection only if the BubbleListener accepts it.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.DataPageAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.base.BaseFragment;
import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.camera.ui.ExtViewPager;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.vm.ISortApiViewModel;

import java.util.ArrayList;

public class SubtitleBubbleFragment extends BaseFragment {
    private String resTypeUrl = null;
    private String subUrl = null;
    private String selectedKey;
    /**
     * One tag serves three roles: the ViewModel key, the type argument to loadData, and the scene
     * passed to DataPageAdapter.
     */
    private final String sceneTag = "sub_title";
    private ISortApiViewModel viewModel;
    private RecyclerView recyclerView;
    private SortAdapter sortAdapter;
    private CustomLoadingView loadingView;
    /**
     * The same list object is cleared and refilled on every update and handed to the pager, so
     * category index i and pager page i always refer to the same item.
     */
    private ArrayList sortItems = new ArrayList();
    private ExtViewPager viewPager;//配合Tab左右滑动
    private DataPageAdapter pageAdapter;
    /**
     * Both pager swipes and category taps write this field, so it tracks whichever happened last.
     */
    private int currentPosition;//当前选中的位置
    private BubbleListener bubbleListener;
    /**
     * This field and lastSelectedKey hold the last style choice the listener accepted, so the
     * highlight can be restored after a rejection.
     */
    private int selectedPosition;
    private String lastSelectedKey;

    /**
     * The adapter is built only on the first call that gets a non-null list. Later calls still
     * reset currentPosition to 0 but keep the existing adapter and its pages.
     */
    private void setupViewPager(ArrayList view) {
        viewPager = (ExtViewPager) findView(R.id.vp_data);

        currentPosition = 0;
        if (view != null && pageAdapter == null) {
            pageAdapter = new DataPageAdapter(getChildFragmentManager(), view, subUrl, sceneTag, new DataSelectionFragment.OnSelectionListener<StyleInfo>() {
                @Override
                public void onDataLoaded(int page, ArrayList list) {

                }

                @Override
                public void onItemClick(int page, Object data, ISortApi info) {
                    StyleInfo item = (StyleInfo) data;
                    if (item.isDownloaded()) {
                        // On rejection, the previous key and page are applied to every page again,
                        // so the refused item loses its highlight, and then a toast is shown.
                        if (bubbleListener.canSelectStyle(page, item, info.getId())) {
                            pageAdapter.applyToAll(info.getId(), page);
                            selectedPosition = page;
                            // Both keys are stored together, so a later rejection restores exactly
                            // this selection.
                            lastSelectedKey = selectedKey = info.getId();
                        } else {
                            pageAdapter.applyToAll(lastSelectedKey, selectedPosition);
                            showToast(getResources().getString(R.string.vepub_wrap_text));
                        }
                    } else {
                        pageAdapter.setFragmentMode(currentPosition, page);
                    }
                }
            });
            viewPager.setAdapter(pageAdapter);
            viewPager.setCurrentItem(currentPosition, false);
            // A limit equal to the page count keeps every category's page alive. For example, 6
            // categories keep all 6 pages attached while the user swipes.
            viewPager.setOffscreenPageLimit(view.size());

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    //切换时，选中的Key，用于框选Key对应的View
                    selectedKey = ((ISortApi) sortItems.get(position)).getId();
                    sortAdapter.selectById(selectedKey);
                    recyclerView.scrollToPosition(position);

                    //切换时，刷新前后的item
                    pageAdapter.refreshFragment(position - 1);
                    pageAdapter.resetFragment(position + 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    public static SubtitleBubbleFragment newInstance() {
        Bundle args = new Bundle();
        SubtitleBubbleFragment fragment = new SubtitleBubbleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty input leaves the list empty. With 0 items the error text is shown and the
     * strip is hidden. With 1 item both the loading view and the strip are hidden, leaving only
     * the pager. With 2 or more items the strip is shown.
     */
    public final void updateSortList(ArrayList res) {
        sortItems.clear();
        if (null != res && res.size() > 0) {
            sortItems.addAll(res);
        }
        sortAdapter.setItems(sortItems, 0);
        if (sortItems.size() <= 1) {
            if (sortItems.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(getString(R.string.vepub_data_null));
            } else {
                loadingView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        setupViewPager(sortItems);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_subtitle_bubble_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both URLs are read here, before initView, which checks them before any load starts.
        resTypeUrl = BaseSdkEntry.getSdkService().getUIConfig().mResTypeUrl;
        subUrl = BaseSdkEntry.getSdkService().getUIConfig().subUrl;
    }

    @Override
    public void initView(View view) {
        /* 获取ViewModel */
        ViewModelProvider provider = new ViewModelProvider(getParentFragment().getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()));
        viewModel = provider.get(sceneTag, ISortApiViewModel.class);

        viewModel.getData().observe(getViewLifecycleOwner(), list -> {
            /* 更新Sort分类列表 */
            updateSortList(list);
        });


        recyclerView = (RecyclerView) findView(R.id.rv_sort);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(sortAdapter);

        // lastPosition is captured before setCurrentItem. When the page changes, ViewPager calls
        // onPageSelected right away, and that overwrites currentPosition. The null check covers
        // taps that arrive before the first list has built the adapter.
        sortAdapter.setOnItemClickListener((pos, id) -> {
            selectedKey = (String) id;
            int lastPosition = currentPosition;
            //切换Item
            if (viewPager.getCurrentItem() != pos) {
                viewPager.setCurrentItem(pos, true);
            }
            //刷新
            if (pageAdapter != null) {
                pageAdapter.switchFragment(lastPosition, pos);
                pageAdapter.setFragmentState(pos, 0);
            }
            currentPosition = pos;
        });

        // Both URLs must be present even though only resTypeUrl is used here, because subUrl is
        // passed to the pages.
        if (!TextUtils.isEmpty(resTypeUrl) && !TextUtils.isEmpty(subUrl)) {
            viewModel.loadData(resTypeUrl, sceneTag);
        } else {
            showToastRes(R.string.net_url_error);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_url_null));
        }
    }

    public void setBubbleListener(BubbleListener listener) {
        this.bubbleListener = listener;
    }

    /**
     * The boolean returned by canSelectStyle decides whether a downloaded style becomes the
     * selection. Its arguments are the page index, the clicked style and the category id.
     */
    public interface BubbleListener {
        boolean canSelectStyle(int position, StyleInfo position_data, String type);
    }

}
