/*
 * Runs a media picker: a fragment chosen by media type fills the upper area and reports taps back
 * through the selector and adapter callbacks, which keep the picked items in one ordered list and
 * enable the next button while that list is non-empty. The static starters only put extras on an
 * intent that onCreate reads back, so every start path ends in the same settings. Finishing either
 * returns the picked paths or MediaObjects to the caller, or, when opened for the editor, wraps
 * each pick in its own scene, starts the editor and passes its result through. In single-pick mode
 * the first accepted pick finishes the screen at once.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvaza.VirtualVideo;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.PhotoSelectFragment;
import com.pelvovik.fragment.VideoPhotoSelectFragment;
import com.pelvovik.fragment.VideoSelectFragment;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;

/**
 * The album: pick pictures and/or videos (media type 0 both, 1 videos, 2 pictures), one or up to
 * a maximum count, videos at least a minimum length. The result under "album_result" is the list
 * of the picked paths, or, when the editor asked for media (returnMedia), the list of MediaObjects
 * (also under "extra_media_list"). Opened for the editor (createEditIntent), the picked media open
 * in the editor, one clip a scene, and the editor's result (the draft id) goes back to the caller.
 */
public class SelectMediaActivity extends BaseActivity implements IMediaSelector, IStateCallBack,
        MediaListAdapter.IAdapterListener {

    /**
     * The same key holds a string list of paths or a MediaObject list depending on returnMedia, so
     * a reader must know which mode it asked for.
     */
    public static final String ALBUM_RESULT = "album_result";
    public static final String EXTRA_MEDIA_LIST = "extra_media_list";

    private static final String PARAM_MEDIA_TYPE = "param_media_type";
    private static final String PARAM_MULTI = "param_multi";
    private static final String PARAM_MAX_COUNT = "param_max_count";
    private static final String PARAM_MIN_DURATION = "param_min_duration";
    private static final String PARAM_RETURN_MEDIA = "param_return_media";
    private static final String PARAM_TO_EDITOR = "param_to_editor";
    /**
     * Used only between this screen and the editor; onActivityResult relays results for this code
     * alone.
     */
    private static final int REQUEST_EDIT = 301;

    public static final int TYPE_ALL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    private int mediaType;
    private boolean multiSelect;
    /**
     * 0 means no limit, because addMedia checks the count only when maxCount is above 0.
     */
    private int maxCount;
    /**
     * Milliseconds, compared with IVideo.getDuration(); 0 turns the length check off.
     */
    private int minDuration;
    private boolean returnMedia;
    private boolean toEditor;

    /**
     * Kept in pick order: onItemDelete indexes into it, and both result lists and the editor's
     * scenes follow that order.
     */
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private TextView nextButton;

    public static Intent createSelectIntent(Context context, boolean multiSelect, int mediaType, int maxCount) {
        // Extras not set here fall back in onCreate: minDuration 0, returnMedia false, toEditor
        // false.
        return new Intent(context, SelectMediaActivity.class)
                .putExtra(PARAM_MULTI, multiSelect)
                .putExtra(PARAM_MEDIA_TYPE, mediaType)
                .putExtra(PARAM_MAX_COUNT, maxCount);
    }

    public static Intent createIntent(Context context, int mediaType, boolean showCamera, boolean showImage,
                                      int minDuration, boolean showGif) {
        // Starts a multi-pick with no count limit, adding only the minimum video length.
        return createSelectIntent(context, true, mediaType, 0).putExtra(PARAM_MIN_DURATION, minDuration);
    }

    /**
     * The album whose picked media open in the editor (SdkEntry.selectMediaNew).
     */
    public static Intent createEditIntent(Context context, int mediaType) {
        // Single pick, so the first accepted tap calls finishWithResult, which takes the
        // openEditor path.
        return createSelectIntent(context, false, mediaType, 0).putExtra(PARAM_TO_EDITOR, true);
    }

    /**
     * One video whose sound is taken.
     */
    public static Intent createExtractMusicIntent(Context context) {
        // A count of 1 never blocks here: single-pick mode skips the count check and replaces the
        // earlier pick instead.
        return createSelectIntent(context, false, TYPE_VIDEO, 1);
    }

    public static void startForResult(Context context, int maxCount, int requestCode) {
        start(context, createSelectIntent(context, true, TYPE_ALL, maxCount).putExtra(PARAM_RETURN_MEDIA, true), requestCode);
    }

    public static void launchForResult(Context context, int requestCode) {
        start(context, createSelectIntent(context, true, TYPE_ALL, 0).putExtra(PARAM_RETURN_MEDIA, true), requestCode);
    }

    public static void launchForAdd(Context context, int requestCode) {
        launchForResult(context, requestCode);
    }

    public static void launchForMedia(Context context, int mediaType, boolean multiSelect, int requestCode,
                                      boolean returnMedia) {
        // Single pick gets a count of 1 and multi-pick 0, no limit; for example multiSelect false
        // gives maxCount 1.
        start(context, createSelectIntent(context, multiSelect, mediaType, multiSelect ? 0 : 1)
                .putExtra(PARAM_RETURN_MEDIA, returnMedia), requestCode);
    }

    public static void launchForReplace(Context context, int mediaType, boolean multiSelect, int requestCode,
                                        boolean returnMedia) {
        launchForMedia(context, mediaType, multiSelect, requestCode, returnMedia);
    }

    /**
     * Only videos at least minDuration (ms) long can be picked.
     */
    public static void launchForVideo(Context context, int mediaType, boolean multiSelect, int minDuration,
                                      int requestCode, boolean returnMedia) {
        start(context, createSelectIntent(context, multiSelect, mediaType, multiSelect ? 0 : 1)
                .putExtra(PARAM_MIN_DURATION, minDuration)
                .putExtra(PARAM_RETURN_MEDIA, returnMedia), requestCode);
    }

    public static void launchWithDuration(Context context, int mediaType, boolean multiSelect, int minDuration,
                                          int requestCode, boolean returnMedia) {
        launchForVideo(context, mediaType, multiSelect, minDuration, requestCode, returnMedia);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        // A result can only come back to an Activity; from any other context the screen starts in
        // a new task and the request code is lost.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaType = intent.getIntExtra(PARAM_MEDIA_TYPE, TYPE_ALL);
        // Missing extra means multi-pick.
        multiSelect = intent.getBooleanExtra(PARAM_MULTI, true);
        maxCount = intent.getIntExtra(PARAM_MAX_COUNT, 0);
        minDuration = intent.getIntExtra(PARAM_MIN_DURATION, 0);
        returnMedia = intent.getBooleanExtra(PARAM_RETURN_MEDIA, false);
        toEditor = intent.getBooleanExtra(PARAM_TO_EDITOR, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // A generated id gives the fragment transaction a container to target.
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new TextView(this);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setText(R.string.select_media_next);
        // Disabled until something is picked; addMedia and onItemDelete keep it in step with the
        // list.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(v -> finishWithResult());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        nextButton.setPadding(padding, padding, padding, padding);
        root.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // 1 gives videos only, 2 pictures only, and any other value, 0 included, both.
        Fragment fragment = mediaType == TYPE_VIDEO ? new VideoSelectFragment()
                : mediaType == TYPE_IMAGE ? new PhotoSelectFragment() : new VideoPhotoSelectFragment();
        // Commits even if the activity's state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
    }

    @Override
    public void setMultiSelect(boolean multiSelect) {
        // Changes only how later taps are handled; items already picked stay picked.
        this.multiSelect = multiSelect;
    }

    /**
     * Picks the item (or drops it when it was picked). Returns how many are picked, or -1 when the
     * item cannot be picked (too short, or the maximum is reached).
     */
    @Override
    public int addMedia(ImageItem item, boolean refreshUI) {
        // A tap on an item already in the list drops it, and drops skip both the length and the
        // count checks.
        if (selected.remove(item)) {
            item.selected = false;
        } else {
            // Only videos are length-checked; pictures always pass. For example minDuration 3000
            // and a 2500 ms video shows the message and returns -1.
            if (minDuration > 0 && item.image instanceof IVideo
                    && ((IVideo) item.image).getDuration() < minDuration) {
                SysAlertDialog.showMessage(this, null, getString(R.string.select_media_at_least_limit), 0);
                return -1;
            }
            // Earlier picks are unmarked and cleared, so at most one item stays picked.
            if (!multiSelect) {
                for (ImageItem old : selected) {
                    old.selected = false;
                }
                selected.clear();
            } else if (maxCount > 0 && selected.size() >= maxCount) {
                return -1;
            }
            item.selected = true;
            selected.add(item);
        }
        nextButton.setEnabled(!selected.isEmpty());
        // A drop that empties the list does not finish the screen; only a pick does.
        if (!multiSelect && !selected.isEmpty()) {
            finishWithResult();
        }
        return selected.size();
    }

    @Override
    public void onSelectionStart() {
    }

    @Override
    public boolean isLocked() {
        // Never locked, so picking stays open at all times.
        return false;
    }

    @Override
    public void onItemChecked(ImageItem item, boolean checkState) {
        // A phone cell reports a tap as false (pick, or drop when picked); the pad's check mark
        // reports true to pick and false to drop.
        if (!(checkState && item.selected)) {
            // addMedia toggles, so a true report for an already-picked item must be skipped or the
            // item would be dropped.
            addMedia(item, true);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void onItemDelete(int position) {
        // Positions outside the list are ignored.
        if (position >= 0 && position < selected.size()) {
            selected.remove(position).selected = false;
            nextButton.setEnabled(!selected.isEmpty());
        }
    }

    @Override
    public void onItemTouchEvent(ImageItem item, MotionEvent event, int[] xy) {
    }

    private void finishWithResult() {
        // The editor path builds scenes itself and ignores returnMedia.
        if (toEditor) {
            openEditor();
            return;
        }
        Intent data = new Intent();
        if (returnMedia) {
            ArrayList<MediaObject> media = new ArrayList<>();
            for (ImageItem item : selected) {
                // A path that fails to build a MediaObject is skipped, so the list can be shorter
                // than the picks, even empty, and RESULT_OK is still returned.
                try {
                    media.add(new MediaObject(this, item.image.getDataPath()));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            data.putParcelableArrayListExtra(ALBUM_RESULT, media);
            data.putParcelableArrayListExtra(EXTRA_MEDIA_LIST, media);
        } else {
            ArrayList<String> paths = new ArrayList<>();
            for (ImageItem item : selected) {
                // The plain path mode does no checking and returns every picked path.
                paths.add(item.image.getDataPath());
            }
            data.putStringArrayListExtra(ALBUM_RESULT, paths);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The picked media, one scene each, on the editor's timeline.
     */
    private void openEditor() {
        ArrayList<Scene> scenes = new ArrayList<>();
        for (ImageItem item : selected) {
            try {
                // Each picked item becomes its own scene, so the editor's timeline holds one clip
                // per scene.
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(new MediaObject(this, item.image.getDataPath()));
                scenes.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // When no scene could be built, the caller gets a cancel instead of an empty editor.
        if (scenes.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A tablet configuration edits in the tablet editor, as SdkEntry.onEditDraft opens a draft.
        Intent intent = new Intent(this, SdkEntry.getSdkService().getUIConfig().isPad() ? PadEditActivity.class : EditActivity.class);
        // The same scene key that SdkEntry.editTypesetting uses to hand scenes to the editor.
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT) {
            // The editor's result code and data go on unchanged, so the caller receives the
            // editor's draft id; results for other request codes are not relayed.
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * The album opens no preview of library material: null, so tapping a material's preview does
     * nothing.
     */
    public androidx.activity.result.ActivityResultLauncher<MediaObject> getPreviewLauncher() {
        return null;
    }
}
