/*
 * Shows one category of selectable items: subtitle styles in a four-column grid or subtitle
 * animations in a horizontal row, depending on the dataType string. configure has to run before
 * the view is created, because onCreateView reads dataType and sortApi to get a per-category view
 * model, observes its data and starts loading. applyData copies each delivered list into items,
 * fills whichever adapter exists and reports the list to the listener. Selection and scrolling
 * calls go to that same adapter and do nothing when neither adapter was created.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.StyleAdapter;
import com.dalrivio.publik.fragment.subtitle.adapter.SubtitleAnimAdapter;
import com.dalrivio.publik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.publik.vm.AppDataViewModel;

import java.util.ArrayList;
import java.util.List;

public class DataSelectionFragment extends BaseFragment {
    /**
     * Passed back to the listener in onDataLoaded, so several fragments sharing one listener can
     * be told apart.
     */
    public int index = 0;
    public String selectedKey;
    public RecyclerView recyclerView;
    public AppDataViewModel viewModel;
    public ISortApi sortApi;
    public OnSelectionListener listener;
    /**
     * Holds the loaded list as delivered, without the leading "none" entry that the animation
     * adapter receives.
     */
    public ArrayList items = new ArrayList<>();
    public StyleAdapter styleAdapter;
    public SubtitleAnimAdapter animAdapter;
    public String dataType;

    public static DataSelectionFragment newInstance() {
        return new DataSelectionFragment();
    }

    /**
     * For animations, choosing a position starts that item's download instead of only marking it
     * selected.
     */
    public void selectPosition(int position) {
        if (styleAdapter != null) {
            styleAdapter.selectPosition(position);
        } else if (animAdapter != null) {
            animAdapter.startDownload(position);
        }
    }

    public void scrollTo(int index) {
        if (recyclerView != null)
            recyclerView.scrollToPosition(index);
    }

    public void scrollToEnd() {
        // The animation adapter holds one extra leading entry, so its last position is
        // items.size(). With 5 animations this scrolls to 5, while with 5 styles it scrolls to 4.
        scrollTo(styleAdapter == null && animAdapter != null ? items.size() : items.size() - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_data_selection, container, false);
        Fragment fragment = getParentFragment();
        ViewModelStoreOwner owner;
        // Uses the grandparent fragment's store when there is one, else the parent's, so sibling
        // fragments under the same ancestor share their view models.
        if (fragment != null && fragment.getParentFragment() != null) {
            owner = fragment.getParentFragment();
        } else {
            owner = fragment;
        }
        viewModel = new ViewModelProvider(owner.getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(dataType + "_" + sortApi.getName() + "_" + sortApi.getId(), AppDataViewModel.class);
        // Registered before loading starts so the result reaches applyData, and tied to the view
        // lifecycle so the observer is dropped with the view.
        viewModel.getData().observe(getViewLifecycleOwner(), this::applyData);
        viewModel.loadSelection(selectedKey, dataType);
        setupAdapter();
        return rootView;
    }

    private void setupAdapter() {
        recyclerView = getChildView(R.id.rv_data);
        // Only "sub_title" and "ani_subtitle" create an adapter. For any other value both adapters
        // stay null and no data load is requested.
        if ("sub_title".equals(dataType)) {
            styleAdapter = new StyleAdapter(Glide.with(DataSelectionFragment.this), context, true);
            styleAdapter.setOnItemClickListener((position, key) -> {
                if (listener != null)
                    listener.onItemClick(position, key, sortApi);
            });
            recyclerView.setLayoutManager(createGridLayoutManager(4));
            recyclerView.setAdapter(styleAdapter);
            viewModel.loadData(sortApi.getId());
        } else if ("ani_subtitle".equals(dataType)) {
            // The animation adapter is kept across view recreation, while the style adapter is
            // rebuilt every time.
            if (animAdapter == null) {
                animAdapter = new SubtitleAnimAdapter(getContext(), Glide.with(this));
                animAdapter.setOnItemClickListener((position, item) -> {
                    if (listener != null) {
                        listener.onItemClick(position, item, sortApi);
                    }
                });
            }
            recyclerView.setLayoutManager(createLinearLayoutManager(RecyclerView.HORIZONTAL));
            recyclerView.setAdapter(animAdapter);
            viewModel.loadData(sortApi.getId());
        }
    }

    /**
     * Returns -1 when neither adapter exists.
     */
    public int findPositionOf(String value) {
        if (styleAdapter != null) {
            return styleAdapter.indexOfItem(value);
        } else if (animAdapter != null) {
            return animAdapter.indexOfItem(value);
        } else {
            return -1;
        }
    }

    public void selectByValue(String styleKey) {
        if (styleAdapter != null) {
            styleAdapter.setSelection(styleAdapter.indexOfItem(styleKey));
            scrollTo(styleAdapter.getSelectedPosition());
        } else {
            if (animAdapter != null) {
                animAdapter.setSelectedPosition(animAdapter.indexOfItem(styleKey));
                scrollTo(animAdapter.getSelectedPosition());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final void applyData(Object data) {
        // A null or empty list clears items and leaves sortApi's list as it was.
        ArrayList list = (ArrayList) data;
        items.clear();
        if (list != null && list.size() > 0) {
            sortApi.setList(list);
            items.addAll(list);
        }
        if (styleAdapter != null) {
            ArrayList<StyleInfo> items = new ArrayList<>();
            for (int i = 0; i < this.items.size(); i++) {
                items.add((StyleInfo) this.items.get(i));
            }
            styleAdapter.setItems(items, -1);
        } else if (animAdapter != null) {
            List<AnimInfo> items = new ArrayList<>();
            // The first row is a "none" option whose image is the drawable resource id written as
            // a string. It shifts every animation's adapter position up by one.
            items.add(new AnimInfo(getString(R.string.anim_none), Integer.toString(R.drawable.vepub_none)));
            String name = sortApi.getName();
            String pre = null;
            if (ModeDataUtils.isEnglish() && !TextUtils.isEmpty(name) && name.length() >= 1) {
                pre = name.substring(0, 1);
            }
            // Number the animations after the first letter of the category name
            for (int i = 0; i < this.items.size(); i++) {
                AnimInfo item = (AnimInfo) this.items.get(i);
                if (ModeDataUtils.isEnglish()) {
                    if (pre != null) {
                        // With category name "Fade" the items become "F1", "F2" and so on. The
                        // objects are renamed in place, so the entries in this.items change too.
                        item.setName(pre + (i + 1));
                    }
                }
                items.add(item);
            }
            animAdapter.setItems(items);

        }
        if (listener != null) {
            // The listener receives the raw list, without the "none" row.
            listener.onDataLoaded(index, this.items);
        }
    }

    public void updateSelection(String selectedKey, int index) {
        if (styleAdapter != null) {
            // Selects index only when selectedKey equals this category's id; otherwise it clears
            // the selection with -1.
            styleAdapter.setSelection(selectedKey != null && selectedKey.equals(sortApi.getId()) ? index : -1);
            scrollTo(styleAdapter.getSelectedPosition());
        } else if (animAdapter != null) {
            animAdapter.setSelectedPosition(selectedKey != null && selectedKey.equals(sortApi.getId()) ? index : -1);
            scrollTo(animAdapter.getSelectedPosition());
        }
    }

    /**
     * Must be called before the view is created, because onCreateView and setupAdapter read all
     * four values.
     */
    public void configure(String dataType, String selectedKey, ISortApi api, int index) {
        this.dataType = dataType;
        this.selectedKey = selectedKey;
        this.sortApi = api;
        this.index = index;
    }

    public void setListener(OnSelectionListener l) {
        this.listener = l;
    }

    /**
     * Each callback also carries the category's sortApi, so a listener shared by several fragments
     * knows which category it came from.
     */
    public interface OnSelectionListener<E> {

        void onDataLoaded(int index, ArrayList list);

        void onItemClick(int position, Object item, ISortApi sortApi);
    }
}
