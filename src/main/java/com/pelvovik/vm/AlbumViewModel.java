/*
 * Loads album directory lists for three tabs: all media, videos only and photos only. selectTab
 * starts a load only for a tab whose list is still empty; otherwise it posts an empty string so
 * observers redraw from cached data. Each loader runs on a ThreadPoolUtils worker and walks the
 * buckets ImageManager reports, counting kept items per bucket. It then prepends a summary entry
 * with id "0" holding the total, sorts by count and swaps in the new list. Completion is signalled
 * by posting the new list's hashCode as text on loadResult, and setting cancelled cuts loads
 * short.
 */
package com.pelvovik.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.model.DirectoryInfo;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AlbumViewModel extends ViewModel {

    /**
     * Orders DirectoryInfo by its numeric size string, largest first, so sizes "3", "12" and "7"
     * sort to 12, 7, 3. A size that is not a valid integer makes parseInt throw and aborts the
     * sort.
     */
    public static final Comparator sizeComparator = (Comparator<DirectoryInfo>) (o1, o2) -> {
        int ret;
        int size1 = Integer.parseInt(o1.getSize());
        int size2 = Integer.parseInt(o2.getSize());
        if (size1 > size2) {
            ret = -1;
        } else if (size1 == size2) {
            ret = 0;
        }else {
            ret = 1;
        }
        return ret;
    };

    /**
     * Checked before a load starts and between buckets and items. Once true, a running load stops
     * early but still publishes what it gathered, and later loads return at once.
     */
    public boolean cancelled = false;
    /**
     * Tab index as used by loadTab and tabTitles: 0 all media, 1 videos, 2 photos.
     */
    public int selectedIndex = 0;

    public ArrayList<DirectoryInfo> allMediaDirs = new ArrayList<>();
    public ArrayList<DirectoryInfo> videoDirs = new ArrayList<>();
    public ArrayList<DirectoryInfo> photoDirs = new ArrayList<>();

    /**
     * Carries "" to mean "show cached data", or a hashCode string after a fresh load.
     */
    public MutableLiveData<String> loadResult = new MutableLiveData<>();

    public  MutableLiveData<String> getLoadResult(){
        return loadResult;
    }

    /**
     * Filled by loadTabTitles in the same 0, 1, 2 tab order.
     */
    public String[] tabTitles = new String[3];

    public ArrayList<DirectoryInfo> getAllMediaDirs() {
        return allMediaDirs;
    }

    public ArrayList<DirectoryInfo> getPhotoDirs() {
        return photoDirs;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList<DirectoryInfo> getVideoDirs() {
        return videoDirs;
    }

    public void loadTabTitles(Context context){
        tabTitles[0] = context.getString(R.string.camera_roll);
        tabTitles[1] = context.getString(R.string.allvideo);
        tabTitles[2] = context.getString(R.string.allphoto);
    }

    /**
     * Picking the current tab again never reloads. A new index is stored first, and the load runs
     * only if that tab's list is empty, so a tab that loaded nothing is queried again on every
     * later switch.
     */
    public void selectTab(Context context,int index){

        if(index == selectedIndex){//两次点击的tab是相同的
            //发送一个没有数据的liveData
            getLoadResult().postValue("");
            return;
        }

        selectedIndex = index;

        if(index == 0 && getAllMediaDirs().size() <= 0){
            loadTab(context,index);
        }else if(index == 1 && getVideoDirs().size() <= 0){
            loadTab(context,index);
        }else if(index == 2 && getPhotoDirs().size() <= 0){
            loadTab(context,index);
        }else{
            // 通过LiveData#postValue()重新分发
            getLoadResult().postValue("");
        }

    }

    public final void loadAllMedia(Context context){

        if(null == allMediaDirs ||  cancelled){
            return;
        }

        // The captured context is used on the worker thread for the content resolver and for the
        // summary title.
        ThreadPoolUtils.executeEx(()->{

            // The list is built on the worker thread and published through getAllMediaDirs only
            // once complete.
            ArrayList<DirectoryInfo> dirs = new ArrayList<>();
            ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
            IImageList list = ImageManager.makeImageList(context.getContentResolver(), param);
            Map<String, String> map = list.getBucketIds();
            int totalNum = 0;
            IImage cover = null;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (cancelled) {
                    break;
                }
                String key = entry.getKey();
                int count = 0;
                if (key == null) {
                    continue;
                }
                IImage image = null;
                // The same param is reused for every bucket by overwriting mBucketId.
                param.mBucketId = key;
                IImageList imageList = ImageManager.makeImageList(context.getContentResolver(), param);

                if (null == imageList) continue;

                int mediaCount = imageList.getCount();
                for (int index = 0; index < mediaCount && !cancelled; index++) {
                    IImage item = imageList.getImageAt(index);
                    if (!item.isValid()) {
                        continue;
                    }
                    if (item instanceof IVideo) {
                        // Videos with a getDuration below 10 are left out of counts and covers;
                        // other items only need to be valid.
                        if (((IVideo) item).getDuration() < 10) {
                            continue;
                        }
                    }
                    count++;
                    // cover is the first kept item of the whole scan and goes on the summary
                    // entry; image ends as the last kept item of this bucket and becomes its
                    // thumbnail.
                    if (cover == null) {
                        cover = item;
                    }
                    image = item;
                }

                // Buckets with no kept items are dropped, but their list is still closed.
                if (count > 0) {
                    totalNum += count;
                    dirs.add(new DirectoryInfo(key, entry.getValue(), String.valueOf(count), image));
                }
                imageList.close();
            }

            // The summary size is the sum of all bucket counts, so it is never below any single
            // bucket. Because Collections.sort is stable, it stays first even on a tie. Example:
            // buckets of 5 and 3 give a summary of 8, ordered 8, 5, 3.
            dirs.add(0, new DirectoryInfo("0" ,context.getString(R.string.camera_roll), String.valueOf(totalNum), cover));
            list.close();
            Collections.sort(dirs,sizeComparator);
            allMediaDirs = dirs;
            // 发送数据的hashCode，通知刷新
            loadResult.postValue( allMediaDirs.hashCode()+"");
        });

    }

    /**
     * Any index other than 0, 1 or 2 loads and posts nothing.
     */
    public  void loadTab(Context context,int tabIndex){
        if(tabIndex == 0){

            loadAllMedia(context);
        }else if(tabIndex == 1){
            loadAllVideos(context);
        }else if(tabIndex == 2){
            loadAllPhotos(context);
        }
    }

    /**
     * Same flow as loadAllMedia over photo buckets. Every item that reports valid is kept, with no
     * duration check, and the allphoto title goes on the summary.
     */
    public final void loadAllPhotos(Context context) {

        if(null == photoDirs || cancelled){
            return;
        }

        ThreadPoolUtils.executeEx(()->{
            ArrayList<DirectoryInfo> dirs = new ArrayList<>();
            ImageManager.ImageListParam param = ImageManager.allPhotos(true, true);

            int totalNum = 0;
            IImage cover = null;

            IImageList list = ImageManager.makeImageList(context.getContentResolver(), param);
            Map<String, String> map = list.getBucketIds();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (cancelled) {
                    break;
                }
                String key = entry.getKey();
                if (key == null) {
                    continue;
                }
                int count = 0;
                IImage image = null;
                // Per-bucket queries use a fresh allPhotos(true) param instead of reusing the
                // outer one as the other loaders do.
                param = ImageManager.allPhotos(true);
                param.mBucketId = key;
                IImageList imageList = ImageManager.makeImageList(context.getContentResolver(), param);
                if (imageList == null) {
                    continue;
                }

                int mediaCount = imageList.getCount();
                for (int index = 0; index < mediaCount && !cancelled; index++) {
                    IImage item = imageList.getImageAt(index);
                    if(item.isValid()){
                        count++;
                        if (cover == null) {
                            cover = item;
                        }
                        image = item;
                    }
                }
                if (count > 0) {
                    totalNum += count;
                    dirs.add(new DirectoryInfo(key, entry.getValue(), String.valueOf(count), image));
                }
                imageList.close();
            }

            dirs.add(0, new DirectoryInfo("0" , context.getString(R.string.allphoto), String.valueOf(totalNum), cover));
            list.close();
            Collections.sort(dirs,sizeComparator);
            photoDirs = dirs;
            loadResult.postValue( photoDirs.hashCode()+"");
        });
    }

    /**
     * Same flow for videos. Items are cast to IVideo, and one is kept only when it is non-null and
     * valid, has a positive id, a duration of at least 10, and a data path that FileUtils.isExist
     * accepts.
     */
    public final void loadAllVideos(Context context){

        if(null == videoDirs || cancelled){
            return;
        }

        ThreadPoolUtils.executeEx(()->{
            ArrayList<DirectoryInfo> dirs = new ArrayList<>();
            ImageManager.ImageListParam param = ImageManager.allVideos(true, true);
            IImageList list = ImageManager.makeImageList(context.getContentResolver(), param);
            Map<String, String> map = list.getBucketIds();

            int totalNum = 0;
            IVideo cover = null;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (cancelled) {
                    break;
                }
                String key = entry.getKey();
                int count = 0;
                if (key == null) {
                    continue;
                }
                IVideo image = null;
                param.mBucketId = key;
                IImageList imageList = ImageManager.makeImageList(context.getContentResolver(), param);
                if (imageList == null) {
                    continue;
                }
                int mediaCount = imageList.getCount();
                for (int index = 0; index < mediaCount && !cancelled; index++) {
                    IVideo item = (IVideo) imageList.getImageAt(index);
                    if(item !=null && item.isValid()
                            && item.getId() > 0
                            && item.getDuration() >= 10
                            && FileUtils.isExist(item.getDataPath())){
                        count++;
                        if (cover == null) {
                            cover = item;
                        }
                        image = item;
                    }
                }
                if (count > 0) {
                    totalNum += count;
                    dirs.add(new DirectoryInfo(key, entry.getValue(), String.valueOf(count), image));
                }
                imageList.close();
            }
            dirs.add(0, new DirectoryInfo("0", context.getString(R.string.allvideo), String.valueOf(totalNum), cover));
            list.close();
            Collections.sort(dirs,sizeComparator);
            videoDirs = dirs;
            loadResult.postValue( videoDirs.hashCode()+"");
        });
    }

    /**
     * Stores the index without loading or posting anything, unlike selectTab.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
