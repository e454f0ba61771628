/*
 * Import tab for type 4 that loads its list only after the media permission is granted. The
 * request is made in onViewCreated, and only when the view model holds no results yet, so
 * rebuilding the view after a successful load does not ask again.
 */
package com.dalrivio.music.fragment.importfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.bean.MusicData;
import com.dalrivio.music.R;
import com.dalrivio.music.databinding.VemusicImportStoreLayoutBinding;
import com.dalrivio.permission.PermissionHandler;

import java.util.List;

public class StoreFragment extends BaseImportFragment {
    public VemusicImportStoreLayoutBinding binding;
    public PermissionHandler permissionHandler;

    public static StoreFragment newInstance() {
        Bundle args = new Bundle();
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getImportType() {
        return 4;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemusicImportStoreLayoutBinding.inflate(inflater, container, false);

        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                // The only place this tab calls loadSounds; a denial leaves the list unloaded and
                // shows a toast.
                loadSounds();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), R.string.vemusic_permission_media_audio_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Creates the adapter and view model here, so viewModel is ready when onViewCreated reads
        // it.
        initAdapterAndViewModel();
        binding.rvData.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the LiveData's current value without observing; null and empty both count as not
        // yet loaded, and either one triggers the permission request.
        List<MusicData> list = viewModel.getResults().getValue();
        if (list == null || list.isEmpty()) {
            permissionHandler.requestPermissions(permissionHandler.getRequiredPermissions());
        }
    }
}
