/*
 * Lists videos from the device's external MediaStore in a grid so the user can preview one or pick
 * it as a sound source. loadLocalVideos queries on a background thread, keeps only entries whose
 * file path exists, and fills the adapter in onEnd. Every action reads the adapter's checked
 * position. Item clicks enable the next button and recolor the preview text only while something
 * is checked. Next wraps the file in a SoundInfo for listener.onSoundSelected, and preview opens
 * VideoPreviewActivity.
 */
package com.pelvovik.demo.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.helper.UriUtils;

import java.util.ArrayList;

/**
 * 本地视频
 */
public class MusicVideoFragment extends MusicBaseFragment {

    public static MusicVideoFragment newInstance() {
        return new MusicVideoFragment();
    }

    @Override
    public void initView(View view) {
        initRecyclerView();
        initLoadingView();
        loadLocalVideos();

        // The selection bar is shown only in this fragment, which is the only one here using next
        // and preview.
        findViewById(R.id.rlSelected).setVisibility(View.VISIBLE);
        nextButton = (TextView) findViewById(R.id.btnNext);

        // Starts disabled because no item is checked until the first click.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(v -> {
            int position = adapter.getCheckedPosition();
            // A checked position of -1 means no selection, so nothing is sent.
            if (position > -1) {
                ICategoryApi api = adapter.getItem(position);
                // The file is checked again because it may have been removed since the list was
                // loaded.
                if (api != null && FileUtils.isExist(api.getLocalPath())) {
                    SoundInfo info = new SoundInfo();
                    info.setPath(api.getLocalPath());
                    info.setName(api.getName());
                    if (listener != null) {
                        listener.onSoundSelected(info);
                    }
                }
            }
        });

        maskView = findViewById(R.id.mask);
        previewText = (TextView) findViewById(R.id.tv_priview);

        // Runs after each click so the button state follows the adapter's checked position,
        // including a click that clears the selection.
        adapter.setOnItemClickListener((position, v) -> {
            if (adapter.getCheckedPosition() > -1) {
                previewText.setTextColor(getResources().getColor(R.color.vemultitrack_recorder_new_ffd500));
                nextButton.setEnabled(true);
            } else {
                previewText.setTextColor(getResources().getColor(R.color.white));
                nextButton.setEnabled(false);
            }
        });

        previewText.setOnClickListener(v -> {
            int position = adapter.getCheckedPosition();
            if (position > -1) {
                ICategoryApi api = adapter.getItem(position);
                if (api != null && FileUtils.isExist(api.getLocalPath())) {
                    VideoPreviewActivity.startActivityForPreview(rootView.getContext(), api.getLocalPath(), true);
                }
            }
        });
    }

    /**
     * Tells the base class to lay the list out as a grid rather than a single column.
     */
    @Override
    public boolean isGridLayout() {
        return true;
    }

    public TextView nextButton;
    public TextView previewText;
    public View maskView;

    private void loadLocalVideos() {
        final Context context = getContext();
        // A null context means the fragment is detached; it returns without loading, so the
        // loading view is never hidden.
        if (context == null) {
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled on the background thread and read in onEnd, which runs after onBackground
            // finishes.
            public final ArrayList videos = new ArrayList();

            @Override
            public void onBackground() {
                Uri collection;
                // From Android Q on, the collection is taken from the external volume by name;
                // older versions use the fixed external URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                String[] projection = new String[]{
                        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                };

                // An empty selection with no arguments applies no filter, so every video in the
                // collection is returned.
                String selection = "";
                String[] selectionArgs = new String[0];

                // Sort by display name, descending.
                String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " DESC";

                try (Cursor cursor = context.getContentResolver().query(
                        collection,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                )) {
                    int idColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int nameColumn =
                            cursor.getColumnIndexOrThrow
                                    (MediaStore.Video.Media.DISPLAY_NAME);
                    int durationColumn =
                            cursor.getColumnIndexOrThrow
                                    (MediaStore.Video.Media.DURATION);

                    int modifierColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        // MediaStore stores DATE_MODIFIED in seconds; multiplying by 1000 gives
                        // milliseconds, so 1,000 becomes 1,000,000.
                        long modifier = cursor.getLong(modifierColumn) * 1000;

                        // The item URI is always built from EXTERNAL_CONTENT_URI plus the row id,
                        // whichever collection was queried.
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                id
                        );

                        // Converts the content URI to a file path; rows whose path does not exist
                        // on disk are dropped rather than listed.
                        String path = UriUtils.getLegacyPath(context, contentUri);
                        if (FileUtils.isExist(path)) {
                            ICategoryApi video = new ICategoryApi();
                            // The video's own path is used as its cover, so thumbnails come from
                            // the file itself.
                            video.setCover(path);
                            video.setLocalPath(path);
                            video.setName(name);
                            // Without a modification time, the numeric MediaStore id becomes the
                            // item id; otherwise the formatted modification date is used.
                            if (modifier <= 0) {
                                video.setId(String.valueOf(id));
                            } else {
                                video.setId(DateTimeUtils.formatDate(modifier));
                            }
                            video.setDuration(duration);
                            videos.add(video);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                adapter.setData(videos);

                // The empty view appears only when no existing video file was found.
                setEmptyVisible(videos.size() <= 0);
                setLoadingVisible(false);
            }
        });
    }
}
