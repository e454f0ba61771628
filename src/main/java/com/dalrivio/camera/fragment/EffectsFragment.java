/*
 * A camera effects picker that shows effect categories as a horizontal tab strip kept in step with
 * a ViewPager2, with one EffectsDataFragment page per category. onAttach reads the two URLs from
 * the arguments, then onCreateView gets the activity-scoped EffectsViewModel, registers its
 * observers, wires the views and starts the SortModel load. When categories arrive, a like
 * category is put first and the pager is built, so pageAdapter exists only after that. Picking an
 * effect on a page removes the previous filter effect from RecorderCore, records the new one and
 * sends its filter path to every page, while the view model's selection drives the like and none
 * buttons.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.RVSortAdapter;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.EffectFilterInfo;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.viewmodel.EffectsViewModel;

import java.util.ArrayList;
import java.util.List;

public class EffectsFragment extends BaseFragment {
    public RecyclerView sortRecyclerView;
    public ViewPager2 viewPager;
    public String typeUrl;
    public String dataUrl;
    /**
     * Category list in page order: index i is both tab i and page i, and after a load index 0 is
     * the like category.
     */
    public ArrayList<ISortApi> sortApis = new ArrayList<>();
    /**
     * Effect last chosen on a page; it is removed from RecorderCore before the next one replaces
     * it, and again by clearSelection.
     */
    public EffectInfo currentEffect;
    public SortModel sortModel;
    public EffectsViewModel viewModel;
    public RVSortAdapter sortAdapter;
    public ImageView sortNoneView;
    public DataPageAdapter pageAdapter;
    public View likeView;
    public ImageView likeImage;
    public TextView likeText;
    public OnClickListener closeListener;
    /**
     * Keeps the tab strip following swipes; tab clicks drive the pager the other way in initViews.
     * setupPager registers this only after a delay.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            sortAdapter.setChecked(position);
            sortRecyclerView.scrollToPosition(position);
        }
    };

    private void initViews() {
        likeView = findViewById(R.id.likeView);
        likeImage = (ImageView) findViewById(R.id.ivLike);
        likeText = (TextView) findViewById(R.id.tvLike);
        // The like state is read back from the label text: the liked string means the effect is
        // currently liked, so a click removes it, otherwise it is added.
        likeView.setOnClickListener(v -> {
            if (likeText.getText().toString().equals(getString(com.dalrivio.common.R.string.vecommon_like_p))) {
                EffectFilterInfo selectedEffect = viewModel.getSelectedData().getValue();
                if (selectedEffect != null) {
                    viewModel.removeEffect(selectedEffect.getFile());
                }
                updateLikeState(false);
            } else {
                updateLikeState(true);
                EffectFilterInfo selectedEffect = viewModel.getSelectedData().getValue();
                if (selectedEffect != null) {
                    viewModel.addEffect(selectedEffect);
                }
            }
        });
        findViewById(R.id.btnTempClose).setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onSure();
            }
        });
        sortNoneView = (ImageView) findViewById(R.id.sort_none);
        sortNoneView.setOnClickListener(view -> {
            clearSelection();
        });
        // The empty listener makes the root clickable, so taps on blank areas are consumed instead
        // of reaching views behind the fragment.
        findViewById(R.id.fragment).setOnClickListener(v -> {

        });
        sortRecyclerView = (RecyclerView) findViewById(R.id.rv_sort);
        viewPager = (ViewPager2) findViewById(R.id.viewpager);
        sortAdapter = new RVSortAdapter();
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, false));
        sortRecyclerView.setAdapter(sortAdapter);
        // A tab click scrolls the tab into view and moves the pager; the page callback then marks
        // that tab checked.
        sortAdapter.setOnItemClickListener((position, v) -> {
            sortRecyclerView.smoothScrollToPosition(position);
            viewPager.setCurrentItem(position);
        });
    }

    private void loadSortData() {
        sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List specials) {
            }

            @Override
            public void onSortLoaded(ArrayList types) {
                // Cleared first so a repeated load does not duplicate categories.
                sortApis.clear();
                // A null or empty result leaves the pager unbuilt and pageAdapter null.
                if (types != null && types.size() > 0) {
                    // The like category takes index 0, so loaded categories start at 1. For
                    // example, types [A, Freeze-Frame, B] become [like, A, B], and setupPager(1)
                    // opens A.
                    sortApis.add(viewModel.createLikeSortApi());
                    for (int i = 0; i < types.size(); i++) {
                        ISortApi sortApi = (com.dalrivio.bean.ISortApi) types.get(i);
                        // Freeze-frame sorts are not offered here
                        if ("Freeze-Frame".equals(sortApi.getName().trim()) || "\u5b9a\u683c".equals(sortApi.getName().trim())) {
                            continue;
                        }
                        sortApis.add(sortApi);
                    }
                    // Published before setupPager, which reads the list back from the view model
                    // rather than from sortApis.
                    viewModel.getSortList().setValue(sortApis);
                    setupPager(1);
                }
            }

            @Override
            public void onDataLoaded(List effectInfos, String sortId) {
            }

            @Override
            public void onFailed() {
            }
        }, typeUrl, dataUrl, "specialeffects2");
        // Only onSortLoaded acts on the results; the data, success and failure callbacks do
        // nothing here.
        sortModel.load();
    }

    /**
     * The URLs travel in the arguments and are read back in onAttach.
     */
    public static EffectsFragment newInstance(String typeUrls, String dataUrl) {
        EffectsFragment fragment = new EffectsFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrls);
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nulling the selected data makes the observer hide the like button, and passing null to every
     * page clears their filter.
     */
    private void clearSelection() {
        RecorderCore.removeFilterEffect(currentEffect);
        viewModel.getSelectedData().setValue(null);
        viewModel.getCategoryData().setValue(null);
        sortNoneView.setEnabled(false);
        sortNoneView.setBackgroundResource(R.drawable.vecamera_template_none_n);
        pageAdapter.applyFilter(null);
    }

    /**
     * For example, 5 pages give a limit of 3 and 2 pages give 2. It is only called after at least
     * the like page exists, so the limit is at least 1, which ViewPager2 requires.
     */
    public final void updateOffscreenLimit() {
        viewPager.setOffscreenPageLimit(Math.min(3, pageAdapter.getItemCount()));
    }

    /**
     * Builds a fresh adapter, so it replaces all pages on each call. The callback is unregistered
     * first so it is never registered twice. It is re-added only after 500 ms, so the immediate
     * jump to position does not reach the tab strip, which setItems has already marked.
     */
    public final void setupPager(int position) {
        sortAdapter.setItems(viewModel.getSortList().getValue(), position); // Cập nhật RecyclerView
        pageAdapter = new DataPageAdapter(this);
        viewPager.setAdapter(pageAdapter);
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.postDelayed(() -> {
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
        }, 500);
        viewPager.setCurrentItem(position, false);
        updateOffscreenLimit();
    }

    /**
     * The liked label also serves as the state marker that the like click handler compares
     * against.
     */
    public final void updateLikeState(boolean liked) {
        likeImage.setImageResource(liked ? R.drawable.vecamera_like_p : R.drawable.vecamera_like_n);
        likeText.setText(liked ? com.dalrivio.common.R.string.vecommon_like_p : com.dalrivio.common.R.string.vecommon_like);
    }

    /**
     * Reloads the page at index 0, the like category after a load, whenever the view model's
     * effect data changes. It relies on pageAdapter having been built.
     */
    public final void refreshFirstPage(){
        if(viewModel.hasLikeSort()){
            EffectsDataFragment dataFragment = (EffectsDataFragment) pageAdapter.fragments.get(0);
            dataFragment.loadEffects();
        }else{
            EffectsDataFragment dataFragment = (EffectsDataFragment) pageAdapter.fragments.get(0);
            dataFragment.loadEffects();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments both URLs stay null.
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_effects, container, false);
        // Scoped to the activity, so any fragment of that activity asking for EffectsViewModel
        // shares this selection and sort list.
        viewModel = new ViewModelProvider(requireActivity()).get(EffectsViewModel.class);
        viewModel.getSelectedData().observe(getViewLifecycleOwner(), selectedData -> {
            if (selectedData == null) {
                likeView.setVisibility(View.GONE);
                sortNoneView.setBackgroundResource(R.drawable.vecamera_template_none_n);
                return;
            }
            sortNoneView.setBackgroundResource(R.drawable.vecamera_template_none_p);
            updateLikeState(viewModel.isLiked(selectedData.getFile()));
            likeView.setVisibility(View.VISIBLE);
        });
        viewModel.getEffectData().observe(getViewLifecycleOwner(), effectData -> {
            refreshFirstPage();
        });
        // Views must be wired before loading, because the sort callback uses sortAdapter and
        // viewPager.
        initViews();
        loadSortData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops models, adapters and listeners so the retained fragment instance holds no
        // references to them.
        super.onDestroy();
        if (sortModel != null) {
            sortModel.recycle();
            sortModel = null;
        }
        if (pageAdapter != null) {
            pageAdapter.releaseFragments();
            pageAdapter = null;
        }
        sortAdapter = null;
        pageChangeCallback = null;
        currentEffect = null;
        viewModel = null;
        closeListener = null;
        if (sortApis != null) {
            sortApis.clear();
            sortApis = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Only view references are dropped here; the rest is released in onDestroy.
        super.onDestroyView();
        viewPager = null;
        sortRecyclerView = null;
        likeImage = null;
    }

    public void setOnClickListener(OnClickListener listener) {
        closeListener = listener;
    }

    public interface OnClickListener {
        void onSure();
    }

    /**
     * Inner class, so it reads sortApis, dataUrl, currentEffect and the views of the enclosing
     * fragment.
     */
    public class DataPageAdapter extends FragmentStateAdapter {
        public ArrayList<EffectsDataFragment> fragments = new ArrayList<>();

        public DataPageAdapter(Fragment fragment) {
            super(fragment);
            // One page is prepared per category present when the adapter is built; later changes
            // to sortApis do not change the page count.
            for (int i = 0; i < sortApis.size(); i++) {
                fragments.add(createDataFragment((com.dalrivio.bean.ISortApi) sortApis.get(i)));
            }
        }

        @Override
        public Fragment createFragment(int position) {
            // Builds a fresh instance each time, since a page the pager removed has been destroyed.
            // The list entry is replaced so applyFilter and refreshFirstPage reach the live page,
            // and each page keeps the listener attached in createDataFragment.
            EffectsDataFragment dataFragment = createDataFragment((com.dalrivio.bean.ISortApi) sortApis.get(position));
            fragments.set(position, dataFragment);
            return dataFragment;
        }

        @Override
        public int getItemCount() {
            // Equals the size of sortApis when the adapter was built.
            return fragments.size();
        }

        /**
         * Every page receives the same path, including pages not on screen; clearSelection passes
         * null.
         */
        public void applyFilter(String filePath) {
            for (EffectsDataFragment fragment : fragments) {
                fragment.filter(filePath);
            }
        }

        /**
         * Each page is created for the given category's id using dataUrl, and its listener links
         * selection back to this fragment.
         */
        public EffectsDataFragment createDataFragment(com.dalrivio.bean.ISortApi sortApi) {
            EffectsDataFragment dataFragment = EffectsDataFragment.newInstance(dataUrl, sortApi.getId());
            dataFragment.setListener((effectInfo, filterPath) -> {
                // The previous effect is removed even when the new effectInfo is null.
                RecorderCore.removeFilterEffect(currentEffect); // Xóa hiệu ứng lọc hiện tại
                // Only a non-null effect enables the none button and updates the category data.
                // currentEffect is replaced in both cases.
                if (effectInfo != null) {
                    sortNoneView.setEnabled(true);
                    viewModel.getCategoryData().setValue(effectInfo);
                    sortNoneView.setBackgroundResource(R.drawable.vecamera_template_none_p);
                }
                currentEffect = effectInfo; // Cập nhật hiệu ứng hiện tại
                applyFilter(filterPath);
            });
            return dataFragment;
        }

        /**
         * After this the adapter has no page list, so it is called only from onDestroy.
         */
        public void releaseFragments() {
            if (fragments != null) {
                fragments.clear();
                fragments = null;
            }
        }
    }
}
