/*
 * Media picker screen with video, photo and combined tabs, each backed by a child fragment that
 * shows the media, plus a drop-down directory panel listing the device's media buckets.
 * onViewCreated builds the thumbnail fetcher, then the directory panel, then the tabs, and opens
 * the combined tab. Tapping the active tab toggles the panel. The first time the panel opens for a
 * tab, that tab's bucket list is built on a pool thread, and a main-thread message then sorts the
 * list and hands it to the adapter. Picking a bucket tells the tab's child fragment to show all
 * its media or only that bucket, and the edit screen configures the picker through the public
 * setters.
 */
package com.pelvovik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.DirectoryAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.DirectoryInfo;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PadCollageFragment extends BaseFragment {

    /**
     * Lets the host react when the user cancels, through either the cancel button or
     * onBackPressed.
     */
    public interface OnClick {
        void onCancel();
    }

    public PhotoSelectFragment photoSelectFragment;
    public RelativeLayout directoryLayout;
    public LinearLayout videoTab, photoTab, allTab;
    public TextView videoLabel, photoLabel, allLabel;
    public ImageView videoIcon, photoIcon, allIcon;
    public RecyclerView directoryList;
    public UIConfiguration uiConfig;
    public VideoSelectFragment videoSelectFragment;
    public MaterialLibraryFragment materialLibraryFragment;
    /**
     * The child fragment now on screen; showFragment hides it before showing the next one, and it
     * is null until the first tab is shown.
     */
    public Fragment currentFragment;
    public DirectoryAdapter directoryAdapter;
    /**
     * Bucket lists per tab, filled on a pool thread and read on the main thread; once loaded,
     * index 0 is the aggregate entry.
     */
    public final ArrayList<DirectoryInfo> videoDirectories = new ArrayList<>();
    public final ArrayList<DirectoryInfo> photoDirectories = new ArrayList<>();
    public final ArrayList<DirectoryInfo> allDirectories = new ArrayList<>();
    public GalleryImageFetcher imageFetcher;
    /**
     * Active tab: 0 video, 1 photo, 2 material library, 3 combined. The directory lists, the
     * handler and the bucket click listener act only on 0, 1 and 3.
     */
    public int currentTab = 0;
    public int requestedTab;
    public VideoPhotoSelectFragment videoPhotoSelectFragment;
    public OnClick clickListener;
    /**
     * Tabs whose bucket list is being rebuilt. It is synchronized because loadDirectoriesAsync
     * adds on the main thread and the worker removes when done; the handler skips a tab found
     * here, so it never sorts a list the worker is still filling.
     */
    private final Set<Integer> loadingTabs = Collections.synchronizedSet(new HashSet<>());
    /**
     * Orders entries by item count, largest first, parsing the size string on each comparison;
     * sizes always come from String.valueOf of a count, so the parse holds. Example: sizes 12 and
     * 40 compare as 1, putting 40 first. The aggregate entry's total is at least every bucket's
     * count, and Collections.sort is stable, so even on a tie (one bucket only) it stays at index
     * 0, which the click listener relies on.
     */
    public static final Comparator<DirectoryInfo> SIZE_DESC_COMPARATOR =
            (a, b) -> {
                int as = Integer.parseInt(a.getSize());
                int bs = Integer.parseInt(b.getSize());
                return (as > bs) ? -1 : ((as == bs) ? 0 : 1);
            };
    // Message 89: sort the current tab's directories and hand them to the adapter
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // isAdded guards getString, which needs the fragment attached, since the message can
            // arrive after the fragment is removed. A tab still loading is skipped; its worker
            // sends a fresh message when it finishes.
            if (msg.what == 89 && isAdded() && !loadingTabs.contains(currentTab)) {
                if (currentTab == 0) {
                    Collections.sort(videoDirectories, SIZE_DESC_COMPARATOR);
                    directoryAdapter.setDirectories(videoDirectories, getString(R.string.select_media_title_video));
                } else if (currentTab == 1) {
                    Collections.sort(photoDirectories, SIZE_DESC_COMPARATOR);
                    directoryAdapter.setDirectories(photoDirectories, getString(R.string.select_media_title_photo));
                } else if (currentTab == 3) {
                    Collections.sort(allDirectories, SIZE_DESC_COMPARATOR);
                    directoryAdapter.setDirectories(allDirectories, getString(R.string.select_media_title_all));
                }
            }
        }
    };

    /**
     * Runs on a pool thread. Queries every video to get the bucket ids, then queries each bucket
     * and counts videos with a positive id, a duration of at least 1500 and a file that exists.
     * Example: buckets with 3 and 0 qualifying videos give two entries, the aggregate with size 3
     * at index 0 and the 3-video bucket.
     */
    private void loadVideoDirectories() {
        if (null == videoDirectories)
            return;
        videoDirectories.clear();
        // allCover is the first qualifying video across all buckets and becomes the cover of the
        // aggregate entry. Each bucket's own cover ends up as its last qualifying video.
        IImage allCover = null;
        int totalCount = 0;
        Activity activity = getActivity();
        if (null == activity)
            return;
        ImageManager.ImageListParam param = ImageManager.allVideos(true, true);
        IImageList iImageList = ImageManager.makeImageList(activity.getContentResolver(), param);
        for (Map.Entry<String, String> e : iImageList.getBucketIds().entrySet()) {
            String id = e.getKey();
            if (null == id) {
                continue;
            }
            // The shared param is reused, so each bucket query just overwrites the bucket id from
            // the previous pass.
            param.mBucketId = id;
            IImageList imageList = ImageManager.makeImageList(activity.getContentResolver(), param);
            if (imageList == null)
                continue;
            int count = imageList.getCount();
            IImage image = null;
            int validCount = 0;
            for (int i = 0; i < count; i++) {
                IImage img = (IVideo) imageList.getImageAt(i);
                if (img == null)
                    continue;
                if (!img.isValid())
                    continue;
                IVideo video = (IVideo) img;
                if (video != null && video.getId() > 0 && video.getDuration() >= 1500
                        && FileUtils.isExist(video.getDataPath())) {
                    validCount++;
                    if (allCover == null) {
                        allCover = video;
                        image = allCover;
                    } else {
                        image = video;
                    }
                }

            }
            // Buckets with no qualifying videos are left out, and their items are not added to
            // totalCount.
            if (validCount > 0) {
                totalCount += validCount;
                videoDirectories.add(new DirectoryInfo(id, e.getValue(),
                        String.valueOf(validCount), image));
            }
            // Each per-bucket list is closed after use; the outer list stays open until every
            // bucket id has been read.
            imageList.close();
        }
        // The aggregate entry is added even when no video qualifies (size 0, null cover), so after
        // a load the list is never empty and showDirectory will not load it again.
        videoDirectories.add(0, new DirectoryInfo("0", activity.getString(R.string.allvideo), String.valueOf(totalCount), allCover));
        iImageList.close();
    }

    /**
     * Sets up the panel: it starts hidden, a tap on its backdrop closes it, and a bucket pick
     * closes it and refilters the active tab's child fragment. imageFetcher must already exist,
     * because the adapter takes it at construction.
     */
    private void initDirectoryView() {
        directoryList = (RecyclerView) findView(R.id.rv_directory);
        directoryLayout = (RelativeLayout) findView(R.id.rl_directory);
        directoryLayout.setVisibility(View.GONE);
        directoryLayout.setOnClickListener(view -> animateDirectory(false));
        directoryList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        directoryAdapter = new DirectoryAdapter(imageFetcher);
        directoryList.setAdapter(directoryAdapter);
        directoryAdapter.setOnItemClickListener((position, item) -> {
            DirectoryInfo inf = (DirectoryInfo) item;
            animateDirectory(false);
            // The panel closes before this check, so a position of -1 only dismisses it.
            if (position == -1) return;
            if (currentTab == 0) {
                // Position 0 is the aggregate entry with id "0", so it reloads everything instead
                // of filtering by that id; the tab label then takes the picked entry's name.
                if (position == 0) {
                    videoSelectFragment.loadAllVideos();
                } else {
                    videoSelectFragment.filterByBucket(inf.getId());
                }
                videoLabel.setText(inf.getName());
            } else if (currentTab == 1) {
                if (position == 0) {
                    photoSelectFragment.loadAllPhotos();
                } else {
                    photoSelectFragment.loadBucket(inf.getId());
                }
                photoLabel.setText(inf.getName());
            } else if (currentTab == 3) {
                if (position == 0) {
                    videoPhotoSelectFragment.loadAllMedia();
                } else {
                    videoPhotoSelectFragment.loadBucket(inf.getId());
                }
                allLabel.setText(inf.getName());
            }
        });
    }

    /**
     * Builds the thumbnail loader for the panel: images are sized to the video grid item
     * dimensions, a placeholder shows while loading, and the "video_thumbnails" cache gets a
     * memory share of 0.1.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams params =
                new ImageCache.ImageCacheParams(getContext(), "video_thumbnails");
        params.setMemCacheSizePercent(0.1f);
        imageFetcher = new GalleryImageFetcher(getContext(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getContext(), params);
    }

    public static PadCollageFragment newInstance() {
        return new PadCollageFragment();
    }

    /**
     * Creates each child fragment only while its field is null, so a recreated view reuses them,
     * and asks each to load its media before it is attached. Then opens the combined tab and wires
     * the tabs: tapping the active tab toggles the panel, and tapping another tab switches to it.
     */
    private void initViews() {
        uiConfig = SdkEntry.getSdkService().getUIConfig();

        videoTab = (LinearLayout) findView(R.id.rb_video);
        photoTab = (LinearLayout) findView(R.id.rb_photo);
        allTab = (LinearLayout) findView(R.id.rb_all);

        videoLabel = (TextView) findView(R.id.tv_video);
        photoLabel = (TextView) findView(R.id.tv_photo);
        allLabel = (TextView) findView(R.id.tv_all);

        allIcon = (ImageView) findView(R.id.iv_all);
        videoIcon = (ImageView) findView(R.id.iv_video);
        photoIcon = (ImageView) findView(R.id.iv_photo);


        if (null == videoPhotoSelectFragment) {
            videoPhotoSelectFragment = new VideoPhotoSelectFragment();
            videoPhotoSelectFragment.loadAllMedia();
        }
        if (null == videoSelectFragment) {
            videoSelectFragment = new VideoSelectFragment();
            videoSelectFragment.loadAllVideos();
        }

        if (null == photoSelectFragment) {
            photoSelectFragment = new PhotoSelectFragment();
            photoSelectFragment.loadAllPhotos();
        }
        if (null == materialLibraryFragment) {
            materialLibraryFragment = MaterialLibraryFragment.newInstance(uiConfig.getEffectUrl(), uiConfig.mResTypeUrl);
        }

        // Must follow the fragment creation above, since selectTab refreshes and shows these child
        // fragments.
        selectTab(3);
        videoTab.setOnClickListener(view -> {
            if (currentTab == 0) {
                toggleDirectory();
            } else {
                selectTab(0);
            }
        });
        photoTab.setOnClickListener(view -> {
            if (currentTab == 1) {
                toggleDirectory();
            } else {
                selectTab(1);
            }
        });
        allTab.setOnClickListener(view -> {
            if (currentTab == 3) {
                toggleDirectory();
            } else {
                selectTab(3);
            }
        });
        // Cancel goes through onBackPressed, so both exits reach the listener the same way.
        findView(R.id.cancel).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Closes the panel if it is open; otherwise opens it for the current tab, which loads or
     * re-sorts that tab's list.
     */
    private void toggleDirectory() {
        if (directoryLayout.getVisibility() == View.VISIBLE) {
            animateDirectory(false);
        } else {
            showDirectory(currentTab);
        }
    }

    /**
     * Panel-open look: every tab is reset, then the given tab is marked selected with the down
     * drawable. Tab 2 matches no branch and leaves all tabs reset.
     */
    private void updateTabHighlight(int type) {
        allLabel.setSelected(false);
        videoLabel.setSelected(false);
        photoLabel.setSelected(false);

        allIcon.setBackgroundResource(R.drawable.pad_select_up_n);
        videoIcon.setBackgroundResource(R.drawable.pad_select_up_n);
        photoIcon.setBackgroundResource(R.drawable.pad_select_up_n);
        if (type == 0) {
            videoLabel.setSelected(true);
            videoIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        } else if (type == 1) {
            photoLabel.setSelected(true);
            photoIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        } else if (type == 3) {
            allLabel.setSelected(true);
            allIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        }
    }

    /**
     * Switches tabs: records the tab, redraws the icons, starts closing an open panel, then
     * refreshes and shows that tab's child fragment; tab 2 shows the material library. It reads
     * the tab views and the panel, so onViewCreated must have run.
     */
    private void selectTab(int type) {
        currentTab = type;
        updateTabIcons(type);
        // currentTab is set before this, because the close animation's end redraws the icons from
        // currentTab, so they match the new tab.
        if (directoryLayout.getVisibility() == View.VISIBLE) {
            animateDirectory(false);
        }
        switch (type) {
            case 0:
                if (null != videoSelectFragment) {
                    videoSelectFragment.refreshAdapter();
                }
                showFragment(videoSelectFragment);
                break;
            case 1:
                if (null != photoSelectFragment) {
                    photoSelectFragment.refreshAdapter();
                }
                showFragment(photoSelectFragment);
                break;
            case 2:
                showMaterialLibrary();
                break;
            case 3:
                if (null != allDirectories) {
                    videoPhotoSelectFragment.refreshAdapter();
                }
                showFragment(videoPhotoSelectFragment);
                break;
        }
    }

    /**
     * Panel-closed look: same reset as updateTabHighlight, but the selected tab gets the up
     * drawable; used on tab switches and when the panel finishes closing.
     */
    private void updateTabIcons(int type) {
        allLabel.setSelected(false);
        videoLabel.setSelected(false);
        photoLabel.setSelected(false);

        allIcon.setBackgroundResource(R.drawable.pad_select_up_n);
        videoIcon.setBackgroundResource(R.drawable.pad_select_up_n);
        photoIcon.setBackgroundResource(R.drawable.pad_select_up_n);
        if (type == 0) {
            videoLabel.setSelected(true);
            videoIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        } else if (type == 1) {
            photoLabel.setSelected(true);
            photoIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        } else if (type == 3) {
            allLabel.setSelected(true);
            allIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        }
    }

    /**
     * Opens the panel for a tab. A pending sort message is dropped so a stale one cannot run ahead
     * of this request; an empty list is built on a pool thread, whose worker posts the sort
     * message, while a loaded list is sorted and shown at once.
     */
    private void showDirectory(int type) {
        if (null == handler)
            return;
        animateDirectory(true);
        handler.removeMessages(89);
        currentTab = type;
        if (type == 0 && videoDirectories.size() <= 0) {
            loadDirectoriesAsync(type);
        } else if (type == 1 && photoDirectories.size() <= 0) {
            loadDirectoriesAsync(type);
        } else if (type == 3 && (allDirectories.size() <= 0)) {
            loadDirectoriesAsync(type);
        } else {
            handler.sendEmptyMessage(89);
        }
    }

    /**
     * The listener passed to the library does nothing with the picked param.
     */
    private void showMaterialLibrary() {
        materialLibraryFragment.setLibraryListener(param -> {
        });
        showFragment(materialLibraryFragment);
    }

    /**
     * Hides the current child, adds the target to R.id.fragment_materials if it is not added, and
     * shows it, all in one transaction. commitAllowingStateLoss lets the commit run even after
     * state has been saved, at the cost of the change being lost on restore. Passing the fragment
     * already on screen hides and shows it in the same transaction, leaving it shown.
     */
    private void showFragment(Fragment fragment) {
        if (null == fragment)
            return;

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (null != currentFragment) {
            fragmentTransaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.add(R.id.fragment_materials, fragment);
        }
        fragmentTransaction.show(fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * Opening shows the panel at once and slides the list in. Closing slides it out and sets the
     * panel GONE and restores the tab icons only when the animation ends, so the panel stays
     * visible during the slide.
     */
    private void animateDirectory(boolean isShow) {
        if (isShow) {
            updateTabHighlight(currentTab);
            directoryLayout.setVisibility(View.VISIBLE);
            android.view.animation.Animation animation =
                    AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
            directoryList.startAnimation(animation);
        } else {
            android.view.animation.Animation animation =
                    AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {
                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {
                    directoryLayout.setVisibility(View.GONE);
                    updateTabIcons(currentTab);
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {
                }
            });
            directoryList.startAnimation(animation);
        }
    }

    /**
     * Same bucket pass as loadVideoDirectories, run over all media: photos always count, videos
     * need a duration of at least 1500, and there is no id or file-existence check. The aggregate
     * entry uses the camera roll label.
     */
    private void loadAllDirectories() {
        if (null == allDirectories)
            return;
        allDirectories.clear();
        IImage allCover = null;
        int totalCount = 0;
        Activity activity = getActivity();
        if (null == activity)
            return;
        ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
        IImageList iImageList = ImageManager.makeImageList(activity.getContentResolver(), param);
        for (Map.Entry<String, String> e : iImageList.getBucketIds().entrySet()) {
            String id = e.getKey();
            if (null == id) {
                continue;
            }
            param.mBucketId = id;
            IImageList imageList = ImageManager.makeImageList(activity.getContentResolver(), param);
            if (imageList == null)
                continue;
            int count = imageList.getCount();
            IImage image = null;
            int validCount = 0;
            for (int i = 0; i < count; i++) {
                IImage img = imageList.getImageAt(i);
                if (!img.isValid())
                    continue;

                // Non-video items pass this test unconditionally. Example: a photo counts; a video
                // with duration 1200 does not.
                boolean isDurationMet =
                        !(img instanceof IVideo) || ((IVideo) img).getDuration() >= 1500;
                if (!isDurationMet)
                    continue;

                validCount++;
                if (allCover == null) {
                    allCover = img;
                    image = allCover;
                } else {
                    image = img;
                }
            }
            if (validCount > 0) {
                totalCount += validCount;
                allDirectories.add(new DirectoryInfo(id, e.getValue(),
                        String.valueOf(validCount), image));
            }
            imageList.close();
        }
        allDirectories.add(0, new DirectoryInfo("0", activity.getString(R.string.camera_roll), String.valueOf(totalCount), allCover));
        iImageList.close();
    }

    /**
     * Starts at most one load per tab: Set.add returns false when the tab is already loading, so a
     * repeat request is dropped. The tab leaves loadingTabs before the message is sent, or the
     * handler would skip it, and pending messages are removed first so queued sorts collapse into
     * one.
     */
    private void loadDirectoriesAsync(int type) {
        if (!loadingTabs.add(type))
            return;
        ThreadPoolUtils.executeEx(() -> {
            if (type == 0) {
                loadVideoDirectories();
            } else if (type == 1) {
                loadPhotoDirectories();
            } else if (type == 3) {
                loadAllDirectories();
            }
            loadingTabs.remove(type);
            if (null != handler) {
                handler.removeMessages(89);
                handler.sendEmptyMessage(89);
            }
        });
    }

    /**
     * Per bucket, the query param is rebuilt with allPhotos(true) rather than reusing the outer
     * param. Each bucket entry records its valid item count, and totalCount sums only valid items.
     */
    private void loadPhotoDirectories() {
        if (null == photoDirectories)
            return;
        photoDirectories.clear();
        IImage image = null;
        int totalCount = 0;
        Activity activity = getActivity();
        if (null == activity)
            return;
        ImageManager.ImageListParam param = ImageManager.allPhotos(true, true);
        IImageList iImageList = ImageManager.makeImageList(activity.getContentResolver(), param);
        for (Map.Entry<String, String> e : iImageList.getBucketIds().entrySet()) {
            String id = e.getKey();
            if (null == id) {
                continue;
            }
            param = ImageManager.allPhotos(true);
            param.mBucketId = id;
            IImageList imageList = ImageManager.makeImageList(activity.getContentResolver(), param);
            if (imageList == null)
                continue;
            int count = imageList.getCount();
            IImage bucketImage = null;
            int validCount = 0;
            for (int i = 0; i < count; i++) {
                IImage img = imageList.getImageAt(i);
                if (!img.isValid())
                    continue;

                validCount++;
                // image is the first valid photo across all buckets and becomes the aggregate
                // cover; bucketImage ends as this bucket's last valid photo.
                if (image == null) {
                    image = img;
                    bucketImage = image;
                } else {
                    bucketImage = img;
                }
            }
            if (validCount > 0) {
                totalCount += validCount;
                photoDirectories.add(new DirectoryInfo(id, e.getValue(),
                        String.valueOf(validCount), bucketImage));
            }
            imageList.close();
        }
        // Added even when no photo is valid, so a loaded list always holds at least the aggregate
        // entry.
        photoDirectories.add(0, new DirectoryInfo("0", activity.getString(R.string.allphoto), String.valueOf(totalCount), image));
        iImageList.close();
    }

    /**
     * Shows every tab and opens the combined one; like setSingleTabMode, it needs the views to
     * exist.
     */
    public void showAllTabs() {
        selectTab(3);
        videoTab.setVisibility(View.VISIBLE);
        photoTab.setVisibility(View.VISIBLE);
        allTab.setVisibility(View.VISIBLE);
    }

    public void setClickListener(OnClick clickLisenter) {
        this.clickListener = clickLisenter;
    }

    public void setRequestedTab(int tab) {
        this.requestedTab = tab;
    }

    /**
     * Notifies the cancel listener if one is set, and returns -1 whether or not one is set.
     */
    @Override
    public int onBackPressed() {
        if (null != clickListener)
            clickListener.onCancel();
        return -1;
    }

    /**
     * Limits the picker to one tab: video mode opens tab 0 and hides the photo and combined tabs;
     * otherwise tab 1 opens and the video and combined tabs are hidden.
     */
    public void setSingleTabMode(boolean isVideo) {
        if (isVideo) {
            selectTab(0);
            photoTab.setVisibility(View.GONE);
            allTab.setVisibility(View.GONE);
        } else {
            selectTab(1);
            allTab.setVisibility(View.GONE);
            videoTab.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in the inherited rootView field; attachToRoot is false
        // because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_pad_collage, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the directory adapter needs imageFetcher, and initViews ends in
        // selectTab, which reads the panel built by initDirectoryView.
        initImageFetcher();
        initDirectoryView();
        initViews();
    }

    /**
     * Set by the edit screen before the picker is shown: whether the picked media replaces the
     * current one or is added, whether it is picked for the cover, whether videos may be picked
     * and the longest clip (ms) a replacement may have.
     */
    public boolean replaceMode;
    public boolean coverMode;
    public boolean videoEnabled = true;
    public int maxDuration;

    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }

    public void setCoverMode(boolean coverMode) {
        this.coverMode = coverMode;
    }

    /**
     * Stores the flag and, once the tab view exists, shows or hides the video tab; before
     * onViewCreated only the flag changes.
     */
    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        if (videoTab != null) {
            videoTab.setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }
}
