/*
 * Lists recorded videos and lets the user preview, save to the gallery, share or delete each one.
 * onCreateView creates the view model and, when SdkEntry supplies a preview contract, a result
 * launcher. It then calls initViews, which wires the RecyclerView adapter and triggers the first
 * load. The view model loads files under PathUtils.getRootPath() and publishes a list, which the
 * observer set up in onViewCreated pushes into the adapter. A delete calls refresh(), which
 * reloads the same root.
 */
package com.sr.uisdk.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sr.uisdk.R;
import com.sr.uisdk.VideoLibraryAdapter;
import com.sr.uisdk.api.SdkEntry;
import com.sr.uisdk.bean.MediaInfo;
import com.sr.uisdk.bean.RecordVideoInfo;
import com.sr.uisdk.dialog.DeleteDialog;
import com.sr.uisdk.dialog.MoreDialog;
import com.sr.uisdk.utils.ExportUtils;
import com.sr.uisdk.utils.FileUtil;
import com.sr.uisdk.utils.PathUtils;
import com.sr.uisdk.utils.Share2;
import com.sr.uisdk.utils.UriUtils;
import com.sr.uisdk.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class VideoLibraryFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public VideoLibraryAdapter adapter;
    /**
     * Stays null when SdkEntry.getPreviewContract() returns null, and item taps then do nothing.
     */
    public ActivityResultLauncher shareLauncher;
    public VideoLibraryFragmentViewModel viewModel;

    public static VideoLibraryFragment newInstance() {
        Bundle args = new Bundle();
        VideoLibraryFragment fragment = new VideoLibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onCreateView after viewModel is set, because the closing refresh() reaches
     * viewModel.loadVideos.
     */
    private void initViews() {
        findView(R.id.btnLeft).setOnClickListener(view -> getActivity().onBackPressed());
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new VideoLibraryAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setVideoLibraryListener(new VideoLibraryAdapter.OnVideoLibraryListener() {
            @Override
            public void onItemClick(int position) {
                if (shareLauncher != null) {
                    // The launcher input is the item's file path.
                    shareLauncher.launch(adapter.getItem(position).getPath());
                }
            }

            @Override
            public void onMoreClick(int position) {
                RecordVideoInfo recordVideoInfo = adapter.getItem(position);
                MoreDialog.show(getActivity(), new MoreDialog.OnMoreListener() {
                    @Override
                    public void onDownload() {
                        String saved = exportToAlbum(getContext(), recordVideoInfo.getPath());
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !saved.equals(recordVideoInfo.getPath())) {
                            showToast(getString(R.string.sr_recorder_saved_to_album));
                        }
                    }

                    @Override
                    public void onDelete() {
                        DeleteDialog.show(getActivity(), () -> {
                            // This callback is handed to DeleteDialog; it deletes the file at the
                            // item's path, shows a toast and reloads the list.
                            FileUtils.deleteAll(recordVideoInfo.getPath());
                            showToast(getString(R.string.sr_recorder_successfully_deleted));
                            refresh();
                        });
                    }

                    @Override
                    public void onMove() {
                        // Copies the video into the gallery first and shares whatever
                        // exportToAlbum returns, either a content URI string or the original path.
                        String path = exportToAlbum(getContext(), recordVideoInfo.getPath());
                        shareFile(path);
                    }
                });
            }
        });
        refresh();
    }

    /**
     * Copies a video into the shared video collection and returns where it ended up. From Android
     * 10 (Q) it inserts a pending MediaStore row under SdkEntry.getSaveDir(), streams the file
     * into it, clears IS_PENDING and returns the row's URI as a string. Below Q it delegates to
     * ExportUtils.saveVideoToMediaStore and returns the input path unchanged.
     */
    public final String exportToAlbum(Context context, String path) {
        // Width, height and duration from Utils.getMediaInfo fill the MediaStore columns.
        MediaInfo mediaInfo = Utils.getMediaInfo(context, path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(path);
            ContentValues cv = ExportUtils.buildContentValues(mediaInfo.getWidth(), mediaInfo.getHeight(), 0, context.getString(R.string.app_name), file.getName());
            cv.put(MediaStore.Video.Media.RELATIVE_PATH, SdkEntry.getSaveDir());
            // IS_PENDING 1 hides the row from other apps while its bytes are still being written.
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
            cv.put(MediaStore.Video.Media.DURATION, mediaInfo.getDuration());
            ContentResolver resolver = context.getContentResolver();
            Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
            try (FileInputStream fileInputStream = new FileInputStream(path);
                 BufferedInputStream bfis = new BufferedInputStream(fileInputStream);
                 OutputStream os = resolver.openOutputStream(insertUri)) {
                if (os != null) {
                    byte[] buffer = new byte[4096];
                    int len;
                    // Copies in 4096-byte chunks until read returns -1 at end of file.
                    while ((len = bfis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(insertUri, cv, null, null);
                    // The return value switches from the file path to the content URI only after
                    // the row is published.
                    path = insertUri.toString();
                    os.close();
                    bfis.close();
                }
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // On a failed copy the half-written row is deleted and insertUri is cleared, so no
                // scan broadcast is sent and the original path is returned.
                if (insertUri != null) {
                    resolver.delete(insertUri, null, null);
                    insertUri = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (insertUri != null) {
                    resolver.delete(insertUri, null, null);
                    insertUri = null;
                }
            }
            // Ask the media scanner to pick up the new entry
            if (insertUri != null) {
                // Sent only when the inserted row was kept.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(insertUri);
                context.sendBroadcast(intent);
            }
        } else {
            ExportUtils.saveVideoToMediaStore(context, path, mediaInfo.getWidth(), mediaInfo.getHeight(), 0, context.getString(R.string.app_name));
        }
        return path;
    }

    public final void loadVideos(String path) {
        viewModel.loadVideos(path);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sr_fragment_video_library_layout, container, false);
        // A ViewModelProvider scoped to this fragment returns the same view model across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(VideoLibraryFragmentViewModel.class);
        ActivityResultContract previewContract = SdkEntry.getPreviewContract();
        if (previewContract != null) {
            // Registered during onCreateView, before the fragment reaches STARTED, as the Activity
            // Result API requires; the result is ignored.
            shareLauncher = registerForActivityResult(previewContract, result -> {
            });
        }
        initViews();
        return rootView;
    }

    public final void shareFile(String path) {
        try {
            // The path may be a content URI string from exportToAlbum, so it goes through
            // UriUtils.resolvePath before a File is built. Any exception is printed and no share
            // sheet opens.
            path = UriUtils.resolvePath(getContext(), path);
            String type = FileUtil.getMediaType(path);
            new Share2.Builder(getContext())
                    .setContentType(type)
                    .setShareFileUri(FileUtil.getUri(getContext(), type, new File(path)))
                    .setTitle(getString(R.string.sr_recorder_dialog_move))
                    .build().share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        // adapter is null until initViews runs, so earlier calls do nothing.
        if (adapter != null) {
            loadVideos(PathUtils.getRootPath());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observes with the view lifecycle owner, so updates stop once the view is destroyed.
        viewModel.getVideoList().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object list) {
                // A null or empty list shows tvNoData and a non-empty list hides it. Only non-null
                // lists reach the adapter, so a null leaves the previous rows in place.
                if (list != null) {
                    findView(R.id.tvNoData).setVisibility(((List) list).size() > 0 ? View.GONE : View.VISIBLE);
                    adapter.setData((List<RecordVideoInfo>) list);
                } else {
                    findView(R.id.tvNoData).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
