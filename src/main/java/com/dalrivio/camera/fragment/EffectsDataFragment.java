/*
 * Shows the effects of one category in a five-column staggered grid and turns a tapped effect into
 * an EffectInfo for OnTempListener. newInstance stores the type URL and sort id as arguments,
 * which onAttach reads back. onCreateView builds the grid and calls loadEffects, which either
 * loads the "_like" list from EffectsViewModel on a background thread or asks AESortModel for the
 * category. Both paths fill effects and call updateSelection, which finds the effect already
 * selected in the activity-scoped view model and hands list and position to the adapter. onDestroy
 * nulls the fields, and the async callbacks check for that before touching them.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.EffectsDataAdapter;
import com.dalrivio.camera.model.AESortModel;
import com.dalrivio.camera.model.EffectFilterInfo;
import com.dalrivio.camera.model.EffectManager;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.viewmodel.EffectsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效列表
 */
public class EffectsDataFragment extends BaseFragment {

    public String aeTypeUrl = null;
    public RecyclerView recyclerView;
    public EffectsDataAdapter adapter;
    public String sortId;
    /**
     * Set to null in onDestroy; the async callbacks test for null to detect that.
     */
    public ArrayList<EffectFilterInfo> effects = new ArrayList<>();
    public EffectsViewModel viewModel;

    public AESortModel aeSortModel;


    private void initViews() {
        recyclerView = findViewById(R.id.rv_data);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        adapter = new EffectsDataAdapter(getContext(), Glide.with(this));
        adapter.setOnCallBack((position, item) -> {
            if (listener != null) {
                // The effect is identified by EffectManager's MD5-derived value for its file.
                final int value = EffectManager.getInstance().getMd5Value(item.getFile());
                EffectInfo info = new EffectInfo(value);
                // A non-repeating item is marked to play once.
                info.setOnce(!item.isRepeat(), true);
                // A duration of zero or less becomes 3; a duration of 5 is kept.
                if (item.getDuration() <= 0) {
                    info.setDuration(3);
                } else {
                    info.setDuration(item.getDuration());
                }
                info.setUniformParamList(item.getAllParamList());
                info.setTimelineRange(0, 0);
                // Storing the choice in the shared view model lets updateSelection find it after
                // later reloads.
                viewModel.getSelectedData().setValue(item);
                listener.onEffectSelected(info, item.getFile());

            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, item) -> {
        });
    }

    public OnTempListener listener;

    public static EffectsDataFragment newInstance(String url, String sortId) {
        EffectsDataFragment fragment = new EffectsDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ae_type_url", url);
        bundle.putString("sort_id", sortId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Before the view exists there is no adapter and the call does nothing.
     */
    public void filter(String file) {
        if (adapter != null) {
            adapter.selectByFile(file);
        }
    }

    public interface OnTempListener {
        void onEffectSelected(EffectInfo item, String name);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            aeTypeUrl = bundle.getString("ae_type_url");
            sortId = bundle.getString("sort_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_recorder_temp, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(EffectsViewModel.class);
        initViews();
        loadEffects();
        return rootView;
    }

    public final void updateSelection() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // These fields are set when the runnable is built on the calling thread: the current
            // selection and a copy of effects, so the background loop does not read the live list.
            public EffectFilterInfo value = viewModel.getSelectedData().getValue();
            public List<EffectFilterInfo> items = new ArrayList<>(effects);
            public int position = -1;

            @Override
            public void onBackground() {
                // position stays -1 when nothing is selected or no file matches, for example a
                // selection from another category.
                for (int i = 0; i < items.size(); i++) {
                    if (value != null && TextUtils.equals(value.getFile(), items.get(i).getFile())) {
                        position = i;
                        break;
                    }
                }
            }

            @Override
            public void onEnd() {
                // The fragment may have been destroyed while the search ran.
                if (adapter == null || effects == null) {
                    return;
                }
                // The adapter receives the list with the matched position, or -1 for none.
                adapter.setEffects(effects, position);
                // The prompt is shown only when the category is empty.
                if (effects.size() > 0) {
                    findViewById(R.id.tv_prompt).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_prompt).setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        listener = null;
        viewModel = null;
        aeSortModel = null;
        if (effects != null) {
            effects.clear();
            effects = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    public void setListener(OnTempListener listener) {
        this.listener = listener;
    }


    public void loadEffects() {
        // The "_like" id loads from the view model instead of the network model and returns early.
        if ("_like".equals(sortId)) {

            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                public List<EffectFilterInfo> loadedItems = new ArrayList<>();

                @Override
                public void onBackground() {
                    // A null result leaves the list empty, which shows the prompt.
                    final List<EffectFilterInfo> temps = viewModel.loadEffects();
                    if (temps != null) {
                        loadedItems.addAll(temps);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (effects == null) {
                        return;
                    }
                    effects.clear();
                    effects.addAll(loadedItems);
                    updateSelection();
                }
            });
            return;
        }
        // Other categories go through AESortModel with the type URL and "specialeffects2"; only
        // onDataLoaded acts, so a failure leaves the current list in place.
        aeSortModel = new AESortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {

            }

            @Override
            public void onSortLoaded(ArrayList list) {

            }

            @Override
            public void onDataLoaded(List data, String key) {
                // Null data is ignored, keeping the previous list, and nothing is done after
                // onDestroy.
                if (data != null && effects != null) {
                    effects.clear();
                    effects.addAll(data);
                    updateSelection();
                }
            }

            @Override
            public void onFailed() {

            }
        }, null, aeTypeUrl, "specialeffects2");
        // The sort id selects which category the model loads.
        aeSortModel.loadEffectInBackground(sortId);
    }
}
