/*
 * Hosts a media picker with video, photo, combined and material-library panes, swapping child
 * fragments in one container and offering a drop-down list of folders for the chosen pane.
 * Clicking the selected tab again opens or closes that list. Opening it either reuses the cached
 * folder list or starts a background query of the device media store. The worker fills one of
 * three shared lists and then posts message 89 to a main-looper handler, which sorts the current
 * tab's list by item count and hands it to the adapter. Choosing a row tells the matching child
 * fragment to show every item or one folder.
 */
package com.pelvovik.fragment;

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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.DirectoryAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.DirectoryInfo;
import com.pelvovik.ui.RecyclerViewCornerRadius;
import com.pelvovik.utils.AlbumThreadPoolUtils;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PadAlbumFragment extends BaseFragment {
    public LinearLayout videoTab;
    public LinearLayout photoTab;
    public LinearLayout allTab;
    public TextView videoTabText;
    public TextView photoTabText;
    public TextView allTabText;
    public ImageView videoTabIcon;
    public ImageView photoTabIcon;
    public ImageView allTabIcon;
    public Fragment currentFragment;
    public GalleryImageFetcher imageFetcher;
    public VideoSelectFragment videoSelectFragment;
    public PhotoSelectFragment photoSelectFragment;
    public VideoPhotoSelectFragment videoPhotoSelectFragment;
    public MaterialLibraryFragment materialLibraryFragment;
    /**
     * Folder lists per tab, written on a worker thread by the loaders and read on the main thread
     * by the handler. Once loaded, index 0 holds the aggregate entry with id "0" and each later
     * row holds one folder. An empty list is what makes prepareDirectory start a load.
     */
    public final ArrayList<DirectoryInfo> videoDirectories = new ArrayList<>();
    public final ArrayList<DirectoryInfo> photoDirectories = new ArrayList<>();
    public final ArrayList<DirectoryInfo> allDirectories = new ArrayList<>();
    // Tabs whose directory load is running; a tab is never loaded twice at once.
    private final Set<Integer> loadingTypes = Collections.synchronizedSet(new HashSet<>());
    /**
     * Current pane: 0 video, 1 photo, 2 material library, 3 combined. It starts at 0, but
     * initViews switches to 3.
     */
    public int selectedTab = 0;
    public UIConfiguration uiConfig;
    public RecyclerView directoryRecyclerView;
    public RelativeLayout directoryLayout;
    public DirectoryAdapter directoryAdapter;

    // Sorts directories by item count, largest first
    public static final Comparator SIZE_COMPARATOR = (Comparator<DirectoryInfo>) (left, right) -> {
        int v1 = Integer.parseInt(left.getSize());
        int v2 = Integer.parseInt(right.getSize());
        if (v1 > v2)
            return -1;
        else if (v1 == v2)
            return 0;
        else
            return 1;
    };

    /**
     * Bound to the main looper so adapter updates run on the UI thread even when a worker posts
     * them. onDestroy nulls this field, which is why callers check for null.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Reads selectedTab when the message is handled, not when it was sent. A load that
                // finishes after a tab switch therefore refreshes the tab shown now. Tab 2 has no
                // branch and leaves the adapter as it was.
                case 89:
                    // A tab still loading is shown by the refresh its own load posts.
                    if (loadingTypes.contains(selectedTab))
                        break;
                    if (selectedTab == 0) {
                        Collections.sort(videoDirectories, SIZE_COMPARATOR);
                        directoryAdapter.setDirectories(videoDirectories, getString(R.string.select_media_title_video));
                    } else if (selectedTab == 1) {
                        Collections.sort(photoDirectories, SIZE_COMPARATOR);
                        directoryAdapter.setDirectories(photoDirectories, getString(R.string.select_media_title_photo));
                    } else if (selectedTab == 3) {
                        Collections.sort(allDirectories, SIZE_COMPARATOR);
                        directoryAdapter.setDirectories(allDirectories, getString(R.string.select_media_title_all));
                    }
                    break;
            }
        }
    };


    /**
     * Builds the drop-down folder list. It must run after initImageFetcher, since the adapter
     * takes the fetcher, and before initViews, whose selectTab reads directoryLayout.
     */
    private void initDirectoryView() {
        directoryRecyclerView = findView(R.id.rv_directory);
        directoryLayout = findView(R.id.rl_directory);
        directoryLayout.setVisibility(View.GONE);
        // The layout behind the list acts as a backdrop: a tap outside the rows closes the list.
        directoryLayout.setOnClickListener(view -> {
            toggleDirectoryList(false);
        });
        directoryRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        directoryAdapter = new DirectoryAdapter(this.imageFetcher);
        directoryRecyclerView.setAdapter(directoryAdapter);
        RecyclerViewCornerRadius cornerRadius = new RecyclerViewCornerRadius(directoryRecyclerView);
        // Two of the four radii get 15dp converted to pixels, and the other two stay 0.
        cornerRadius.setCornerRadius(0, 0, CoreUtils.dip2px(getContext(), 15), CoreUtils.dip2px(getContext(), 15));
        directoryRecyclerView.addItemDecoration(cornerRadius);
        // Closes the list first, then ignores position -1. Position 0 is the aggregate entry kept
        // first by the sort, so it reloads everything; any other row filters by its bucket id. The
        // tab label then shows the chosen folder name, for each of the three tab types.
        directoryAdapter.setOnItemClickListener((position, item) -> {
            DirectoryInfo directoryInfo = (DirectoryInfo) item;
            toggleDirectoryList(false);
            if (position != -1) {
                if (selectedTab == 0) {
                    if (position == 0)
                        videoSelectFragment.loadAllVideos();
                    else
                        videoSelectFragment.filterByBucket(directoryInfo.getId());
                    videoTabText.setText(directoryInfo.getName());
                } else if (selectedTab == 1) {
                    if (position == 0)
                        photoSelectFragment.loadAllPhotos();
                    else
                        photoSelectFragment.loadBucket(directoryInfo.getId());
                    photoTabText.setText(directoryInfo.getName());
                } else if (selectedTab == 3) {
                    if (position == 0)
                        videoPhotoSelectFragment.loadAllMedia();
                    else
                        videoPhotoSelectFragment.loadBucket(directoryInfo.getId());
                    allTabText.setText(directoryInfo.getName());
                }
            }
        });
    }


    /**
     * Thumbnails are sized to the grid item dimensions and cached under "video_thumbnails", with
     * 0.1 as the memory cache fraction. ve_default shows while an image loads.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getContext(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.1f);
        this.imageFetcher = new GalleryImageFetcher(getContext(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        this.imageFetcher.setLoadingImage(R.drawable.ve_default);
        this.imageFetcher.addImageCache(getContext(), cacheParams);
    }

    /**
     * Reached only from a click on the tab that is already selected: an open list closes, and a
     * closed one opens for that tab.
     */
    private void onTabClicked() {
        if (directoryLayout.getVisibility() == View.VISIBLE) {
            toggleDirectoryList(false);
        } else {
            prepareDirectory(selectedTab);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_pad_album, container, false);
        return rootView;
    }


    /**
     * Releases the image cache, drops queued messages and empties the three lists. Nulling
     * messageHandler makes prepareDirectory return early, and a worker that reads the field after
     * this point skips its refresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        if (allDirectories != null) {
            allDirectories.clear();
        }
        if (videoDirectories != null) {
            videoDirectories.clear();
        }
        if (photoDirectories != null) {
            photoDirectories.clear();
        }
        AlbumThreadPoolUtils.getInstance().destroy();
    }

    /**
     * Order matters: the album thread pool first, then the image fetcher the adapter needs, then
     * the directory views that selectTab in initViews touches.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AlbumThreadPoolUtils.getInstance().init();
        initImageFetcher();
        initDirectoryView();
        initViews();
    }

    /**
     * Child fragments are created once and asked to load their media right away, before they are
     * attached. The combined tab is then selected as the starting pane.
     */
    private void initViews() {
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        videoTab = findView(R.id.rb_video);
        photoTab = findView(R.id.rb_photo);
        allTab = findView(R.id.rb_all);
        videoTabText = findView(R.id.tv_video);
        photoTabText = findView(R.id.tv_photo);
        allTabText = findView(R.id.tv_all);
        videoTabIcon = findView(R.id.iv_video);
        photoTabIcon = findView(R.id.iv_photo);
        allTabIcon = findView(R.id.iv_all);
        if (videoPhotoSelectFragment == null) {
            videoPhotoSelectFragment = new VideoPhotoSelectFragment();
            videoPhotoSelectFragment.loadAllMedia();
        }
        if (videoSelectFragment == null) {
            videoSelectFragment = new VideoSelectFragment();
            videoSelectFragment.loadAllVideos();
        }
        if (photoSelectFragment == null) {
            photoSelectFragment = new PhotoSelectFragment();
            photoSelectFragment.loadAllPhotos();
        }
        if (materialLibraryFragment == null)
            materialLibraryFragment = MaterialLibraryFragment.newInstance(uiConfig.getEffectUrl(), uiConfig.mResTypeUrl);
        selectTab(3);
        // A click on the current tab toggles the folder list. A click on another tab switches
        // panes, which also closes an open list.
        videoTab.setOnClickListener(view -> {
            if (selectedTab == 0)
                onTabClicked();
            else
                selectTab(0);
        });
        photoTab.setOnClickListener(view -> {
            if (selectedTab == 1)
                onTabClicked();
            else selectTab(1);
        });
        allTab.setOnClickListener(view -> {
            if (selectedTab == 3)
                onTabClicked();
            else selectTab(3);
        });

    }

    /**
     * Type 2 matches no tab branch in refreshTabsDown, so no tab is highlighted while the material
     * library shows. Each media child gets refreshAdapter before it is shown again.
     */
    private void selectTab(int type) {
        selectedTab = type;
        refreshTabsDown(selectedTab);
        if (directoryLayout.getVisibility() == View.VISIBLE) {
            toggleDirectoryList(false);
        }
        switch (type) {
            case 0:
                if (videoSelectFragment != null)
                    videoSelectFragment.refreshAdapter();
                switchFragment(videoSelectFragment);
                break;
            case 1:
                if (photoSelectFragment != null)
                    photoSelectFragment.refreshAdapter();
                switchFragment(photoSelectFragment);
                break;
            case 2:
                showMaterialLibrary();
                break;
            case 3:
                if (videoPhotoSelectFragment != null)
                    videoPhotoSelectFragment.refreshAdapter();
                switchFragment(videoPhotoSelectFragment);
                break;
        }
    }


    /**
     * 准备目录
     */
    private void prepareDirectory(int type) {

        // Returns once onDestroy has nulled the handler.
        if (this.messageHandler == null) return;
        // The list opens at once and fills when message 89 is handled. Removing a queued 89 first
        // means a refresh left from earlier does not run alongside the new one.
        toggleDirectoryList(true);
        this.messageHandler.removeMessages(89);
        this.selectedTab = type;
        // Only an empty list triggers a query. A filled list is reused as is and shown through an
        // immediate 89.
        if (type == 0 && this.videoDirectories.size() <= 0) {
            // 先加载视频目录
            loadDirectoriesAsync(type);
        } else if (type == 1 && this.photoDirectories.size() <= 0) {
            loadDirectoriesAsync(type);
        } else if (type == 3 && this.allDirectories.size() <= 0) {
            loadDirectoriesAsync(type);
        } else {
            this.messageHandler.sendEmptyMessage(89);
        }
    }

    /**
     * Used while the list is open. Every tab is reset to the down_n background, then the selected
     * one gets pad_select_up_p and its label is marked selected. Type 2 leaves all tabs
     * unselected.
     */
    public final void refreshTabsUp(int type) {
        allTabText.setSelected(false);
        videoTabText.setSelected(false);
        photoTabText.setSelected(false);
        allTabIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        videoTabIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        photoTabIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        if (type == 0) {
            videoTabText.setSelected(true);
            videoTabIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        } else if (type == 1) {
            photoTabText.setSelected(true);
            photoTabIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        } else if (type == 3) {
            allTabText.setSelected(true);
            allTabIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        }
    }

    /**
     * Same reset as refreshTabsUp, but the selected tab gets pad_select_down_p, which matches a
     * closed list.
     */
    public final void refreshTabsDown(int type) {
        allTabText.setSelected(false);
        videoTabText.setSelected(false);
        photoTabText.setSelected(false);
        allTabIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        videoTabIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        photoTabIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        if (type == 0) {
            videoTabText.setSelected(true);
            videoTabIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        } else if (type == 1) {
            photoTabText.setSelected(true);
            photoTabIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        } else if (type == 3) {
            allTabText.setSelected(true);
            allTabIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        }
    }


    /**
     * Registers a listener whose callback does nothing, then shows the library pane.
     */
    private void showMaterialLibrary() {
        materialLibraryFragment.setLibraryListener(type -> {
        });
        switchFragment(materialLibraryFragment);
    }

    /**
     * Each step is its own transaction committed with commitAllowingStateLoss, so a commit after
     * state saving does not throw. A null fragment returns before currentFragment changes. A
     * fragment not yet added is first removed, then added to R.id.fragmentMaterial and shown; one
     * already added is only shown. Passing the current fragment hides it and then shows it again.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment == null) return;
        FragmentManager fm = getFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fm.beginTransaction()
                    .add(R.id.fragmentMaterial, fragment)
                    .show(fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    /**
     * Opening switches the tab icons to the up form before the slide-in starts. Closing waits for
     * top_out to end before hiding the layout and restoring the icons. It reads selectedTab at
     * that moment, so a tab change made during the animation is reflected.
     */
    private void toggleDirectoryList(boolean show) {
        if (show) {
            refreshTabsUp(selectedTab);
            directoryLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
            directoryRecyclerView.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    directoryLayout.setVisibility(View.GONE);
                    refreshTabsDown(selectedTab);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            directoryRecyclerView.startAnimation(animation);
        }
    }

    /**
     * Runs on a worker thread. It queries every media item, then for each folder id in that result
     * queries again with the bucket set on the same param object. Valid items are counted, but
     * videos shorter than 1500 ms are skipped. Folders with no counted items are left out.
     */
    private void loadAllDirectories() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        ArrayList<DirectoryInfo> directories = this.allDirectories;
        if (directories == null)
            return;
        directories.clear();
        ImageManager.ImageListParam fullFilter = ImageManager.allMedia(true, true);
        IImageList allImages = ImageManager.makeImageList(activity.getContentResolver(), fullFilter);
        int allImagesCount = 0;
        IImage first = null;
        // Map keys are bucket ids and values are folder names; null keys are skipped.
        for (Map.Entry<String, String> entry : allImages.getBucketIds().entrySet()) {
            String bucket = entry.getKey();
            if (bucket == null) {
                continue;
            }
            fullFilter.mBucketId = bucket;
            IImageList images = ImageManager.makeImageList(activity.getContentResolver(), fullFilter);
            if (images != null) {
                IImage cover = null;
                int num = 0;
                final int n = images.getCount();
                for (int i = 0; i < n; ++i) {
                    IImage image = images.getImageAt(i);
                    if (image.isValid()) {
                        if (image instanceof IVideo) {
                            long duration = ((IVideo) image).getDuration();
                            if (duration < 1500L)
                                continue;
                        }
                        num++;
                        // first is the first counted item over all folders and becomes the
                        // aggregate cover. cover ends as the last counted item of its folder.
                        if (first == null)
                            first = image;
                        cover = image;
                    }
                }
                if (num > 0) {
                    allImagesCount += num;
                    this.allDirectories.add(new DirectoryInfo(bucket, entry.getValue(), String.valueOf(num), cover));
                }
                images.close();
            }
        }
        // The aggregate row, id "0" with the camera roll label, goes in at index 0 even when its
        // sum is 0, and then its cover is null. Example: folder A with two valid photos and a
        // one-second video, plus folder B with three photos, give A "2", B "3" and an aggregate of
        // "5".
        this.allDirectories.add(0, new DirectoryInfo("0", activity.getString(R.string.camera_roll), String.valueOf(allImagesCount), first));
        allImages.close();
    }

    private void loadDirectoriesAsync(final int type) {
        // Runs the media queries on a background thread. The result reaches the UI only through
        // message 89 on the main looper.
        // A tab already loading is not loaded again, so two loads never fill the same list.
        if (!loadingTypes.add(type))
            return;
        ThreadPoolUtils.executeEx(() -> {
            if (type == 0) {
                loadVideoDirectories();
            } else if (type == 1) {
                loadPhotoDirectories();
            } else if (type == 3) {
                loadAllDirectories();
            }
            // The type is removed before posting because the handler skips a tab still in
            // loadingTypes; posting first could drop the refresh. This also runs when the loader
            // returned early for a missing activity.
            loadingTypes.remove(type);
            // Read once into a local, since onDestroy may null the field on the main thread
            // between the check and the call.
            Handler handler = messageHandler;
            if (handler != null) {
                // Removing before sending leaves at most one pending refresh from this path.
                handler.removeMessages(89);
                handler.sendEmptyMessage(89);
            }
        });
    }

    /**
     * Runs on a worker thread like loadAllDirectories, but for photos only. There is no duration
     * check, a fresh param is built per folder, and the aggregate row uses the all-photos label.
     */
    private void loadPhotoDirectories() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        ArrayList<DirectoryInfo> directories = photoDirectories;
        if (directories == null) {
            return;
        }
        this.photoDirectories.clear();

        ImageManager.ImageListParam fullImageParams = ImageManager.allPhotos(true, true);
        IImageList allImages = ImageManager.makeImageList(activity.getContentResolver(), fullImageParams);
        int allImagesCount = 0;
        IImage image = null;
        for (Map.Entry<String, String> entry : allImages.getBucketIds().entrySet()) {
            String bucket = entry.getKey();
            if (bucket == null) {
                continue;
            }
            ImageManager.ImageListParam param = ImageManager.allPhotos(true);
            param.mBucketId = bucket;
            IImageList images = ImageManager.makeImageList(activity.getContentResolver(), param);
            if (images != null) {
                IImage cover = null;
                int num = 0;
                final int count = images.getCount();
                for (int i = 0; i < count; ++i) {
                    final IImage img = images.getImageAt(i);
                    if (img.isValid()) {
                        num++;
                        if (image == null)
                            image = img;
                        cover = img;
                    }
                }
                if (num > 0) {
                    allImagesCount += num;
                    this.photoDirectories.add(new DirectoryInfo(bucket, entry.getValue(), String.valueOf(num), cover));
                }
                images.close();
            }
        }
        // 这个是选择所有图片
        this.photoDirectories.add(0, new DirectoryInfo("0", activity.getString(R.string.allphoto), String.valueOf(allImagesCount), image));
        allImages.close();
    }


    /**
     * Runs on a worker thread. Every item is cast to IVideo and counted only if it is non-null,
     * valid, has an id above 0, is at least 1500 ms long and its data path exists as a file. The
     * aggregate row uses the all-videos label.
     */
    private void loadVideoDirectories() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        ArrayList<DirectoryInfo> directories = this.videoDirectories;
        if (directories == null)
            return;
        directories.clear();

        ImageManager.ImageListParam fullImageParams = ImageManager.allVideos(true, true);
        IImageList allImages = ImageManager.makeImageList(activity.getContentResolver(), fullImageParams);
        int allImagesCount = 0;
        IVideo image = null;
        for (Map.Entry<String, String> entry : allImages.getBucketIds().entrySet()) {
            String bucket = entry.getKey();
            if (bucket == null) {
                continue;
            }
            // Reuses the all-videos param, now limited to one bucket; the list of all videos was
            // already built from it before this loop.
            fullImageParams.mBucketId = bucket;
            IImageList images = ImageManager.makeImageList(activity.getContentResolver(), fullImageParams);
            if (images != null) {
                IVideo cover = null;
                int num = 0;
                final int count = images.getCount();
                for (int j = 0; j < count; ++j) {
                    final IVideo img = (IVideo) images.getImageAt(j);
                    if (img != null && img.isValid() &&
                            img.getId() > 0 &&
                            img.getDuration() >= 1500L &&
                            FileUtils.isExist(img.getDataPath())) {

                        num++;
                        if (image == null)
                            image = img;
                        cover = img;
                    }
                }
                if (num > 0) {
                    allImagesCount += num;
                    this.videoDirectories.add(new DirectoryInfo(bucket, entry.getValue(), String.valueOf(num), cover));
                }
                images.close();
            }
        }
        // 这个是选择所有视频
        this.videoDirectories.add(0, new DirectoryInfo("0", activity.getString(R.string.allvideo), String.valueOf(allImagesCount), image));
        allImages.close();
    }

}
