/*
 * Hosts three panels (a lookup filter list, a filter parameter editor and an effects list) in the
 * one child container R.id.fragmentChild and swaps them with switchFragment when a radio button is
 * tapped. newInstance packs the NetWorkConfiguration and the starting-panel flag into arguments,
 * and onCreate reads them back, so the fragment must be built through newInstance. Child fragments
 * are created lazily on first use and reused afterwards. Edits in the parameter panel post the
 * shared mediaParam to the activity-scoped CameraViewModel, and both close controls report through
 * OnFilterClickListener.onSure.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.utils.IMediaFilter;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.viewmodel.CameraViewModel;

/**
 * 滤镜
 */
public class FilterGroupFragment extends BaseFragment {
    /**
     * Set from the "filterlookup" argument; true opens the lookup list first and checks its
     * button, false opens the parameter editor.
     */
    public boolean filterLookupMode = false;
    public FilterFragmentLookup filterLookupFragment;
    public FilterConfigFragment filterConfigFragment;
    public EffectsFragment effectsFragment;
    public RadioButton filterConfigButton, filterLookupButton, effectsButton;
    public OnFilterClickListener onFilterClickListener;
    /**
     * One parameter object for the whole fragment, handed to the config panel through
     * IMediaFilter; the same instance is posted to the view model on every change.
     */
    public IMediaParamImp mediaParam = new IMediaParamImp();
    public CameraViewModel viewModel;
    /**
     * Supplies mTypeUrl and mAppDataUrl to the lookup and effects panels when they are first
     * created.
     */
    public NetWorkConfiguration configuration;

    /**
     * 创建 FilterGroupFragment 的实例，可以选择是否先显示滤镜列表
     *
     * @param isShowFilterList 是否先显示滤镜列表
     */
    public static FilterGroupFragment newInstance(NetWorkConfiguration configuration, boolean isShowFilterList) {
        FilterGroupFragment filterFragment = new FilterGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("configuration", configuration);
        bundle.putBoolean("filterlookup", isShowFilterList);
        filterFragment.setArguments(bundle);
        return filterFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle from newInstance; getArguments() returns null otherwise
        // and this line throws.
        filterLookupMode = getArguments().getBoolean("filterlookup");
        configuration = getArguments().getParcelable("configuration");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_filter_group, container, false);
        // Scoped to the activity, so other fragments of the same activity get the same
        // CameraViewModel and see the posted selections.
        viewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        findViewById(R.id.btnTempClose).setOnClickListener(v -> {
            if (onFilterClickListener != null) {
                onFilterClickListener.onSure();
            }
        });
        // Setting even an empty listener makes the panel clickable, so taps on it are consumed
        // here.
        findViewById(R.id.ll_filter).setOnClickListener(v -> {

        });
        filterLookupButton = findViewById(R.id.rbFilterLookup);
        filterLookupButton.setOnClickListener(v -> {
            showFilterLookup();
        });
        filterConfigButton = findViewById(R.id.rbFilterConfig);
        filterConfigButton.setOnClickListener(v ->{
            showFilterConfig();
        });
        effectsButton = findViewById(R.id.rbEffects);
        effectsButton.setOnClickListener(v -> {
            showEffects();
        });
        if (filterLookupMode) {
            showFilterLookup();
        }else{
            showFilterConfig();
        }
        // Posted so the checked states are applied after the view is attached; only the lookup and
        // config buttons are set because the effects panel is never the starting panel.
        filterLookupButton.post(() -> {
            if (filterLookupMode) {
                filterLookupButton.setChecked(true);
                filterConfigButton.setChecked(false);
            } else {
                filterLookupButton.setChecked(false);
                filterConfigButton.setChecked(true);
            }
        });
        findViewById(R.id.ivSures).setOnClickListener(v -> {
            if (onFilterClickListener != null) {
                onFilterClickListener.onSure();
            }
        });
        return rootView;
    }

    public final void showFilterLookup() {
        // The sort URLs are passed only when the child is first created; a reused child keeps the
        // ones it already has.
        if (filterLookupFragment == null) {
            filterLookupFragment = FilterFragmentLookup.newInstance();
            filterLookupFragment.setSortArgs(configuration.mTypeUrl, configuration.mAppDataUrl);
        }
        switchFragment(R.id.fragmentChild, filterLookupFragment);
    }

    public void showFilterConfig() {
        if (filterConfigFragment == null) {
            filterConfigFragment = FilterConfigFragment.newInstance();
        }
        // The listener is replaced on every call, including when the child is reused. onChange and
        // onValueChange post the same mediaParam; LiveData.postValue delivers on the main thread,
        // and if several posts arrive before delivery only the last one is seen.
        filterConfigFragment.setMediaFilter(new IMediaFilter() {
            @Override
            public void onChange() {
                viewModel.getStickerSelection().postValue(mediaParam);
            }

            @Override
            public IMediaParamImp getMediaParam() {
                return mediaParam;
            }

            @Override
            public void onParamChange(int type, float value) {

            }

            @Override
            public void onValueChange(float value) {
                viewModel.getStickerSelection().postValue(mediaParam);
            }
        });
        switchFragment(R.id.fragmentChild, filterConfigFragment);
    }

    public final void showEffects() {
        if (effectsFragment == null) {
            effectsFragment = EffectsFragment.newInstance(configuration.mTypeUrl, configuration.mAppDataUrl);
        }
        switchFragment(R.id.fragmentChild, effectsFragment);
    }

    /**
     * Only the lookup and config children are dropped with the view, so they are rebuilt after the
     * view is recreated; effectsFragment survives until onDestroy and is reused.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        filterConfigFragment = null;
        filterLookupFragment = null;
        filterConfigButton = null;
        filterLookupButton = null;
        effectsButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        effectsFragment = null;
        onFilterClickListener = null;
        viewModel = null;
        configuration = null;
    }

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    public interface OnFilterClickListener {
        void onSure();
    }
}
