package com.pelvovik.demo.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.ResultHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.helper.UriUtils;

import java.util.ArrayList;

/**
 * Lists device audio from MediaStore in the background and also lets the user pick a file through
 * a document picker. Rows are kept only when their resolved file path exists, and the subtitle is
 * the artist or a fallback. A picked file is passed to the listener as a SoundInfo, as the content
 * URI when a legacy file path exists, or else as a path resolved from the URI.
 */
public class MusicLocalFragment extends MusicBaseFragment {
    public ActivityResultLauncher pickerLauncher;

    public static MusicLocalFragment newInstance() {
        return new MusicLocalFragment();
    }

    /**
     * Within this class it is called only from the picker callback after listener was checked
     * non-null. An empty resolved path shows a parsing-error toast.
     */
    public final void handlePickedUri(Uri uri) {
        final String path = UriUtils.getPathFromUri(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(path)) {
            SoundInfo musicData = new SoundInfo();
            musicData.setPath(path);
            listener.onSoundSelected(musicData);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecommon_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    public int getMusicCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    /**
     * The recycler and loading view are set up before loadLocalMusic, whose completion uses the
     * adapter and loading view.
     */
    @Override
    public void initView(View rootView) {
        initRecyclerView();
        initLoadingView();
        loadLocalMusic();
        // Only the first returned URI is used. Read permission is persisted first. If a legacy
        // file path exists, the URI string itself becomes the sound path; otherwise, or when any
        // step throws, the path is resolved through handlePickedUri.
        pickerLauncher = registerForActivityResult(new SAFContract(), result -> {
            Context context = getContext();
            if (null != result && null != listener && null != context) {
                Uri uri = result.getUris().get(0);
                try {
                    ResultHelper.persistUriPermission(getContext(), result, uri);
                    String path = UriUtils.getLegacyPath(context, uri);
                    if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                        SoundInfo musicData = new SoundInfo();
                        musicData.setPath(String.valueOf(uri));
                        listener.onSoundSelected(musicData);
                        return;
                    }
                    handlePickedUri(uri);
                } catch (Exception e) {
                    e.getMessage();
                    handlePickedUri(uri);
                }
            }
        });
    }

    /**
     * Rows are gathered into the runnable's own list off the main flow and handed to the adapter
     * only in onEnd. With no context, nothing is loaded and the loading view stays as it is.
     */
    public void loadLocalMusic() {
        Context context = getContext();
        if (context == null) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final ArrayList<ICategoryApi> items = new ArrayList<>();

            @Override
            public void onBackground() {
                Uri collection;
                // 根据不同 Android 版本，指定要查询的 Uri 资源
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // 查询所需字段
                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_MODIFIED
                };
                // 排序方式
                String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " DESC";
                // An empty selection with no arguments queries every audio row in the collection.
                try (Cursor cursor = context.getContentResolver().query(
                        collection,
                        projection,
                        "", new String[]{
                        },
                        sortOrder
                )) {
                    // 缓存列的下标，避免多次查询
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);

                    while (cursor.moveToNext()) {
                        // 获取音乐信息
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        String artist = cursor.getString(artistColumn);
                        long dataModified = cursor.getLong(dateModifiedColumn);
                        // DATE_MODIFIED is in seconds and formatDate is given milliseconds, so 90
                        // becomes 90000.
                        dataModified *= 1000;
                        // Each row's id is turned into a content URI, which is then resolved to a
                        // file path.
                        Uri uri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                id
                        );
                        String path = UriUtils.getLegacyPath(context, uri);
                        // Rows whose resolved path has no file on disk are skipped.
                        if (!FileUtils.isExist(path)) continue;

                        ICategoryApi category = new ICategoryApi();
                        category.setLocalPath(path);
                        category.setName(name);
                        // The id field doubles as the subtitle: the artist, or for "<unknown>" the
                        // formatted modified date, or the raw MediaStore id when no date is set.
                        if ("<unknown>".equals(artist)) {
                            if (dataModified > 0) {
                                category.setId(DateTimeUtils.formatDate(dataModified));
                            } else {
                                category.setId(String.valueOf(id));
                            }
                        } else {
                            category.setId(artist);
                        }
                        category.setDuration(duration);
                        // A positive cover id makes the adapter load this resource instead of
                        // looking for a cover URL.
                        category.setCoverId(R.drawable.ic_music_cover);
                        items.add(category);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                adapter.setData(items);
                // The empty view shows when no row survived the file-existence filter.
                setEmptyVisible(items.size() <= 0);
                setLoadingVisible(false);
            }
        });
    }

}
