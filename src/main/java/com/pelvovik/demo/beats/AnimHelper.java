/*
 * Loads animation groups and their animation lists through SortModel, then hands the caller a
 * batch of randomly chosen animations of one type. The constructor requests the groups, keeps only
 * the in, out and repeat groups, and asks for each group's list, which onDataLoaded stores in
 * animsByType. pickRandomAnims sets the expected batch size and picks that many animations. Each
 * pick either adds a local animation at once, or downloads and unzips it first, or adds a "none"
 * placeholder. addResult gathers the results and calls the listener once the batch size is
 * reached.
 */
package com.pelvovik.demo.beats;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.listener.OnAnimListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnimHelper {

    public final Context context;
    public final OnAnimListener listener;
    /**
     * Downloads in progress, keyed by the id given to DownLoadUtils; containsValue lets
     * downloadAnim refuse a second download of the same animation.
     */
    public final HashMap<Long, AnimInfo> pendingDownloads = new HashMap<>();
    public final ArrayList<ISortApi> sortApis = new ArrayList<>();
    public final HashMap<String, List<AnimInfo>> animsByType = new HashMap<>();
    public final SortModel sortModel;
    /**
     * Size of the current batch; a nonzero value means a batch is still open.
     */
    public int requestCount = 0;
    /**
     * Passed to the listener by reference, so the next batch's clear() also empties the list the
     * listener received.
     */
    public final ArrayList<AnimInfo> selectedAnims = new ArrayList<>();

    public AnimHelper(Context context) {
        this.context = context;
        // Throws ClassCastException unless the context implements OnAnimListener.
        listener = (OnAnimListener) context;
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModel(context, uiConfiguration.mResTypeUrl, uiConfiguration.transitionUrl,
                "animate2", new SortModel.SortAndDataCallBack<AnimInfo>() {
            @Override
            public void onSortLoaded(ArrayList<ISortApi> sort) {
                sortApis.clear();
                // Keep only the in / out / repeat groups and tag them with their animation type
                for (ISortApi it : sort) {
                    if (context.getString(R.string.edit_menu_in).equals(it.getName())) {
                        it.setName(context.getString(R.string.edit_menu_anim_in));
                        // Types 1, 2 and 3 are stored as strings and parsed back with
                        // Integer.parseInt in pickRandomAnims.
                        it.setType(String.valueOf(1));
                    } else if (context.getString(R.string.edit_menu_out).equals(it.getName())) {
                        it.setName(context.getString(R.string.edit_menu_anim_out));
                        it.setType(String.valueOf(2));
                    } else if (context.getString(R.string.edit_menu_group).equals(it.getName())) {
                        it.setName(context.getString(R.string.edit_menu_anim_repeat));
                        it.setType(String.valueOf(3));
                    } else
                        continue;

                    sortApis.add(it);
                }

                for (ISortApi it : sortApis)
                    sortModel.getNewAnim(it.getId(), Integer.parseInt(it.getType()));
            }

            @Override
            public void onDataLoaded(List<AnimInfo> dataResult, String modelId) {
                // A later result with the same modelId replaces the earlier list.
                animsByType.put(modelId, dataResult);
            }

            @Override
            public void onFailed(String msgInfo) {

            }
        });

        sortModel.getApiSort();
    }


    public final void addNoneAnim() {
        // The placeholder counts toward the batch just like a real result, so failed picks still
        // let the batch complete.
        addResult(new AnimInfo(context.getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
    }

    public final void addResult(AnimInfo anim) {
        selectedAnims.add(anim);
        // Report once all requested animations have been collected
        if (selectedAnims.size() >= requestCount) {
            listener.onAnimSelected(selectedAnims);
            requestCount = 0;
        }
    }

    public final void unzipAnim(AnimInfo anim, String zipPath) {
        try {
            // On IOException the animation stays not downloaded and a placeholder fills its slot.
            FileUtils.unzip(zipPath, anim.getLocalFilePath());
            FileUtils.deleteAll(zipPath);
        } catch (IOException ex) {
            addNoneAnim();
            return;
        }

        // Set only after a successful unzip, so later picks use the local files directly.
        anim.setDownloaded(true);
        addResult(anim);
    }

    /**
     * 动画下载
     */
    public final void downloadAnim(AnimInfo anim) {
        if (pendingDownloads.containsValue(anim)) {
            addNoneAnim();
            return;
        }

        // The hashCode, widened to long, is both the download id and the map key that the
        // callbacks use to find the animation.
        long id = anim.hashCode();
        pendingDownloads.put(id, anim);
        String zipPath = PathUtils.getZipPath(MD5.getMD5(anim.getName()));
        new DownLoadUtils(context, id, anim.getInternetFile(),
                zipPath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int percent) {
            }

            @Override
            public void onFailed(long id, int errorCode) {
                // The entry is removed and a placeholder is added so the batch can still reach its
                // count.
                pendingDownloads.remove(id);
                addNoneAnim();
            }

            @Override
            public void Canceled(long id) {
                pendingDownloads.remove(id);
                addNoneAnim();
            }

            @Override
            public void Finished(long id, String filePath) {
                // Finished looks the animation up by id rather than using the captured one; a
                // missing entry yields a placeholder.
                AnimInfo anim = pendingDownloads.remove(id);
                if (anim == null) {
                    addNoneAnim();
                    return;
                }
                unzipAnim(anim, filePath);
            }
        });
    }

    public void pickRandomAnims(int count, int animType) {
        // Ignores new requests while a batch is open.
        if (requestCount > 0)
            return;

        List<AnimInfo> allAnims = null;
        for (ISortApi it : sortApis) {
            if (Integer.parseInt(it.getType()) == animType) {
                // The list is read under the group's type string, so onDataLoaded must have stored
                // it under that key.
                allAnims = animsByType.get(it.getType());
                break;
            }
        }

        if (allAnims == null) {
            // With no list found, the dialog is dismissed, the listener is not called and
            // requestCount stays 0.
            SysAlertDialog.dismissDialog();
            return;
        }

        // Must be set before picking, because a synchronous addResult with requestCount 0 would
        // report after the first result.
        requestCount = count;
        selectedAnims.clear();
        // A count of 0 or less makes no picks, so the listener is never called.
        for (int i = 0; i < count; i++)
            pickRandomAnim(allAnims);
    }

    public final void pickRandomAnim(List<AnimInfo> allAnims) {
        AnimInfo anim = null;
        if (!allAnims.isEmpty())
            anim = allAnims.get((int) (Math.random() * allAnims.size()));

        if (anim == null) {
            addNoneAnim();
        } else {
            if (anim.isDownloaded()) {
                addResult(anim);
            } else if (CoreUtils.checkNetworkInfo(context) != 0) {
                downloadAnim(anim);
            } else {
                addNoneAnim();
            }
        }
    }
}
