/*
 * Shared base for the import tabs: each subclass supplies an import type, inflates its view and
 * calls initAdapterAndViewModel from onCreateView, so the adapter and a fragment-scoped
 * ImportViewModel exist before onViewCreated wires item clicks. Results flow from the view model's
 * LiveData into the adapter. Tapping an item whose local file exists releases the adapter, copies
 * the adapter's range onto the item's Music and hands the item to the host through
 * OnSelectionListener.
 */
package com.dalrivio.music.fragment.importfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alvaza.Music;
import com.dalrivio.bean.MusicData;
import com.dalrivio.helper.Utils;
import com.dalrivio.listener.ILoading;
import com.dalrivio.music.OnSelectionListener;
import com.dalrivio.music.fragment.adapter.ImportSoundAdapter;
import com.dalrivio.music.fragment.adapter.SoundAdapter;
import com.dalrivio.music.viewmodel.ImportViewModel;

public abstract class BaseImportFragment extends Fragment {
    public ImportSoundAdapter adapter;
    public OnSelectionListener selectionListener;
    public ILoading loadingListener;
    public ImportViewModel viewModel;

    public void initAdapterAndViewModel() {
        adapter = new ImportSoundAdapter(getContext(), getImportType());

        // Scoped to this fragment, so the loaded list outlives view recreation and StoreFragment
        // can check it before asking for permissions.
        viewModel = new ViewModelProvider(this).get(ImportViewModel.class);
        viewModel.setMode(getImportType());
        // Observed with the view lifecycle owner, so the observer is dropped with the view and
        // added again when the view is rebuilt; this is why the method belongs in onCreateView or
        // later.
        viewModel.getResults().observe(getViewLifecycleOwner(), list -> {
            if (adapter != null) {
                adapter.updateMusicList(list);
            }
        });
    }

    public void loadSounds() {
        viewModel.loadResults(getContext());
    }

    public abstract int getImportType();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Either listener stays null if the host does not implement it; the click handler checks
        // selectionListener, but subclasses call loadingListener directly, so the host must
        // implement ILoading.
        if (context instanceof OnSelectionListener) {
            selectionListener = (OnSelectionListener) context;
        }
        if (context instanceof ILoading) {
            loadingListener = (ILoading) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        viewModel = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding triggers a release; showing the tab again does nothing here.
        if (hidden && adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setOnItemClickListener(new SoundAdapter.ItemClickListener<MusicData>() {
            @Override
            public void onItemClick(int position, MusicData item) {
                if (selectionListener != null && item != null && item.isLocalFileExist()) {
                    adapter.release();

                    int rangeEnd = adapter.getRangeEnd();
                    int rangeStart = adapter.getRangeStart();

                    Music music = item.getMusic();
                    // An end of -1 falls back to the track's own duration: start 0 and end -1 give
                    // setTimeRange(Utils.ms2s(0), music.getDuration()), where the duration is
                    // passed without Utils.ms2s.
                    if (rangeEnd == -1) {
                        music.setTimeRange(Utils.ms2s(rangeStart), music.getDuration());
                    } else {
                        music.setTimeRange(Utils.ms2s(rangeStart), Utils.ms2s(rangeEnd));
                    }

                    selectionListener.onMusicSelected(item);
                }
            }

            @Override
            public void onMusicSelected(int position) {

            }
        });
    }
}
