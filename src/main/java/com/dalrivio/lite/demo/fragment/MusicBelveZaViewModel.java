/*
 * Loads the category list and each category's templates on a background pool and posts them to
 * LiveData that the picker fragment observes. Template groups are cached in groupCache by group
 * id, so a repeated loadGroup posts the cached group without a request. A template whose zip
 * already exists at the path derived from its URL is parsed from disk; any other becomes a
 * placeholder holding only URL, name, cover and group id. With isAddNone, loadTemplateList puts a
 * none entry with id "0" first and caches a matching group under "0".
 */
package com.dalrivio.lite.demo.fragment;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.ISortApi;
import com.dalrivio.publik.model.particle.AETemplateInfo;
import com.dalrivio.publik.mvp.model.SortModel;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.publik.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBelveZaViewModel extends ViewModel {

    // LiveData for the sort list
    public MutableLiveData<List<ISortApi>> templateListLive = new MutableLiveData<>();
    /**
     * Written from pool threads and read by callers on other threads; this class touches it only
     * while holding the map's own lock.
     */
    public HashMap<String, IGroup> groupCache = new HashMap<>();
    public MutableLiveData<IGroup> groupLive = new MutableLiveData<>();

    @Nullable
    public String getTemplateFilePath(String url1) {
        // Hashing the URL with MD5 gives each template URL one fixed zip path, which loadGroup
        // checks for an earlier download and the fragment's download writes to.
        return PathUtils.getAEPath() + "/" + MD5.getMD5(url1) + ".zip";
    }

    /**
     * Getter for the group LiveData.
     */
    public MutableLiveData<IGroup> getGroupLiveData() {
        return groupLive;
    }

    /**
     * Getter for the sort list LiveData.
     */
    public MutableLiveData<List<ISortApi>> getTemplateListLiveData() {
        return templateListLive;
    }

    public HashMap<String, IGroup> getGroupCache() {
        return groupCache;
    }

    /**
     * Load ae template data by groupId asynchronously and store it in LiveData.
     */
    public void loadGroup(String groupId) {
        // Both lookups happen under one lock, so a group stored by another thread cannot appear
        // between them.
        IGroup iGroup;
        boolean cached;
        synchronized (groupCache) {
            iGroup = groupCache.get(groupId);
            cached = groupCache.containsKey(groupId);
        }
        if (cached) {
            // postValue delivers on the main thread later, so observers never see the result
            // during this call.
            groupLive.postValue(iGroup);
            return;
        }
        ThreadPoolUtils.executeEx(() -> {
            String result = ModeDataUtils.requestCategoryData(BaseSdkEntry.getSdkService().getUIConfig().mAEUrl, "mvae2", groupId);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code", -1);
                    // Only code 0 with a data array produces a group; any other reply, an empty
                    // result or a JSONException posts nothing, so observers are not notified.
                    if (code == 0) {
                        JSONArray array = json.optJSONArray("data");
                        if (array != null) {
                            int length = array.length();
                            List<AETemplateInfo> groupListIAe = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                if (object != null) {
                                    // getString throws when file, name or cover is missing, which
                                    // abandons the whole group.
                                    String url = object.getString("file");
                                    String name = object.getString("name");
                                    String coverUrl = object.getString("cover");
                                    File filePath = new File(getTemplateFilePath(url));
                                    if (filePath.exists()) {
                                        try {
                                            AETemplateInfo aeTemplateInfo = AETemplateUtils.parseAE(filePath.getAbsolutePath());
                                            aeTemplateInfo.setUrl(url);
                                            aeTemplateInfo.setName(name);
                                            aeTemplateInfo.setCoverUrl(coverUrl);
                                            aeTemplateInfo.setGroupId(groupId);
                                            // Flags follow the JSON index: with three entries,
                                            // entry 0 is marked start and entry 2 end, and a
                                            // single entry is both.
                                            if (i == 0) {
                                                aeTemplateInfo.setStartItem(true);
                                            }
                                            if (i == length - 1) {
                                                aeTemplateInfo.setEndItem(true);
                                            }
                                            groupListIAe.add(aeTemplateInfo);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        AETemplateInfo aeTemplateInfo = new AETemplateInfo();
                                        aeTemplateInfo.setUrl(url);
                                        aeTemplateInfo.setName(name);
                                        aeTemplateInfo.setCoverUrl(coverUrl);
                                        aeTemplateInfo.setGroupId(groupId);
                                        if (i == 0) {
                                            aeTemplateInfo.setStartItem(true);
                                        }
                                        if (i == length - 1) {
                                            aeTemplateInfo.setEndItem(true);
                                        }
                                        groupListIAe.add(aeTemplateInfo);
                                    }
                                }
                            }
                            IGroup group = new IGroup(groupListIAe);
                            // Cached before posting, so the observer's later findGroup calls can
                            // find this group.
                            synchronized (groupCache) {
                                groupCache.put(groupId, group);
                            }
                            groupLive.postValue(group);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Load ISortApi data asynchronously and store it in LiveData.
     */
    public void loadTemplateList(AETemplateInfo templateInfo, boolean isAddNone) {
        // Builds the list off the main thread and then posts it; templateInfo, when not null,
        // becomes the only item of the none group.
        ThreadPoolUtils.executeEx(() -> {
            String result = ModeDataUtils.requestTypeData(BaseSdkEntry.getSdkService().getUIConfig().mResTypeUrl, "mvae2");
            if (!TextUtils.isEmpty(result)) {
                List<ISortApi> list = new ArrayList<>();
                List<AETemplateInfo> iAeList = new ArrayList<>();
                if (templateInfo != null) {
                    iAeList.add(templateInfo);
                }
                if (isAddNone) {
                    // The none entry carries drawable resource ids as decimal strings in place of
                    // image URLs.
                    list.add(0, new ISortApi(
                            "0",
                            Integer.toString(R.drawable.vepub_ve_edit_none_p),
                            Integer.toString(R.drawable.vepub_ve_edit_none_n)));
                    synchronized (groupCache) {
                        // Replaces any earlier group "0", so each call resets the none group to
                        // templateInfo or to an empty list.
                        groupCache.put("0", new IGroup(iAeList));
                    }
                }
                ArrayList<ISortApi> sortApis = SortModel.parseSortApis(result, "mvae2");
                if (!sortApis.isEmpty()) {
                    list.addAll(sortApis);
                }

                templateListLive.postValue(list);
            } else {
                // An empty response posts null, which the fragment's observer ignores.
                templateListLive.postValue(null);
            }

        });
    }

}
