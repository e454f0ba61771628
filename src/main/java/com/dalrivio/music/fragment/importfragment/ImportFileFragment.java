/*
 * Import tab that adds an audio file chosen through the system document picker. The picker opens
 * only after the media permission is granted: the button requests it until PermissionHandler
 * reports success, which sets permissionGranted and reloads the list. A picked Uri is turned into
 * a file path, first through UriUtils.getLegacyPath and then through UriUtils.getPathFromUri, and
 * that path goes to the view model's importMusic.
 */
package com.dalrivio.music.fragment.importfragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.common.R;
import com.dalrivio.helper.UriUtils;
import com.dalrivio.music.databinding.VemusicImportFileLayoutBinding;
import com.dalrivio.permission.PermissionHandler;

public class ImportFileFragment extends BaseImportFragment {
    public VemusicImportFileLayoutBinding binding;
    public PermissionHandler permissionHandler;
    /**
     * Starts false on every new instance, so the first tap on the import button asks for
     * permissions instead of opening the picker.
     */
    public boolean permissionGranted = false;
    public ActivityResultLauncher pickAudioLauncher;

    private void launchFilePicker() {
        if (pickAudioLauncher != null) {
            pickAudioLauncher.launch(new String[]{"audio/*"});
        }
    }

    private void handlePickedUri(@NonNull Uri uri) {
        String path = UriUtils.getPathFromUri(getContext(), uri, "audio");
        // An empty or null path means the Uri could not be resolved, and the user sees a parsing
        // error toast.
        if (!TextUtils.isEmpty(path)) {
            viewModel.importMusic(getContext(), path);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecommon_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    public static ImportFileFragment newInstance() {
        Bundle args = new Bundle();
        ImportFileFragment fragment = new ImportFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getImportType() {
        return 3;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemusicImportFileLayoutBinding.inflate(inflater, container, false);

        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                permissionGranted = true;
                loadSounds();
            }

            @Override
            public void onCancel() {
                permissionGranted = false;
                Toast.makeText(getContext(), com.dalrivio.music.R.string.vemusic_permission_media_audio_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Must run before setAdapter, since it creates the adapter and view model that the
        // following lines use.
        initAdapterAndViewModel();
        binding.rvData.setAdapter(adapter);

        // 注册文件选择 ActivityResultLauncher
        pickAudioLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // OpenDocument delivers a null Uri when nothing was picked, and nothing
                    // happens then.
                    if (uri != null && getContext() != null) {
                        try {
                            String legacyPath = UriUtils.getLegacyPath(getContext(), uri);
                            // The legacy path is used only if it names an existing file;
                            // otherwise, or if resolving it throws, the Uri goes to
                            // handlePickedUri.
                            if (!TextUtils.isEmpty(legacyPath) && FileUtils.isExist(legacyPath)) {
                                viewModel.importMusic(getContext(), legacyPath);
                                return;
                            }
                            handlePickedUri(uri);
                        } catch (Exception ignored) {
                            ignored.getMessage();
                            handlePickedUri(uri);
                        }
                    }
                }
        );

        binding.btnImport.setOnClickListener(v -> {
            if (permissionGranted) {
                launchFilePicker();
            } else {
                permissionHandler.requestPermissions(permissionHandler.getRequiredPermissions());
            }
        });

        // Loads what was already imported without waiting for permission; a later grant loads
        // again.
        loadSounds();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
