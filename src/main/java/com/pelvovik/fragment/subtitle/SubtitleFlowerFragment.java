/*
 * Lets the user pick a flower style for subtitle text from pages grouped by category. onCreateView
 * picks a shared view model and a layout, then initView builds a category strip and asks SortModel
 * for the categories; when they arrive, setupPager builds one ViewPager2 page per category.
 * Category taps, page swipes and setFlower calls keep the strip, the pager and currentPosition on
 * the same index. Item clicks and the sort_none view report the choice through FlowerListener, and
 * the observed text LiveData pushes the current flower back into the pages.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;

public class SubtitleFlowerFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SortAdapter sortAdapter;
    private SortModel sortModel;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;
    private String resTypeUrl;
    private String subUrl;

    private EditDataPageAdapter pageAdapter;
    /**
     * Set in onCreateView to 5 on pad layouts and 4 otherwise, then handed to each
     * EditDataPageAdapter as its grid span.
     */
    private int spanCount = 4;

    private FlowerListener flowerListener;
    private ImageView sortNoneView;

    private SubtitleTextFragmentViewModel viewModel;
    private Flower flower;
    private String category;
    /**
     * Filled only by onSortLoaded and read by both the strip and the pager, so an index here is at
     * once a strip position and a page index; entries are cast to ISortApi where read.
     */
    private final ArrayList flowerList = new ArrayList<>();

    private int currentPosition = 0;
    // set while a flower selection is being applied programmatically
    private boolean suppressChange = false;

    /**
     * Keeps the strip in step with swipes; setupPager registers it and onDestroyView removes it.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            sortAdapter.selectById(((ISortApi)flowerList.get(position)).getId());
            recyclerView.smoothScrollToPosition(position);
        }
    };

    private void initView() {
        recyclerView = findView(R.id.rvSort);

        sortAdapter = new SortAdapter(getContext(), Glide.with(this),
                true,false,
                ContextCompat.getColor(getContext(), R.color.white));
        // A strip tap stores the item's string as the category and moves the pager to the same
        // index.
        sortAdapter.setOnItemClickListener((pos, item) -> {
            category = item.toString();
            selectCategory(pos);
        });
        recyclerView.setAdapter(sortAdapter);

        viewPager = findView(R.id.vp_data);
        loadingView = findView(R.id.loading);

        Context context = getContext();
        if (context != null)
            loadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.fragment_bg));
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {

            // Retry reruns the same fetch; false is returned while no SortModel exists yet.
            @Override
            public boolean reloadLoading() {
                if (null != sortModel) {
                    sortModel.getApiSort(false);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
            }
        });

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        resTypeUrl = uiConfiguration.mResTypeUrl;
        subUrl = uiConfiguration.subUrl;
        // The same "colortext" type goes to SortModel here and to the page adapter in setupPager.
        sortModel = new SortModel(getContext(), resTypeUrl,subUrl, "colortext", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList result) {
                flowerList.clear();
                flowerList.addAll(result);
                int position = 0;
                if (flower != null) {
                    // indexOfFlower gives -1 for a category absent from the list, so the clamp
                    // opens page 0, e.g. a held flower from a removed category starts on the first
                    // page.
                    position = Math.max(0, indexOfFlower(flower));
                }
                currentPosition = position;
                sortAdapter.setData(flowerList, position);

                // An empty result goes through onFailed, so the loading view shows the data_null
                // error instead of an empty pager.
                if (flowerList.size() > 0) {
                    loadingView.setVisibility(View.GONE);
                    setupPager();
                } else
                    onFailed(getString(R.string.data_null));
            }

            @Override
            public void onFailed(String error) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(error);
            }
        });
        sortModel.getApiSort(false);
    }

    private void setupPager() {
        // setupPager runs on every successful load, a retry included, so pages of the previous
        // adapter are cleared before it is replaced.
        if (null != pageAdapter) pageAdapter.clearPages();

        pageAdapter = new EditDataPageAdapter(this, flowerList, subUrl, "colortext", false, spanCount, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int index, Object obj, ISortApi sort) {
                sortNoneView.setEnabled(true);
                category = sort.getId();
                flowerListener.onFlowerSelected((Flower) obj);
                // The page index is looked up again from the clicked sort's id, and the item index
                // within that page is passed along.
                pageAdapter.getValueAt(Utils.findIndexByIdInList(flowerList, sort.getId()), index);
            }

            @Override
            public void onItemsChanged(int index, ArrayList items) {
                // Reapplies the held flower once its own category's page reports items, but not
                // after selectFlower has already set suppressChange.
                if (null != flower && !suppressChange) {
                    int i = indexOfFlower(flower);
                    if (i == index) {
                        selectFlower(i, flower);
                    }
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        // Removing before adding keeps repeated setupPager calls from registering the callback
        // twice.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    public static SubtitleFlowerFragment newInstance() {
        return new SubtitleFlowerFragment();
    }

    private void selectCategory(int position) {
        // A negative position, as from a failed findIndexOfText lookup, skips the scroll and page
        // move but still reaches setPageIndex and is stored in currentPosition.
        if (position >= 0) {
            recyclerView.smoothScrollToPosition(position);
            if (viewPager.getCurrentItem() != position)
                viewPager.setCurrentItem(position, true);
        }

        if (null != pageAdapter)
            pageAdapter.setPageIndex(position, 0);

        currentPosition = position;
    }

    private void clearSelection() {
        flower = null;
        // The current category is mapped to its page index, and -1 is passed as the item index for
        // that page.
        if (pageAdapter != null)
            pageAdapter.getValueAt(Utils.findIndexByIdInList(flowerList, category), -1);
        flowerListener.onFlowerSelected(null);
        sortNoneView.setEnabled(false);
    }

    /**
     * Matches the flower's category against the ids in flowerList; a null flower gives -1.
     */
    public final int indexOfFlower(Flower flower) {
        if (flower != null) {
            return Utils.findIndexByIdInList(flowerList, flower.getCategory());
        }
        return -1;
    }

    public final void selectFlower(int categoryIndex, Flower flower) {
        // Before the pager exists nothing is applied; onSortLoaded later uses the held flower to
        // choose its first page.
        if (pageAdapter == null) return;
        suppressChange = true;
        // The strip is updated even for -1, while the pager and text are only changed for a found
        // category.
        sortAdapter.setSelectedPosition(categoryIndex);
        if (categoryIndex >= 0) {
            category = flower.getCategory();
            currentPosition = categoryIndex;
            viewPager.setCurrentItem(categoryIndex);
            pageAdapter.setTextAt(categoryIndex, flower.getResourceId());
        }
    }

    public void setFlower(Flower flower) {
        // Resetting here means that, if no pager exists yet, suppressChange stays false, so
        // onItemsChanged can apply this flower once its page loads.
        suppressChange = false;
        this.flower = flower;
        int categoryIndex = indexOfFlower(flower);
        selectFlower(categoryIndex, flower);
    }

    public void setFlowerListener(FlowerListener listener) {
        this.flowerListener = listener;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A nested fragment shares the view model with its parent, otherwise with the activity, so
        // both read the same text state.
        if (getParentFragment() == null)
            viewModel = new ViewModelProvider(requireActivity()).get(SubtitleTextFragmentViewModel.class);
        else
            viewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);

        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        if (configuration.isPad()) {
            spanCount = 5;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_flower, container, false);
        } else {
            spanCount = 4;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_flower, container, false);
        }
        sortNoneView = findView(R.id.sort_none);
        // Tapping the none view clears the held flower, tells the listener null and disables
        // itself until an item is clicked again.
        sortNoneView.setOnClickListener(view -> clearSelection());
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the held flower is reselected; a flower whose category is not in the
        // list is left alone.
        if (!hidden) {
            if (null != flower) {
                int i = indexOfFlower(flower);
                if (i >= 0) {
                    selectFlower(i, flower);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null style or a style without a flower clears the pages' texts; otherwise the flower's
        // page is found and shown.
        viewModel.getTextLiveData().observe(getViewLifecycleOwner(), textItemStyle -> {
            if (textItemStyle != null) {
                flower = textItemStyle.getFlower();
                if (null != flower) {
                    category = flower.getCategory();
                    if (pageAdapter != null) {
                        // The page index comes from the category and resource id together, and may
                        // be negative if nothing matches.
                        int pageIndex = pageAdapter.findIndexOfText(flower.getCategory(), flower.getResourceId());
                        selectCategory(pageIndex);
                    }
                } else {
                    if (pageAdapter != null)
                        pageAdapter.clearTexts();
                }
            } else {
                flower = null;
                if (pageAdapter != null)
                    pageAdapter.clearTexts();
            }
        });
    }

    public interface FlowerListener {
        void onFlowerSelected(Flower flower);
    }
}
