/*
 * Holds the list for the subtitle jump-effect picker. loadData reads beans the user added locally
 * from private SharedPreferences, then fetches remote effects on a pool thread. It builds items as
 * two fixed entries (none, then add), the local beans, then the remote ones, and posts the list
 * after interleave. addLocalBean and removeItem edit both items and localBeans, save the local
 * beans and post again, so loadData must have run first to set sp and the fixed entries.
 */
package com.pelvovik.fragment.subtitle.vm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ImageBean;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.ParcelableUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EffectJumpFragmentViewModel extends ViewModel {

    public MutableLiveData<ArrayList<ImageBean>> listLiveData = new MutableLiveData<>();

    /**
     * Index 0 is the "none" entry and index 1 the "add" entry, and local beans start at index 2.
     */
    public ArrayList<ImageBean> items = new ArrayList<ImageBean>();

    public MutableLiveData<AnimInfo> animLiveData = new MutableLiveData<>();


    public SharedPreferences sp;

    public List<ImageBean> localBeans = new ArrayList<>();


    public EffectJumpFragmentViewModel() {

    }

    public MutableLiveData<ArrayList<ImageBean>> getListLiveData() {
        return listLiveData;
    }

    public MutableLiveData<AnimInfo> getAnimLiveData() {
        return animLiveData;
    }


    /**
     * Returns the first position whose resource id equals resourceId, or -1 if none does;
     * resourceId must not be null.
     */
    public int indexOfResource(ArrayList<ImageBean> data, String resourceId) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            ImageBean item = data.get(i);
            if (resourceId.equals(item.getResourceId())) {
                return i;
            }
        }
        return -1;
    }


    public void loadData(Context context) {
        sp = context.getSharedPreferences("local_caption_effect", Context.MODE_PRIVATE);
        Set<String> localSet = sp.getStringSet("local", new HashSet<>());
        localBeans.clear();
        if (localSet != null && !localSet.isEmpty()) {
            for (String bean : localSet) {
                // Each stored string is an ImageBean marshalled by saveLocalBeans, and any string
                // that unmarshalls to null is dropped.
                ImageBean imageBean = (ImageBean) ParcelableUtils.unmarshall(bean, ImageBean.CREATOR);
                if (imageBean != null) {
                    localBeans.add(imageBean);
                }
            }
        }

        ThreadPoolUtils.executeEx(() -> {

            String json = ModeDataUtils.getModeData(SdkEntry.getSdkService().getUIConfig().mEffectUrl, "effect_subtitle_jump");
            if (!TextUtils.isEmpty(json)) {
                List data = SortModel.onParseBackgroundDataJson(json);
                if (!data.isEmpty()) {
                    items.clear();
                    items.add(new ImageBean("res://drawable-xxxhdpi/" + R.drawable.vemultitrack_caption_effect_jump_none, R.drawable.vemultitrack_caption_effect_jump_none));
                    items.add(new ImageBean("res://drawable-xxxhdpi/" + R.drawable.vemultitrack_caption_effect_jump_add, R.drawable.vemultitrack_caption_effect_jump_add));
                    if (!localBeans.isEmpty()) {
                        //添加在最后
                        int size = localBeans.size();
                        // Going in reverse puts the last entry of localBeans at index 2, the same
                        // slot where addLocalBean inserts a new bean.
                        for (int i = size - 1; i >= 0; i--) {
                            items.add(localBeans.get(i));
                        }
                    }
                    items.addAll(data);
                    listLiveData.postValue(interleave(items));
                    return;
                }

            }
            // Empty json, or json that parses to an empty list, posts null instead of a list.
            listLiveData.postValue(null);

        });
    }

    public void addLocalBean(ImageBean imageBean) {
        if (imageBean != null) {
            // Index 2 is just after the two fixed entries. Even when imageBean is null, the beans
            // are still saved and the list is posted again.
            items.add(2, imageBean);
            localBeans.add(imageBean);
        }
        saveLocalBeans();
        listLiveData.postValue(interleave(items));
    }

    public void removeItem(ImageBean imageBean) {
        items.remove(imageBean);
        localBeans.remove(imageBean);
        saveLocalBeans();
        listLiveData.postValue(interleave(items));
    }


    /**
     * Splits items into a first half of ceil(size/2) and a second half, then alternates between
     * them: a,b,c,d,e becomes a,d,b,e,c. With an odd size the result ends on the last item of the
     * first half, and empty input gives an empty list.
     */
    public final ArrayList<ImageBean> interleave(ArrayList<ImageBean> items) {
        ArrayList<ImageBean> temp = new ArrayList<>();
        int size = items.size();
        int len = (int) Math.ceil(size / 2f);
        ImageBean[] left = new ImageBean[len];
        for (int i = 0; i < len; i++) {
            left[i] = items.get(i);
        }
        int len2 = size - len;
        ImageBean[] right = new ImageBean[len2];
        for (int i = 0; i < len2; i++) {
            right[i] = items.get(i + len);
        }

        for (int i = 0; i < len; i++) {
            temp.add(left[i]);
            if (i < len2) {
                temp.add(right[i]);
            }
        }
        return temp;
    }

    public void setAnimInfo(AnimInfo animInfo) {
        animLiveData.postValue(animInfo);
    }

    /**
     * Returns the path of a cached thumbnail of the media. It returns mediaPath unchanged if the
     * media is rejected, no bitmap is produced or saving fails.
     */
    public String cacheBitmapPath(String mediaPath) {
        String thumbPath = mediaPath;
        try {
            MediaObject object = new MediaObject(mediaPath);
            Bitmap bitmap = MiscUtils.getBitmapByMedia(object, 320);
            if (bitmap != null && !bitmap.isRecycled()) {
                // The png-extension check goes to both the cache path builder and the saver; the
                // cache name comes from the bitmap's hash code.
                boolean part = object.getMediaPath().toLowerCase().endsWith("png");
                String bitmapPath = PathUtils.createCacheMediaPath(bitmap.hashCode(), part);
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, part, 100, bitmapPath);
                    thumbPath = bitmapPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bitmap is recycled after the save attempt, whether or not the save
                // succeeded.
                bitmap.recycle();
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return thumbPath;

    }

    public final void saveLocalBeans() {
        // Rewrites the whole "local" set from localBeans each time, so a removed bean also
        // disappears from storage.
        SharedPreferences.Editor editor = sp.edit();
        Set<String> localSet = new HashSet<>();
        if (!localBeans.isEmpty()) {
            for (ImageBean imageBean : localBeans) {
                localSet.add(ParcelableUtils.marshall(imageBean));
            }
        }
        editor.putStringSet("local", localSet);
        editor.apply();
    }
}
