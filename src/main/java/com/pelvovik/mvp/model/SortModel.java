/*
 * Loads category lists and per-category resource lists from a data service, merges some of them
 * with locally stored records, and reports them through a callback. Each public loader checks the
 * callback, context and network, then queues a ThreadPoolUtils runnable. Its onBackground fetches
 * a JSON string through ModeDataUtils and parses it, and its onEnd reports the built list or the
 * last error message. Responses share one envelope: an integer code that must be 0, an optional
 * msg, and a data array or paged object. The notify helpers route results by callback
 * sub-interface, and recycle silences them; static helpers parse the same envelope without any
 * callback.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.pelvovik.R;
import com.pelvovik.database.EffectData;
import com.pelvovik.database.FilterData;
import com.pelvovik.database.StickerData;
import com.pelvovik.database.SubData;
import com.pelvovik.database.TransitionData;
import com.pelvovik.demo.live.MediaInfo;
import com.pelvovik.fragment.subtitle.tts.ItemText;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.ItemEffectRepeat;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.bean.SortResult;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.pelvovik.model.equalizer.EqualizerResponse;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.net.StickerUtils;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.UniformParam;
import com.dalrivio.camera.model.IApiInfo;
import com.dalrivio.camera.model.WebFilterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one callback and two base addresses for its whole lifetime. Nothing in this class orders
 * or cancels loader calls, so each call's result comes back on its own through the same callback.
 */
public class SortModel {

    private static final String TAG = "SortModel";
    private final Context mContext;
    /**
     * Set once by recycle and never cleared. The notify methods and several parse loops check it,
     * so after recycle no callback is delivered and those loops stop early.
     */
    private boolean isRecycled = false;
    /**
     * May be null, in which case abortIfNoNetwork rejects every load. The sub-interfaces this
     * object implements at runtime decide which notify path delivers results.
     */
    private final CallBack mCallBack;
    /**
     * Not final because getTemplateSort replaces it. getApiSort, getCategory, getFlower and
     * getSubtitleTemplatePag read the current value inside their runnables, so a later replacement
     * can still affect a call that is already queued.
     */
    private String mType;
    /**
     * Base address used only by the sort (type list) requests in getApiSort.
     */
    private final String mTypeUrl;
    /**
     * Base address passed to every other ModeDataUtils request in this class.
     */
    private final String mDataUrl;


    /**
     * Keys of the service's JSON. Every response is an object with code (0 means success), msg for
     * an error text and data. The entries inside data carry the item keys declared below.
     */
    private static final String sName = "name";
    private static final String sVersion = "version";
    private static final String sId = "id";
    private static final String sData = "data";

    private static final String sNameEn = "name_en";
    private static final String sType = "type";
    private static final String sIcon = "icon";
    private static final String sIconChecked = "icon_checked";
    private static final String sIconUnchecked = "icon_unchecked";
    private static final String sUpdateTime = "updatetime";
    private static final String sExtra = "extra";
    private static final String sExtraBg = "bg";

    private static final String sCover = "cover";
    private static final String sFile = "file";
    private static final String sDuration = "duration";
    private static final String sCover2 = "cover2";

    /**
     * Paging keys. When data is an object rather than an array, it holds current_page, last_page
     * and its own nested data array.
     */
    private static final String sCurrentPage = "current_page";
    private static final String sLastPage = "last_page";
    private static final String sWidth = "width";
    private static final String sHeight = "height";
    private static final String sTextNeed = "text_need";
    private static final String sPictureNeed = "picture_need";
    private static final String sVideoNeed = "video_need";
    private static final String sVideo = "video";
    private static final String sCode = "code";
    private static final String sMsg = "msg";

    /**
     * Comma-separated names passed by getWordAnim as the exclusion argument of
     * getCategoryDataExcluding.
     */
    private final String DISABLE_ANIM_SUB = "手写1,手写2,手写3,手写4,手写5,手写6,手写7";
    /**
     * The exclusion list passed by getNewAnim and getStickerAnim to getCategoryDataExcluding.
     */
    private final String DISABLE_ANIM = "手绘1,手绘2,手绘3,手绘4,手绘5,手绘6,手绘7";

    /**
     * Stores references only; nothing is fetched until a loader is called. The type argument seeds
     * mType for the requests that read it.
     */
    public SortModel(Context context, String typeUrl, String dataUrl, String type, CallBack callBack) {
        this.mContext = context;
        this.mTypeUrl = typeUrl;
        this.mDataUrl = dataUrl;
        this.mType = type;
        this.mCallBack = callBack;
    }

    /**
     * Returns true when a load must not start. A missing callback or context aborts silently,
     * because there is nobody to notify or no context to read resources from. A network state of 0
     * from CoreUtils first reports the please_check_network string through notifyFailed. Every
     * loader calls this before queuing work, so a false result means a callback and a context
     * exist.
     */
    public final boolean abortIfNoNetwork() {
        if (mCallBack == null || mContext == null) {
            return true;
        } else if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            notifyFailed(mContext.getString(R.string.please_check_network));
            return true;
        }
        return false;
    }

    /**
     * Drops the message after recycle. The text may be null, for example after an empty fetch in
     * getFlower or a non-zero code in getAnchorList, so callbacks must accept a null message.
     */
    public final void notifyFailed(String text) {
        if (mCallBack != null && !isRecycled)
            mCallBack.onFailed(text);
    }

    /**
     * Checks SortAndDataCallBack before DataCallBack, so an object implementing both gets only the
     * first call. SortCallBack, PageCallBack and SortPageCallBack objects receive nothing here,
     * and no error is raised for them.
     */
    public final void notifyDataLoaded(List data, String category) {
        if (mCallBack == null || isRecycled) return;
        if (mCallBack instanceof SortAndDataCallBack) {
            ((SortAndDataCallBack) mCallBack).onDataLoaded(data, category);
        } else if (mCallBack instanceof DataCallBack) {
            ((DataCallBack) mCallBack).onDataLoaded(data, category);
        }
    }

    /**
     * Tried in the order SortCallBack, SortAndDataCallBack, SortPageCallBack. The first match
     * wins, and any other callback type is ignored without notice.
     */
    public final void notifySortLoaded(ArrayList sortList) {
        if (mCallBack == null || isRecycled) return;
        if (mCallBack instanceof SortCallBack) {
            ((SortCallBack) mCallBack).onSortLoaded(sortList);
        } else if (mCallBack instanceof SortAndDataCallBack) {
            ((SortAndDataCallBack) mCallBack).onSortLoaded(sortList);
        } else if (mCallBack instanceof SortPageCallBack) {
            ((SortPageCallBack) mCallBack).onSortLoaded(sortList);
        }
    }

    /**
     * Cannot be undone, so the model cannot be reused afterwards. Work that is already queued
     * still runs, but the notify checks drop its results.
     */
    public void recycle() {
        isRecycled = true;
    }

    //region  -- 排序相关 --

    public void getApiSort() {
        // A version of -1 is not positive, so the unversioned getTypeData path is taken; bLocal
        // defaults to true through the overload chain.
        getApiSort(-1);
    }

    /**
     * The same unversioned fetch, with the caller choosing the bLocal flag handed to
     * ModeDataUtils.
     */
    public void getApiSort(boolean bLocal) {
        getApiSort(-1, bLocal);
    }

    public void getApiSort(final int version) {
        // Defaults bLocal to true.
        getApiSort(version, true);
    }

    public void getTemplateSort(String type) {
        // Replaces mType for this load and for all later loads on this model, then fetches the
        // unversioned sort list of that type.
        this.mType = type;
        getApiSort();
    }

    /**
     * Fetches the type list from mTypeUrl. A version above 0 selects getTypeDataByVersion; 0 or
     * any negative value selects plain getTypeData. Results go to notifySortLoaded. An empty list,
     * whatever the cause (empty fetch, non-zero code, empty data or parse error), reports the last
     * message instead.
     */
    public void getApiSort(final int version, final boolean bLocal) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled by parseResponse and read by onEnd. message holds the last failure text and
            // stays null when the data array is simply empty.
            final ArrayList<ISortApi> sortApis = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String sortData;
                if (version > 0) {
                    sortData = ModeDataUtils.getTypeDataByVersion(mTypeUrl, mType, version, bLocal);
                } else {
                    sortData = ModeDataUtils.getTypeData(mTypeUrl, mType, bLocal);
                }
                if (!TextUtils.isEmpty(sortData)) {
                    parseResponse(sortData);
                } else {
                    // An empty or null string from ModeDataUtils is treated as a transport
                    // failure.
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject sortResult = new JSONObject(data);
                    // getInt throws when code is missing or not numeric, and the catch turns that
                    // into the exception's message.
                    int code = sortResult.getInt(sCode);
                    if (code != 0) {
                        message = sortResult.optString(sMsg);
                        return;
                    }
                    // getJSONArray requires data to be an array; an object here ends parsing with
                    // an exception.
                    JSONArray jArray = sortResult.getJSONArray(sData);
                    int nLength = jArray.length();
                    if (nLength > 0) {
                        for (int i = 0; i < nLength; i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            jObject.optInt(sVersion);
                            ISortApi sortApi = new ISortApi();
                            sortApi.setId(jObject.optString(sId));
                            sortApi.setName(jObject.optString(sName));
                            sortApi.setNameEn(jObject.optString(sNameEn));
                            sortApi.setType(jObject.optString(sType));
                            sortApi.setIcon(jObject.optString(sIcon));
                            sortApi.setIconChecked(jObject.optString(sIconChecked));
                            sortApi.setIconUnchecked(jObject.optString(sIconUnchecked));
                            sortApi.setUpdatetime(jObject.optString(sUpdateTime));
                            // extra is optional. When it is present, only its bg value is kept, as
                            // the background color.
                            JSONObject extra = jObject.optJSONObject(sExtra);
                            if (extra != null) {
                                String sBg = extra.optString(sExtraBg);
                                sortApi.setBgColor(sBg);
                            }
                            sortApis.add(sortApi);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Entries added before the failure stay in sortApis. onEnd then still reports
                    // that partial list as success, and this message is never delivered.
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                // Success is judged only by having at least one entry, not by the code or the
                // message.
                if (sortApis.isEmpty()) {
                    notifyFailed(message);
                    return;
                }
                notifySortLoaded(sortApis);
            }
        });
    }

    //endregion -- 排序相关 --

    //region  -- 分类 --
    public void getCategory(ISortApi sort) {
        // Uses the sort entry's id as the category key, so sort must not be null.
        getCategory(sort.getId());
    }

    /**
     * Fetches the item list of one category under mType from mDataUrl and reports it under the
     * same category string.
     */
    public void getCategory(final String category) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<ICategoryApi> categoryApis = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String categoryData = ModeDataUtils.getCategoryData(mDataUrl, mType, category);
                if (!TextUtils.isEmpty(categoryData)) {
                    parseResponse(categoryData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject categoryObj = new JSONObject(data);
                    int code = categoryObj.getInt(sCode);
                    if (code != 0) {
                        message = categoryObj.optString(sMsg);
                        return;
                    }
                    // A missing or non-array data value yields no entries and no message, so
                    // onFailed then receives null.
                    JSONArray jsonArray = categoryObj.optJSONArray(sData);
                    if (jsonArray != null) {
                        int jsonLength = jsonArray.length();
                        for (int i = 0; i < jsonLength; i++) {
                            // Stops adding items once recycled. Whatever was built is then
                            // dropped, because both notify methods also check the flag.
                            if (isRecycled) {
                                break;
                            }
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object != null) {
                                ICategoryApi categoryApi = new ICategoryApi();
                                // Unlike the opt calls, getString throws when id is missing. The
                                // loop then ends, and only the entries before it are kept.
                                categoryApi.setId(object.getString(sId));
                                categoryApi.setName(object.optString(sName));
                                categoryApi.setFile(object.optString(sFile));
                                categoryApi.setCover(object.optString(sCover));
                                categoryApi.setCover2(object.optString(sCover2));
                                categoryApi.setUpdatetime(object.optString(sUpdateTime));
                                // duration is scaled by 1000, so a value of 5 becomes 5000; a
                                // missing value gives 0.
                                categoryApi.setDuration(object.optInt(sDuration) * 1000);

                                String file = categoryApi.getFile();
                                // The local path is derived from the file address by
                                // PathUtils.getZipPath, so it is set whether or not the file has
                                // been downloaded.
                                String localPath = PathUtils.getZipPath(file);
                                categoryApi.setLocalPath(localPath);
                                categoryApis.add(categoryApi);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (categoryApis.isEmpty()) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(categoryApis, category);
            }
        });
    }

    //endregion -- 分类 --


    //region  --特效--

    public void getEffectsData(final String effectUrl, final String category, final String gpuFilterId) {
        // Requests effectUrl's list for category from mDataUrl, merges it with the records in
        // EffectData and reports the merged list under category. gpuFilterId is stored in every
        // EffectFilterInfo built here.
        if (abortIfNoNetwork()) return;

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<EffectFilterInfo> effectRepeats = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String filterData = ModeDataUtils.getCategoryData(mDataUrl, effectUrl, category);
                if (!TextUtils.isEmpty(filterData)) {
                    parseResponse(filterData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            // Linear match on the remote file address. Every element is cast to EffectFilterInfo,
            // so the stored list must hold only that type. A null list or no match gives null.
            private EffectFilterInfo findFilterInfo(List localFilterList, String url) {
                if (localFilterList == null) {
                    return null;
                }
                int nLocalLength = localFilterList.size();
                for (int i = 0; i < nLocalLength; i++) {
                    EffectFilterInfo effInfo = (EffectFilterInfo) localFilterList.get(i);
                    if (effInfo.getFile().equals(url)) {
                        return effInfo;
                    }
                }
                return null;
            }

            private void parseResponse(String data) {
                // Category "71" gets a fixed duration of 1f on each item. When a reused local
                // record has a registered core, that core's duration, set later, can override it.
                boolean isRtc = Integer.toString(71).equals(category);
                try {
                    JSONObject categoryObj = new JSONObject(data);
                    int code = categoryObj.getInt(sCode);
                    if (code != 0) {
                        message = categoryObj.optString(sMsg);
                        return;
                    }
                    JSONArray jsonArray = categoryObj.getJSONArray(sData);
                    int jsonLength = jsonArray.length();
                    if (jsonLength > 0) {
                        // Read once before the loop, so each entry is compared against the stored
                        // records without one query per item.
                        List effectArrayList = EffectData.getInstance().queryAll();
                        for (int i = 0; i < jsonLength; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String name = object.optString(sName);
                            String url = object.optString(sFile);
                            String icon = object.optString(sCover);
                            long updateTime = object.optLong(sUpdateTime);

                            String ids = object.optString(sId);
                            IApiInfo localInfo = findFilterInfo(effectArrayList, url);
                            boolean bChanged = false;
                            if (localInfo != null) {
                                // A different updatetime means the server file changed. The old
                                // local files are deleted, and further down the new record, which
                                // has no local path, replaces the stored one, so the item must be
                                // downloaded again.
                                if (updateTime != localInfo.getUpdatetime()) {
                                    bChanged = true;
                                    FileUtils.deleteAll(localInfo.getLocalPath());
                                }
                            }
                            // A fresh object is always built. Stored data is copied into it only
                            // when the local files are still usable.
                            EffectFilterInfo webEffect = new EffectFilterInfo(name, url, icon, updateTime, gpuFilterId);
                            webEffect.setNetworkId(category, ids);
                            if (isRtc) {
                                webEffect.setDuration(1f);
                            }
                            if (bChanged) {
                                EffectData.getInstance().replace(webEffect);
                            } else if (localInfo != null) {
                                String localPath = localInfo.getLocalPath();
                                if (!TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath)) {
                                    webEffect.setLocalPath(localInfo.getLocalPath());
                                    // The registered core id is looked up by file address. A value
                                    // of 0 skips the core copy, so color and duration keep their
                                    // defaults.
                                    int coreId = EffectManager.getInstance().getRegistered(webEffect.getFile());
                                    ArrayList<UniformParam> paramList = EffectManager.getInstance().getParamList(localPath);
                                    webEffect.setParamList(paramList);
                                    ArrayList<ItemEffectRepeat> repeatParams = EffectManager.getInstance().getRepeatParamList(localPath);
                                    webEffect.setEffectRepeats(repeatParams);
                                    if (coreId != 0) {
                                        webEffect.setCoreFilterId(coreId);
                                        EffectFilterInfo core = EffectManager.getInstance().getRegisterFilterInfo(coreId);
                                        if (core != null) {
                                            webEffect.setColor(core.getColor());
                                            webEffect.setDuration(core.getDuration());
                                        }
                                    }
                                }
                            }
                            effectRepeats.add(webEffect);
                        }
                        // Every built item, changed or not, is saved together after the loop. This
                        // happens only when data had entries.
                        EffectData.getInstance().saveAll(effectRepeats);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (effectRepeats.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(effectRepeats, category);
            }
        });
    }

    //endregion  --特效--

    public void getFilterData(String filterUrl, String gpuFilterId, String category) {
        // Fetches a filter list whose request key is gpuFilterId rather than category, and reports
        // the results under filterUrl.
        if (abortIfNoNetwork()) return;

        // Copied into final locals so the anonymous runnable can read them.
        final String finalGpuFilterId = gpuFilterId;
        final String finalCategory = category;
        final String finalFilterUrl = filterUrl;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<WebFilterInfo> webFilterList = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String filterData = ModeDataUtils.getCategoryData(mDataUrl, finalFilterUrl, finalGpuFilterId);
                if (!TextUtils.isEmpty(filterData)) {
                    parseResponse(filterData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject categoryObj = new JSONObject(data);
                    int code = categoryObj.getInt(sCode);
                    if (code != 0) {
                        message = categoryObj.optString(sMsg);
                        return;
                    }
                    JSONArray jsonArray = categoryObj.getJSONArray(sData);
                    int jsonLength = jsonArray.length();
                    if (!TextUtils.isEmpty(finalCategory) && finalCategory.length() > 3) {
                        finalCategory.substring(0, 1);
                    }
                    if (jsonLength > 0) {
                        // "filter_pag" lists take their icon from cover; every other list uses
                        // cover2.
                        String iconKey = "filter_pag".equals(finalFilterUrl) ? sCover : sCover2;
                        for (int i = 0; i < jsonLength; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String filterId = object.optString(sFile);
                            String filterIcon = object.optString(iconKey);

                            String itemId = object.optString(sId);
                            long nTime = object.optLong(sUpdateTime);
                            String filterTitle = object.optString(sName);
                            // Each entry is looked up in FilterData by its file address, so
                            // records that already exist keep their local state.
                            WebFilterInfo filterInfo = FilterData.getInstance().queryByUrl(filterId);
                            if (filterInfo != null) {
                                // When the time changed, the local files are deleted and the
                                // stored object is reset to a record without a local path,
                                // carrying the new cover, name, time and ids. Its row is then
                                // removed, so the saveAll after the loop stores the refreshed
                                // version.
                                if (nTime != filterInfo.getUpdatetime()) {
                                    FileUtils.deleteAll(filterInfo.getLocalPath());
                                    filterInfo.setCover(filterIcon);
                                    filterInfo.setName(filterTitle);
                                    filterInfo.setLocalPath("");
                                    filterInfo.setUpdatetime(nTime);
                                    filterInfo.setNetworkId(finalGpuFilterId, itemId);
                                    webFilterList.add(filterInfo);
                                    FilterData.getInstance().removeByUrl(filterInfo.getUrl());
                                } else {
                                    // Built ahead of time as the fallback for when the stored
                                    // local path no longer exists.
                                    WebFilterInfo webFilter = new WebFilterInfo(0, filterId, filterIcon, filterTitle, "", nTime);
                                    webFilter.setNetworkId(finalGpuFilterId, itemId);
                                    filterInfo.setUpdatetime(nTime);
                                    String localPath = filterInfo.getLocalPath();
                                    // The local files are still present, so the stored object is
                                    // reused with refreshed display data and network id while
                                    // keeping its local path.
                                    if (!TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath)) {
                                        filterInfo.setCover(filterIcon);
                                        filterInfo.setName(filterTitle);
                                        filterInfo.setNetworkId(finalGpuFilterId, itemId);
                                        webFilterList.add(filterInfo);
                                    } else
                                        webFilterList.add(webFilter);
                                }
                            } else {
                                // Not stored before: a new record with an empty local path.
                                WebFilterInfo webFilterInfo = new WebFilterInfo(0, filterId, filterIcon, filterTitle, "", nTime);
                                webFilterInfo.setNetworkId(finalGpuFilterId, itemId);
                                webFilterList.add(webFilterInfo);
                            }
                        }
                    }
                    //保存
                    FilterData.getInstance().saveAll(webFilterList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (webFilterList.isEmpty()) {
                    notifyFailed(message);
                    return;
                }

                // Reported under filterUrl, so listeners tell filter lists apart by that key
                // rather than by category.
                notifyDataLoaded(webFilterList, finalFilterUrl);
            }
        });
    }


    //region  --模板封面--
    public void getCoverTemplate(final String category) {

        // Fetches the "templatecover" list for category and marks the entries whose template
        // folder already exists locally.
        if (abortIfNoNetwork()) return;

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<CoverTemplateInfo> templateInfos = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String templateData = ModeDataUtils.getCategoryData(mDataUrl, "templatecover", category);
                if (!TextUtils.isEmpty(templateData)) {
                    parseResponse(templateData, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray jObject = dataObj.getJSONArray(sData);
                    int nLength = jObject.length();
                    if (nLength > 0) {
                        for (int i = 0; i < nLength; i++) {
                            JSONObject jo = jObject.getJSONObject(i);
                            // cover2 is preferred; cover is the fallback when cover2 is empty or
                            // missing.
                            String icon = jo.optString(sCover2);
                            if (TextUtils.isEmpty(icon))
                                icon = jo.optString(sCover);
                            CoverTemplateInfo coverInfo = new CoverTemplateInfo(type, jo.optString(sId), jo.optString(sFile), icon);
                            // The folder name is the decimal hash of the file address and can be
                            // negative, for example "-1234567". Inside the cover template
                            // directory, a subfolder named CoverTemplate marks the entry as
                            // present locally.
                            String pathName = String.valueOf(coverInfo.getUrl().hashCode());
                            String localPath = PathUtils.resolvePath(PathUtils.getCoverTemplateDir(), pathName);
                            File file = new File(localPath, "CoverTemplate");
                            // Only a directory counts. Otherwise the path stays unset and the
                            // entry has no local copy.
                            if (file.isDirectory()) {
                                coverInfo.setPath(file.getAbsolutePath());
                            }

                            templateInfos.add(coverInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (templateInfos.size() <= 0) {
                    notifyFailed(message);
                    return;
                }

                notifyDataLoaded(templateInfos, category);
            }
        });
    }

    //endregion --模板封面--

    public void getMediaList(final String category) {
        // Fetches the "bg_matting" list for category and wraps each entry's file, cover and id
        // into a MediaInfo tagged with category.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String message;
            final ArrayList<MediaInfo> mediaList = new ArrayList<>();

            @Override
            public void onBackground() {
                String mediaStr = ModeDataUtils.getCategoryData(mDataUrl, "bg_matting", category);
                if (!TextUtils.isEmpty(mediaStr)) {
                    parseResponse(mediaStr, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray modeArray = dataObj.optJSONArray(sData);
                    if (modeArray != null) {
                        int jsonLength = modeArray.length();

                        // The loop condition checks isRecycled before every entry, so recycle can
                        // cut the list short.
                        for (int i = 0; i < jsonLength && !isRecycled; i++) {
                            // optJSONObject yields null for entries that are not objects. Those
                            // entries are skipped rather than failing the whole list.
                            JSONObject modeInfo = modeArray.optJSONObject(i);
                            if (modeInfo != null) {
                                String file = modeInfo.optString(sFile);
                                String cover = modeInfo.optString(sCover);
                                String id = modeInfo.optString(sId);
                                MediaInfo mediaInfo = new MediaInfo(file, cover, type, id);
                                mediaList.add(mediaInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (mediaList.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(mediaList, category);
            }
        });
    }

    //region  --字幕模板--
    public void getSubtitleTemplate(String category, String type) {
        // Fetches a text template list of the given type, not mType, for category. It passes the
        // same false flag to getTextTemplateData as getSubtitleTemplatePag.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String message;
            final ArrayList<BaseTextTemplateInfo> mResults = new ArrayList<>();

            @Override
            public void onBackground() {
                String templateData = ModeDataUtils.getTextTemplateData(mDataUrl, type, category, false);
                if (!TextUtils.isEmpty(templateData)) {
                    parseResponse(templateData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray jObject = dataObj.getJSONArray(sData);
                    int nLength = jObject.length();
                    if (nLength > 0) {
                        for (int i = 0; i < nLength; i++) {
                            JSONObject jo = jObject.getJSONObject(i);
                            String icon = jo.optString(sCover);
                            String url = jo.optString(sFile);
                            WordTemplateInfo wordTemplate = new WordTemplateInfo(url, icon);
                            // Records the category and the server id as the template's source.
                            wordTemplate.setTextTemplateSource(category, jo.optString(sId));
                            mResults.add(wordTemplate);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (mResults.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(mResults, category);
            }
        });
    }
    //endregion --字幕模板--

    //region  --字幕模版pag
    public void getSubtitleTemplatePag(final String category) {
        // Same parsing as getSubtitleTemplate, but the request type comes from mType, which
        // getTemplateSort can change.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String message;
            final ArrayList<BaseTextTemplateInfo> results = new ArrayList<>();

            @Override
            public void onBackground() {
                String templateData = ModeDataUtils.getTextTemplateData(mDataUrl, mType, category, false);
                if (!TextUtils.isEmpty(templateData)) {
                    parseResponse(templateData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray jObject = dataObj.getJSONArray(sData);
                    int nLength = jObject.length();
                    if (nLength > 0) {
                        for (int i = 0; i < nLength; i++) {
                            JSONObject jo = jObject.getJSONObject(i);
                            String icon = jo.optString(sCover);
                            String url = jo.optString(sFile);
                            WordTemplateInfo wordTemplate = new WordTemplateInfo(url, icon);
                            wordTemplate.setTextTemplateSource(category, jo.optString(sId));
                            results.add(wordTemplate);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(results, category);
            }
        });
    }

    //endregion --字幕模板--
    //region  --字幕--

    public void getSubtitle(final String category) {
        // Fetches "sub_title" styles for category and merges them with the styles stored in
        // SubData. Each style is registered in SubUtils, and the list SubUtils returns is then
        // saved.
        if (abortIfNoNetwork()) return;

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<StyleInfo> subtitletext = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String subData = ModeDataUtils.getCategoryData(mDataUrl, "sub_title", category);
                if (!TextUtils.isEmpty(subData)) {
                    parseResponse(subData, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            // Matches by caption, which holds the file address, and by the custom-api flag. Stored
            // entries with an empty caption never match, and the first match wins.
            private StyleInfo findExistingStyle(ArrayList<StyleInfo> subTiles, StyleInfo newInfo) {
                if (subTiles != null) {
                    for (StyleInfo oldInfo : subTiles) {
                        if (!TextUtils.isEmpty(oldInfo.caption) && oldInfo.caption.equals(newInfo.caption)
                                && oldInfo.isbUseCustomApi() == newInfo.isbUseCustomApi()) {
                            return oldInfo;
                        }
                    }
                }
                return null;
            }

            private void parseResponse(String data, String type) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt(sCode);
                    if (code != 0) {
                        message = jsonObject.optString(sMsg);
                        return;
                    }
                    JSONArray jArray = jsonObject.getJSONArray(sData);
                    int jsonLength = jArray.length();
                    if (jsonLength > 0) {
                        ArrayList<StyleInfo> existList = SubData.getInstance().queryAll(true);
                        for (int i = 0; i < jsonLength; i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            StyleInfo subTitleInfo = new StyleInfo(true, true);
                            // Fields are filled directly: code holds the name and caption the file
                            // address. pid and index are hashes of caption and icon, so equal
                            // addresses always give equal ids.
                            subTitleInfo.code = jObject.optString(sName);
                            subTitleInfo.caption = jObject.optString(sFile);
                            subTitleInfo.icon = jObject.optString(sCover);
                            subTitleInfo.pid = subTitleInfo.caption.hashCode();
                            subTitleInfo.index = subTitleInfo.icon.hashCode();
                            subTitleInfo.nTime = jObject.optLong(sUpdateTime);
                            subTitleInfo.resourceId = jObject.optString(sId);
                            subTitleInfo.category = type;
                            StyleInfo oldInfo = findExistingStyle(existList, subTitleInfo);
                            if (oldInfo != null) {
                                // A match that SubData reports as changed leaves the new item not
                                // downloaded. An unchanged match inherits the download flag and,
                                // when downloaded, the stored local path plus the settings
                                // applyLocalConfig reads from that path.
                                if (SubData.getInstance().isChanged(subTitleInfo, oldInfo)) {
                                    subTitleInfo.isdownloaded = false;
                                } else {
                                    subTitleInfo.isdownloaded = oldInfo.isdownloaded;
                                    if (subTitleInfo.isdownloaded) {
                                        //保存本地地址
                                        subTitleInfo.mlocalpath = oldInfo.mlocalpath;

                                        File contextFile = new File(subTitleInfo.mlocalpath);
                                        CommonStyleUtils.applyLocalConfig(contextFile, subTitleInfo);
                                        //依据本地修正配置
                                    }
                                }
                            }
                            subtitletext.add(subTitleInfo);

                            // Every item is also registered in SubUtils, whose list is read back
                            // after the loop for saving.
                            SubUtils.getInstance().putStyleInfo(subTitleInfo);
                        }

                        if (existList != null) {
                            // Only the queried copy is cleared; the data store itself is not
                            // touched.
                            existList.clear();
                        }
                        ArrayList<StyleInfo> appendInfo = SubUtils.getInstance().getStyleInfos();

                        // Saves the list SubUtils returns rather than subtitletext, so the saved
                        // set follows SubUtils' contents, not necessarily this response alone.
                        SubData.getInstance().saveAll(appendInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (subtitletext.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(subtitletext, category);
            }
        });
    }


    //endregion  --字幕--


    //region  --花字--
    public void getFlower(String category) {
        // Fetches an mType list for category into Flower items. Unlike most loaders, it sets no
        // message when the fetch is empty, so the failure callback then gets null.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<Flower> flowers = new ArrayList<Flower>();
            private String message;

            @Override
            public void onBackground() {
                String flowerData = ModeDataUtils.getCategoryData(mDataUrl, mType, category);
                if (!TextUtils.isEmpty(flowerData)) {
                    parseResponse(flowerData, category);
                }
            }

            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray modeArray = dataObj.optJSONArray(sData);
                    if (modeArray != null) {
                        int nLength = modeArray.length();
                        for (int i = 0; i < nLength && !isRecycled; i++) {
                            JSONObject modeInfo = modeArray.optJSONObject(i);
                            if (modeInfo != null) {
                                String file = modeInfo.optString(sFile);
                                String cover = modeInfo.optString(sCover);
                                String itemId = modeInfo.optString(sId);
                                flowers.add(new Flower(file, cover, type, itemId));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (flowers.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(flowers, category);
            }
        });
    }
    //endregion  --花字--

    //region  --转场--
    public void getTransition(final Context context, final String category) {
        // Fetches "transition" entries for category and merges them with the TransitionData
        // records, matched by remote address.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<IApiInfo> transitions = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String transData = ModeDataUtils.getCategoryData(mDataUrl, "transition", category);
                if (!TextUtils.isEmpty(transData)) {
                    parseResponse(transData, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            // Compares remote addresses with TextUtils.equals, which treats two nulls as equal.
            // Each stored element is cast to TransitionInfo.
            private TransitionInfo findTransitionInfo(List<IApiInfo> iApiInfoList, String iRemotePath) {
                if (null != iApiInfoList) {
                    int nTransitionLength = iApiInfoList.size();
                    for (int i = 0; i < nTransitionLength; i++) {
                        TransitionInfo transitionInfo = (TransitionInfo) iApiInfoList.get(i);
                        if (TextUtils.equals(iRemotePath, transitionInfo.getUrl())) {
                            return transitionInfo;
                        }
                    }
                }
                return null;
            }


            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }

                    JSONArray modeArray = dataObj.getJSONArray(sData);
                    int nLength = modeArray.length();
                    if (nLength > 0) {
                        List transitionArrayList = TransitionData.getInstance().queryAll();
                        for (int i = 0; i < nLength; i++) {
                            JSONObject modeInfo = modeArray.optJSONObject(i);
                            String name = modeInfo.optString(sName);
                            String iRemotePath = modeInfo.optString(sFile);
                            String iCoverIcon = modeInfo.optString(sCover);
                            long localChangeTime = (long) modeInfo.optLong(sUpdateTime);
                            String ids = modeInfo.optString(sId);

                            IApiInfo transitionInfo = findTransitionInfo(transitionArrayList, iRemotePath);
                            boolean bChanged = false;
                            if (null != transitionInfo) {
                                // Marked as changed only when a stored record exists and has a
                                // different updatetime.
                                bChanged = localChangeTime != transitionInfo.getUpdatetime();
                            }
                            // Changed: the local files are dropped, a fresh item without a local
                            // path is reported, and the stored record is replaced with it.
                            if (bChanged) {
                                FileUtils.deleteAll(transitionInfo.getLocalPath());
                                FileUtils.deleteAll(transitionInfo.getLocalPath());

                                TransitionInfo webTransition = new TransitionInfo(iRemotePath, iCoverIcon, name, "", localChangeTime);
                                webTransition.setNetworkId(type, ids);
                                transitions.add(webTransition);
                                TransitionData.getInstance().replace(webTransition);
                            } else if (null != transitionInfo) {
                                // These setters change the stored object, but the item reported
                                // below is always a new TransitionInfo.
                                transitionInfo.setUpdatetime(localChangeTime);
                                transitionInfo.setCover(iCoverIcon);

                                String localFilePath = transitionInfo.getLocalPath();
                                // A local copy is present, so the new item carries its path and a
                                // format flag derived from it.
                                if (FileUtils.isExist(localFilePath)) {
                                    File file = new File(localFilePath);
                                    TransitionInfo webTransition = new TransitionInfo(iRemotePath, iCoverIcon, name, localFilePath, localChangeTime);
                                    if (file.isDirectory()) {
                                        File[] files = file.listFiles();
                                        if (null != files) {
                                            for (File child : files) {
                                                // A directory counts as JSON when any child's name
                                                // contains "json" in any letter case. The first such
                                                // child stops the scan.
                                                if (child.getName().toLowerCase().contains("json")) {
                                                    webTransition.setJson();
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // For a plain file the path is tested by substring, glsl
                                        // first. "/x/wipe.glsl" sets glsl, "/x/a.JPG" sets jpg
                                        // after lowercasing, and anything else sets no flag.
                                        if (localFilePath.toLowerCase().contains("glsl")) {
                                            webTransition.setGlsl();
                                        } else if (localFilePath.toLowerCase().contains("jpg") || localFilePath.toLowerCase().contains("jfif")) {
                                            webTransition.setJpg();
                                        }
                                    }
                                    // The core filter id comes from TransitionManager by remote
                                    // address and is set without checking its value.
                                    int id = TransitionManager.getInstance().getFilterId(iRemotePath);
                                    webTransition.setCoreFilterId(id);
                                    webTransition.setNetworkId(type, ids);
                                    transitions.add(webTransition);
                                } else {
                                    // A stored record whose files are gone is reset in
                                    // TransitionData to an item without a local path.
                                    TransitionInfo webTransition = new TransitionInfo(iRemotePath, iCoverIcon, name, "", localChangeTime);
                                    webTransition.setNetworkId(type, ids);
                                    TransitionData.getInstance().replace(webTransition);
                                    transitions.add(webTransition);
                                }
                            } else {
                                // An entry with no stored record is reported without a local path
                                // and is not written to TransitionData here.
                                TransitionInfo webTransition = new TransitionInfo(iRemotePath, iCoverIcon, name, "", localChangeTime);
                                webTransition.setNetworkId(type, ids);
                                transitions.add(webTransition);
                            }
                        }

                        // Clears only the queried list copy.
                        if (transitionArrayList != null) {
                            transitionArrayList.clear();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (transitions.isEmpty()) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(transitions, category);
            }
        });
    }
    //endregion --转场--

    public void getAnchorList(String key, final String category) {
        // Fetches "edge_tts_language" voices for key and reports them under category. Each
        // ItemVoice keeps key as its voice key.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<ItemVoice> results = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String anchorData = ModeDataUtils.getCategoryData(mDataUrl, "edge_tts_language", key);
                if (!TextUtils.isEmpty(anchorData)) {
                    parseResponse(anchorData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject localeDatas = new JSONObject(data);
                    // optInt gives 0 for a missing code, so a response without code counts as
                    // success here, unlike the getInt loaders. A non-zero code returns without
                    // setting a message.
                    int code = localeDatas.optInt(sCode);
                    if (code != 0) {
                        return;
                    }
                    JSONArray jArray = localeDatas.optJSONArray(sData);
                    if (jArray != null && jArray.length() > 0) {
                        int jsonLength = jArray.length();

                        for (int i = 0; i < jsonLength; i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            if (jObject != null) {
                                // Entries without an extra object are skipped entirely, because
                                // the voice's short name and locale come from it.
                                JSONObject extra = jObject.optJSONObject(sExtra);
                                if (extra != null) {
                                    String name = jObject.optString(sName);
                                    String icon = jObject.optString(sCover);


                                    String strFriendlyName = null;
                                    //不是中文才要这样处理
                                    String strFriendlyName1 = extra.optString("FriendlyName");
                                    String endKey = "Online";
                                    // For non-Chinese locales, the display name is cut from
                                    // FriendlyName: the text from index 9 up to the first
                                    // "Online", kept only when "Online" starts after index 9. For
                                    // "xxxxxxxxx Voice Online" that is index 9 to 16, giving "
                                    // Voice " with its spaces. A Chinese locale, a missing
                                    // "Online", or one at index 9 or lower leaves strFriendlyName
                                    // null. An empty FriendlyName leaves it empty.
                                    boolean isCh = extra.optString("Locale").toLowerCase().contains("zh");
                                    if (!isCh) {
                                        if (!TextUtils.isEmpty(strFriendlyName1)) {
                                            int endIndex = strFriendlyName1.indexOf(endKey);
                                            if (endIndex > 9 && endIndex < strFriendlyName1.length()) {
                                                strFriendlyName = strFriendlyName1.substring(9, endIndex);
                                            }
                                        } else {
                                            strFriendlyName = strFriendlyName1;
                                        }
                                    }
                                    // A null or empty cut falls back to the entry's server name.
                                    name = !TextUtils.isEmpty(strFriendlyName) ? strFriendlyName : name;
                                    // ShortName and Locale come from extra, and missing values
                                    // become empty strings through optString.
                                    ItemVoice info = new ItemVoice(name, extra.optString("ShortName"), extra.optString("Locale"));
                                    info.setCover(icon);
                                    info.setVoiceKey(key);
                                    results.add(info);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(results, category);
            }
        });
    }

    /**
     * Defaults the data directory to "speech_text". The request is keyed by key, and the result is
     * reported under category.
     */
    public void getCopywritingMaterList(String key, final String category) {
        getCopywritingMaterList("speech_text", key, category);
    }

    /**
     * Fetches dir's list keyed by key and reports it under category. A non-zero code returns
     * without setting a message.
     */
    public void getCopywritingMaterList(String dir, final String key, final String category) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<ItemText> results = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String textData = ModeDataUtils.getCategoryData(mDataUrl, dir, key);
                if (!TextUtils.isEmpty(textData)) {
                    parseResponse(textData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject localeDatas = new JSONObject(data);
                    int code = localeDatas.optInt(sCode);
                    if (code != 0) {
                        return;
                    }
                    JSONArray jArray = localeDatas.optJSONArray(sData);
                    if (jArray != null && jArray.length() > 0) {
                        int jsonLength = jArray.length();

                        for (int i = 0; i < jsonLength; i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            // Each entry maps to id, name and file, in that order.
                            ItemText info = new ItemText(jObject.optString(sId), jObject.optString(sName), jObject.optString(sFile));
                            results.add(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(results, category);
            }
        });
    }

    /**
     * Fetches "bg_style" images for category and parses them with the static
     * onParseBackgroundDataJson. That helper sets no message, so a fetch that parses to nothing
     * reports a null message.
     */
    public void getBackgroundData(final String category) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String message;
            // Not final because onBackground replaces it with the parser's result, which is never
            // null.
            ArrayList<ImageBean> results = new ArrayList<>();

            @Override
            public void onBackground() {
                String subTitle = ModeDataUtils.getCategoryData(mDataUrl, "bg_style", category);
                if (!TextUtils.isEmpty(subTitle)) {
                    results = onParseBackgroundDataJson(subTitle);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(results, category);
            }

        });
    }

    /**
     * Fetches "books_style" images. Unlike onParseBackgroundDataJson, it sets no resource id.
     */
    public void getBooksStyle(final String category) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<ImageBean> bookBeans = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String style = ModeDataUtils.getCategoryData(mDataUrl, "books_style", category);
                if (!TextUtils.isEmpty(style)) {
                    parseResponse(style);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt(sCode);
                    if (code != 0) {
                        message = jsonObject.optString(sMsg);
                        return;
                    }
                    JSONArray jArray = jsonObject.optJSONArray(sData);
                    if (jArray != null) {
                        int nLength = jArray.length();
                        if (nLength > 0) {
                            for (int i = 0; i < nLength; i++) {
                                JSONObject jo = jArray.getJSONObject(i);
                                ImageBean info = new ImageBean(jo.optString(sFile), jo.optString(sCover));
                                // The local path is the download png path named by the MD5 of the
                                // file address. The same address therefore always maps to the same
                                // file, whether or not that file exists.
                                String path = PathUtils.getDownloadPngPath(MD5.getMD5(info.getFileUrl()));
                                info.setLocalPath(path);
                                bookBeans.add(info);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (bookBeans.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(bookBeans, category);
            }
        });
    }

    /**
     * Parses the image envelope for any caller. A non-zero code or a missing data array returns an
     * empty list, a parse error returns the entries built so far, and the result is never null.
     */
    public static ArrayList<ImageBean> onParseBackgroundDataJson(String data) {
        ArrayList<ImageBean> infoList = new ArrayList<ImageBean>();

        try {
            JSONObject subObj = new JSONObject(data);
            int code = subObj.getInt(sCode);
            if (code != 0) {
                return infoList;
            }
            JSONArray subArray = subObj.optJSONArray(sData);
            if (subArray == null) {
                return infoList;
            }
            int nLength = subArray.length();
            if (nLength > 0) {
                for (int i = 0; i < nLength; i++) {
                    JSONObject jo = subArray.getJSONObject(i);
                    ImageBean info = new ImageBean(jo.optString(sFile), jo.optString(sCover));
                    String path = PathUtils.getDownloadPngPath(MD5.getMD5(info.getFileUrl()));
                    info.setResourceId(jo.optString(sId));

                    info.setLocalPath(path);
                    infoList.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infoList;
    }

    /**
     * Static counterpart of getCategory's parser. Empty input or a non-zero code gives an empty
     * list, a missing id ends the loop with the entries parsed before it, and no recycle check
     * applies.
     */
    public static ArrayList<ICategoryApi> onParseCategoryDataJson(String data) {
        ArrayList<ICategoryApi> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject categoryObj = new JSONObject(data);
                int code = categoryObj.getInt(sCode);
                if (code == 0) {
                    JSONArray jsonArray = categoryObj.optJSONArray(sData);
                    if (jsonArray != null) {
                        int jsonLength = jsonArray.length();
                        for (int i = 0; i < jsonLength; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object != null) {
                                ICategoryApi categoryApi = new ICategoryApi();
                                categoryApi.setId(object.getString(sId));
                                categoryApi.setName(object.optString(sName));
                                categoryApi.setFile(object.optString(sFile));
                                categoryApi.setCover(object.optString(sCover));
                                categoryApi.setCover2(object.optString(sCover2));
                                categoryApi.setUpdatetime(object.optString(sUpdateTime));
                                categoryApi.setDuration(object.optInt(sDuration) * 1000);
                                categoryApi.setLocalPath(PathUtils.getZipPath(categoryApi.getFile()));
                                list.add(categoryApi);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    //region  --动画--
    public void getNewAnim(final String type, final int id) {
        // Fetches "animate2" entries of type with the DISABLE_ANIM exclusion list. id is stamped
        // on each AnimInfo and, as a string, becomes the category reported to the callback instead
        // of type.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<AnimInfo> mAnimInfos = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String newAnim = ModeDataUtils.getCategoryDataExcluding(mDataUrl, "animate2", type, DISABLE_ANIM);
                if (!TextUtils.isEmpty(newAnim)) {
                    parseResponse(newAnim, type, id);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data, String type, int id) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray modeArray = dataObj.optJSONArray(sData);
                    if (modeArray != null) {
                        int nLength = modeArray.length();
                        for (int i = 0; i < nLength && !isRecycled; i++) {
                            JSONObject modeInfo = modeArray.optJSONObject(i);
                            if (modeInfo != null) {
                                String url = modeInfo.optString(sFile);
                                String name = modeInfo.optString(sName);
                                String icon = modeInfo.optString(sCover);
                                // The local file path is derived from the address, and whether it
                                // exists on disk sets the downloaded flag, checked at parse time
                                // only.
                                String animPath = PathUtils.getAnimPath(url);
                                AnimInfo animInfo = new AnimInfo(name, icon, id, url);
                                animInfo.setLocalFilePath(animPath);
                                String ids = modeInfo.optString(sId);

                                animInfo.setNetworkId(type, ids);
                                animInfo.setDownloaded(FileUtils.isExist(animPath));
                                mAnimInfos.add(animInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (mAnimInfos.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                // Listeners must match on String.valueOf(id), for example "3" for id 3.
                notifyDataLoaded(mAnimInfos, String.valueOf(id));
            }
        });
    }


    /**
     * Fetches "ani_sticker" entries for category, excluding the DISABLE_ANIM names. The name
     * parameter is used only to build a prefix for indexed names.
     */
    public void getStickerAnim(final String category, final String name) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<AnimInfo> mAnimInfos = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String animData = ModeDataUtils.getCategoryDataExcluding(mDataUrl, "ani_sticker", category, DISABLE_ANIM);
                if (!TextUtils.isEmpty(animData)) {
                    parseResponse(animData, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray modeArray = dataObj.optJSONArray(sData);
                    if (modeArray != null) {
                        int nLength = modeArray.length();
                        String namePrefix = null;
                        // When ModeDataUtils.useIndexedNames is on, the first character of the
                        // name parameter becomes the prefix.
                        if (ModeDataUtils.useIndexedNames() && !TextUtils.isEmpty(name) && name.length() >= 1) {
                            namePrefix = name.substring(0, 1);
                        }
                        for (int i = 0; i < nLength && !isRecycled; i++) {
                            JSONObject modeInfo = modeArray.optJSONObject(i);
                            if (modeInfo != null) {
                                String url = modeInfo.optString(sFile);
                                // This local name shadows the parameter for the rest of the loop
                                // body. The prefix was already taken from the parameter before the
                                // loop.
                                String name = modeInfo.optString(sName);
                                String icon = modeInfo.optString(sCover);
                                String localPath = PathUtils.getAnimPath(url);

                                if (ModeDataUtils.useIndexedNames() && namePrefix != null) {
                                    // Indexed names replace the server name with the prefix plus a
                                    // 1-based position, so a name parameter "Bounce" gives "B1",
                                    // "B2" and so on. Because i also counts skipped non-object
                                    // entries, the numbers can have gaps.
                                    name = namePrefix + (i + 1);
                                }

                                AnimInfo animInfo = new AnimInfo(name, icon, 0, url);
                                animInfo.setLocalFilePath(localPath);
                                String ids = modeInfo.optString(sId);

                                animInfo.setNetworkId(type, ids);

                                animInfo.setDownloaded(FileUtils.isExist(localPath));
                                mAnimInfos.add(animInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (mAnimInfos.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(mAnimInfos, category);
            }
        });
    }

    /**
     * Fetches word animations from the url directory for category, with the DISABLE_ANIM_SUB
     * exclusion list and the same indexed naming as getStickerAnim.
     */
    public void getWordAnim(final String url, final String category, final String name) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<AnimInfo> mAnimInfos = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String newAnim = ModeDataUtils.getCategoryDataExcluding(mDataUrl, url, category, DISABLE_ANIM_SUB);
                if (!TextUtils.isEmpty(newAnim)) {
                    parseResponse(newAnim, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray modeArray = dataObj.optJSONArray(sData);
                    if (modeArray != null) {
                        int nLength = modeArray.length();
                        String namePrefix = null;
                        for (int i = 0; i < nLength && !isRecycled; i++) {
                            // The prefix is recomputed on every pass with the same result. The
                            // name it reads is still the parameter, because the local name below
                            // is declared in an inner block.
                            if (ModeDataUtils.useIndexedNames() && !TextUtils.isEmpty(name) && name.length() >= 1) {
                                namePrefix = name.substring(0, 1);
                            }
                            JSONObject modeInfo = modeArray.optJSONObject(i);
                            if (modeInfo != null) {
                                String url = modeInfo.optString(sFile);
                                String name = modeInfo.optString(sName);
                                String icon = modeInfo.optString(sCover);
                                String np = PathUtils.getAnimPath(url);

                                if (ModeDataUtils.useIndexedNames() && namePrefix != null) {
                                    name = namePrefix + (i + 1);
                                }

                                AnimInfo animInfo = new AnimInfo(name, icon, 0, url);
                                animInfo.setLocalFilePath(np);
                                String ids = modeInfo.optString(sId);

                                animInfo.setNetworkId(type, ids);
                                animInfo.setDownloaded(FileUtils.isExist(np));
                                mAnimInfos.add(animInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (mAnimInfos.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(mAnimInfos, category);
            }
        });
    }

    //endregion --动画--

    public void getShelterFromData(final String category) {
        //特效人脸遮挡效果
        if (abortIfNoNetwork()) return;

        //人脸遮挡效果
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Face-block styles from the "effect_faceblock" list. Each one is merged with the
            // StickerData records and registered in StickerUtils.
            final ArrayList<StyleInfo> maskInfos = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String maskFaceData = ModeDataUtils.getCategoryData(mDataUrl, "effect_faceblock", category);
                if (!TextUtils.isEmpty(maskFaceData)) {
                    parseResponse(maskFaceData, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            // Matches by caption, which is the file address, and by the custom-api flag; the first
            // match wins.
            private StyleInfo findExistingStyle(ArrayList<StyleInfo> maskStickers, StyleInfo newInfo) {
                if (maskStickers != null) {
                    for (StyleInfo oldInfo : maskStickers) {
                        if (oldInfo.caption.equals(newInfo.caption) &&
                                oldInfo.isbUseCustomApi() == newInfo.isbUseCustomApi()) {
                            return oldInfo;
                        }
                    }
                }
                return null;
            }

            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray modeArray = dataObj.getJSONArray(sData);
                    int nLength = modeArray.length();
                    if (nLength > 0) {
                        ArrayList<StyleInfo> maskStickers = StickerData.getInstance().queryAll(true);
                        for (int i = 0; i < nLength; i++) {
                            JSONObject modeInfo = modeArray.getJSONObject(i);
                            StyleInfo modeInfo1 = new StyleInfo(true, false);

                            modeInfo1.code = modeInfo.optString(sName);
                            modeInfo1.caption = modeInfo.optString(sFile);

                            // pid hashes the name held in code, while index hashes the file
                            // address. Subtitles hash the file address into pid instead.
                            modeInfo1.pid = modeInfo1.code.hashCode();

                            // cover2 is preferred, with cover as the fallback.
                            String icon = modeInfo.optString(sCover2);
                            if (!TextUtils.isEmpty(icon))
                                modeInfo1.icon = icon;
                            else
                                modeInfo1.icon = modeInfo.optString(sCover);


                            modeInfo1.nTime = modeInfo.optLong(sUpdateTime);

                            // Every style from this list is given the special type.
                            modeInfo1.st = CommonStyleUtils.STYPE.special;
                            modeInfo1.index = modeInfo1.caption.hashCode();

                            modeInfo1.category = type;
                            modeInfo1.resourceId = modeInfo.optString(sId);

                            StyleInfo info = findExistingStyle(maskStickers, modeInfo1);
                            if (info != null) {
                                // When StickerData reports a change, the item stays not
                                // downloaded. When unchanged, it inherits the download flag and,
                                // if downloaded, the local path and the settings read from it.
                                if (StickerData.getInstance().isChanged(modeInfo1, info)) {

                                    modeInfo1.isdownloaded = false;
                                } else {
                                    modeInfo1.isdownloaded = info.isdownloaded;
                                    if (modeInfo1.isdownloaded) {
                                        //保存本地地址
                                        modeInfo1.mlocalpath = info.mlocalpath;

                                        File contextFile = new File(modeInfo1.mlocalpath);
                                        CommonStyleUtils.applyLocalConfig(contextFile, modeInfo1);
                                        //依据本地修正配置
                                    }
                                }
                            }
                            maskInfos.add(modeInfo1);
                            StickerUtils.getInstance().putStyleInfo(modeInfo1);
                        }
                        //保存
                        StickerData.getInstance().saveAll(maskInfos);
                        // The queried copy is cleared only after saving.
                        if (maskStickers != null) {
                            maskStickers.clear();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (maskInfos.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(maskInfos, category);
            }

        });
    }

    /**
     * Fetches template entries from directory t for category as one unpaged list.
     */
    public void getTemplate(final String category, final String t) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<TemplateShowInfo> results = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String templateData = ModeDataUtils.getCategoryData(mDataUrl, t, category);
                if (!TextUtils.isEmpty(templateData)) {
                    parseResponse(templateData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject subObj = new JSONObject(data);
                    int code = subObj.getInt(sCode);
                    if (code != 0) {
                        message = subObj.optString(sMsg);
                        return;
                    }
                    JSONArray modelArray = subObj.optJSONArray(sData);
                    if (modelArray != null) {
                        int nLength = modelArray.length();
                        for (int i = 0; i < nLength && !isRecycled; i++) {
                            JSONObject jo = modelArray.getJSONObject(i);
                            if (jo != null) {
                                TemplateShowInfo showInfo = new TemplateShowInfo();
                                showInfo.setLocal(false);
                                showInfo.setId(jo.optString(sId));
                                showInfo.setName(jo.optString(sName));
                                showInfo.setFile(jo.optString(sFile));
                                showInfo.setCover(jo.optString(sCover));
                                showInfo.setWidth(jo.optInt(sWidth));
                                showInfo.setHeight(jo.optInt(sHeight));

                                // The preview video is replaced by its local download path when
                                // that file exists, so consumers may get either a remote address
                                // or a local path.
                                String video = jo.optString(sVideo);
                                if (!TextUtils.isEmpty(video)) {
                                    String path = PathUtils.getVideoDownloadPath(video);
                                    if (FileUtils.isExist(path)) {
                                        video = path;
                                    }
                                }

                                showInfo.setVideo(video);
                                // The need counts default to 0 when absent.
                                showInfo.setTextNeed(jo.optInt(sTextNeed));
                                showInfo.setPictureNeed(jo.optInt(sPictureNeed));
                                showInfo.setVideoNeed(jo.optInt(sVideoNeed));

                                results.add(showInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(results, category);
            }
        });
    }

    /**
     * Paged variant: other selects getOtherTemplatePageData over getTemplatePageData, and page is
     * expected to start at 1. Results go only to PageCallBack or SortPageCallBack, together with
     * the page numbers.
     */
    public void getTemplate(final String category, final String t, final boolean other, @IntRange(from = 1) final int page) {

        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<TemplateShowInfo> results = new ArrayList<>();
            private String message;
            // Set during parsing and 0 until then. onEnd reports them only when at least one entry
            // was built, and by then both have been set.
            int currentPage;
            int lastPage;

            @Override
            public void onBackground() {
                String templateData;
                if (other) {
                    templateData = ModeDataUtils.getOtherTemplatePageData(mDataUrl, t, category, page);
                } else {
                    templateData = ModeDataUtils.getTemplatePageData(mDataUrl, t, category, page);
                }
                if (!TextUtils.isEmpty(templateData)) {
                    try {
                        JSONObject subObj = new JSONObject(templateData);
                        int code = subObj.getInt(sCode);
                        if (code != 0) {
                            message = subObj.optString(sMsg);
                            return;
                        }

                        JSONArray modelArray;
                        // Two payload shapes are accepted: an object with current_page, last_page
                        // and a nested data array, or a plain array that is treated as page 1 of
                        // 1.
                        JSONObject dataObj = subObj.optJSONObject(sData);
                        if (dataObj != null) {
                            // getInt throws if either page key is missing, so no entries are read
                            // from that response.
                            currentPage = dataObj.getInt(sCurrentPage);
                            lastPage = dataObj.getInt(sLastPage);
                            modelArray = dataObj.getJSONArray(sData);
                        } else {
                            currentPage = 1;
                            // Defaults used when data is a plain array.
                            lastPage = 1;
                            modelArray = subObj.optJSONArray(sData);
                        }
                        if (modelArray != null) {
                            int nLength = modelArray.length();
                            for (int i = 0; i < nLength; i++) {
                                JSONObject jo = modelArray.getJSONObject(i);

                                TemplateShowInfo showInfo = new TemplateShowInfo();
                                showInfo.setLocal(false);
                                showInfo.setId(jo.optString(sId));
                                showInfo.setName(jo.optString(sName));
                                showInfo.setFile(jo.optString(sFile));
                                showInfo.setCover(jo.optString(sCover));
                                showInfo.setWidth(jo.optInt(sWidth));
                                showInfo.setHeight(jo.optInt(sHeight));

                                String video = jo.optString(sVideo);
                                if (!TextUtils.isEmpty(video)) {
                                    String path = PathUtils.getVideoDownloadPath(video);
                                    if (FileUtils.isExist(path)) {
                                        video = path;
                                    }
                                }

                                showInfo.setVideo(video);
                                showInfo.setTextNeed(jo.optInt(sTextNeed));
                                showInfo.setPictureNeed(jo.optInt(sPictureNeed));
                                showInfo.setVideoNeed(jo.optInt(sVideoNeed));

                                results.add(showInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    }
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                // Delivered directly rather than through notifyDataLoaded, so a DataCallBack or
                // SortAndDataCallBack receives nothing from this loader.
                if (mCallBack != null && !isRecycled) {
                    if (mCallBack instanceof PageCallBack) {
                        ((PageCallBack) mCallBack).onPageLoaded(results, category, currentPage, lastPage);
                    } else if (mCallBack instanceof SortPageCallBack) {
                        ((SortPageCallBack) mCallBack).onPageLoaded(results, category, currentPage, lastPage);
                    }
                }
            }
        });
    }

    /**
     * Fetches "cloud_video" materials, through getCloudCategoryData when bClouldApi is true and
     * through getCategoryData otherwise.
     */
    public void getMaterial(boolean bClouldApi, final String category) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<MaterialLibrary> materialLibrary = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String materialData;
                if (bClouldApi) {
                    materialData = ModeDataUtils.getCloudCategoryData(mDataUrl, "cloud_video", category);
                } else {
                    materialData = ModeDataUtils.getCategoryData(mDataUrl, "cloud_video", category);
                }
                if (!TextUtils.isEmpty(materialData)) {
                    parseResponse(materialData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }
                    JSONArray mediaArray = dataObj.optJSONArray(sData);
                    if (mediaArray != null) {
                        int nLength = mediaArray.length();
                        for (int i = 0; i < nLength && !isRecycled; i++) {
                            JSONObject mediaInfo = mediaArray.getJSONObject(i);
                            if (mediaInfo != null) {
                                // file and cover are required. getString throws when either is
                                // missing, which ends the loop with the entries parsed so far.
                                String url = mediaInfo.getString(sFile);
                                String coverUrl = mediaInfo.getString(sCover);
                                String name = mediaInfo.optString(sName);
                                // duration defaults to 0 and is scaled by 1000, so 12 becomes
                                // 12000.
                                int duration = mediaInfo.optInt(sDuration, 0) * 1000;
                                MaterialLibrary materialInfo = new MaterialLibrary(url, coverUrl, name, duration);
                                materialLibrary.add(materialInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (materialLibrary.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(materialLibrary, category);
            }
        });
    }

    //region  --动图--

    public void getStickerData(final String url, final String category) {

        if (abortIfNoNetwork()) return;

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Built from list url for category, then merged with StickerData and registered in
            // StickerUtils the same way as in getShelterFromData.
            final ArrayList<StyleInfo> styleInfos = new ArrayList<>();
            private String message;

            @Override
            public void onBackground() {
                String stickyData = ModeDataUtils.getCategoryData(mDataUrl, url, category);
                if (!TextUtils.isEmpty(stickyData)) {
                    parseResponse(stickyData, category);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private StyleInfo findExistingStyle(ArrayList<StyleInfo> styles, StyleInfo subTitleInfo) {
                if (styles != null) {
                    for (StyleInfo oldInfo : styles) {
                        if (oldInfo.caption.equals(subTitleInfo.caption) && oldInfo.isbUseCustomApi() == subTitleInfo.isbUseCustomApi()) {
                            return oldInfo;
                        }
                    }
                }
                return null;
            }


            private void parseResponse(String data, String type) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt(sCode);
                    if (code != 0) {
                        message = dataObj.optString(sMsg);
                        return;
                    }

                    JSONArray modeArray = dataObj.getJSONArray(sData);
                    int nLength = modeArray.length();
                    if (nLength > 0) {
                        // Queried once, and the same stored set is consulted for every entry.
                        ArrayList<StyleInfo> staticStickers = StickerData.getInstance().queryAll(true);
                        for (int i = 0; i < nLength; i++) {
                            JSONObject modeInfo = modeArray.getJSONObject(i);

                            StyleInfo modeInfo1 = new StyleInfo(true, false);

                            modeInfo1.code = modeInfo.optString(sName);
                            modeInfo1.caption = modeInfo.optString(sFile);

                            modeInfo1.pid = modeInfo1.code.hashCode();

                            String icon = modeInfo.optString(sCover2);
                            if (!TextUtils.isEmpty(icon))
                                modeInfo1.icon = icon;
                            else
                                modeInfo1.icon = modeInfo.optString(sCover);


                            modeInfo1.nTime = modeInfo.optLong(sUpdateTime);

                            modeInfo1.st = CommonStyleUtils.STYPE.special;
                            modeInfo1.index = modeInfo1.caption.hashCode();

                            modeInfo1.category = type;
                            modeInfo1.resourceId = modeInfo.optString(sId);

                            StyleInfo info = findExistingStyle(staticStickers, modeInfo1);
                            if (info != null) {
                                if (StickerData.getInstance().isChanged(modeInfo1, info)) {

                                    modeInfo1.isdownloaded = false;
                                } else {
                                    modeInfo1.isdownloaded = info.isdownloaded;
                                    if (modeInfo1.isdownloaded) {
                                        //保存本地地址
                                        modeInfo1.mlocalpath = info.mlocalpath;

                                        File contextFile = new File(modeInfo1.mlocalpath);
                                        CommonStyleUtils.applyLocalConfig(contextFile, modeInfo1);
                                        //依据本地修正配置
                                    }
                                }
                            }

                            styleInfos.add(modeInfo1);
                            StickerUtils.getInstance().putStyleInfo(modeInfo1);
                        }
                        // Saves only this response's items, unlike getSubtitle, which saves the
                        // list SubUtils returns.
                        StickerData.getInstance().saveAll(styleInfos);
                        if (staticStickers != null) {
                            staticStickers.clear();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (styleInfos.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                notifyDataLoaded(styleInfos, category);
            }

        });
    }

    //endregion --动图--

    public void getMusic(String url, String label, int page) {
        // Fetches one page of music from directory url with label. Results go only to PageCallBack
        // or SortPageCallBack, under label.
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String message;
            // lastPage starts at the requested page and currentPage at 1, until the response
            // supplies both.
            int lastPage = page;
            int currentPage = 1;

            List<WebMusicInfo> results = new ArrayList<>();

            @Override
            public void onBackground() {
                String musicData = ModeDataUtils.getCategoryPageData(mDataUrl, url, label, page);
                if (!TextUtils.isEmpty(musicData)) {
                    parseResponse(musicData);
                } else {
                    message = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int code = obj.getInt(sCode);
                    if (code != 0) {
                        message = obj.optString(sMsg);
                        return;
                    }
                    // Music always expects the paged object shape. A plain data array throws here
                    // and yields no entries.
                    JSONObject dataObj = obj.getJSONObject(sData);
                    currentPage = dataObj.getInt(sCurrentPage);
                    lastPage = dataObj.getInt(sLastPage);
                    JSONArray array = dataObj.getJSONArray(sData);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        WebMusicInfo info = new WebMusicInfo();
                        info.setMusicUrl(o.optString(sFile));
                        info.setMusicName(o.optString(sName));
                        info.setId(o.optLong("id"));

                        int duration = o.optInt(sDuration) * 1000;
                        if ("audio".equals(url)) {
                            // "audio" entries get at least 1000. A missing duration, which reads
                            // as 0, becomes 1000, while 3 becomes 3000.
                            info.setDuration(Math.max(1000, duration));
                        } else {
                            info.setDuration(duration);
                        }
                        String fileUrl = info.getMusicUrl();
                        // The local path is derived from the address by PathUtils.getMusicPath.
                        String localPath = PathUtils.getMusicPath(fileUrl);
                        info.setLocalPath(localPath);
                        info.checkExists();
                        results.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                if (mCallBack != null && !isRecycled) {
                    if (mCallBack instanceof PageCallBack) {
                        ((PageCallBack) mCallBack).onPageLoaded(results, label, currentPage, lastPage);
                    } else if (mCallBack instanceof SortPageCallBack) {
                        ((SortPageCallBack) mCallBack).onPageLoaded(results, label, currentPage, lastPage);
                    }
                }
            }
        });
    }

    /*
     * ----------------------------- 以下解码 -----------------------------------
     *
     */


    public static ArrayList<ISortApi> onParseSortList(String data) {
        // Parses a sort envelope for any caller, reading the same fields as getApiSort's parser. A
        // non-zero code returns an empty list, a parse error returns a partial list, and the
        // result is never null.
        ArrayList<ISortApi> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt(sCode);
            if (code != 0) {
                return list;
            }
            JSONArray jArray = jsonObject.getJSONArray(sData);
            int length = jArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    ISortApi sortApi = new ISortApi();
                    sortApi.setId(jObject.optString(sId));
                    sortApi.setName(jObject.optString(sName));
                    sortApi.setNameEn(jObject.optString(sNameEn));
                    sortApi.setType(jObject.optString(sType));
                    sortApi.setIcon(jObject.optString(sIcon));
                    sortApi.setIconChecked(jObject.optString(sIconChecked));
                    sortApi.setIconUnchecked(jObject.optString(sIconUnchecked));
                    sortApi.setUpdatetime(jObject.optString(sUpdateTime));

                    JSONObject extra = jObject.optJSONObject(sExtra);
                    if (extra != null) {
                        String sBg = extra.optString(sExtraBg);
                        sortApi.setBgColor(sBg);
                    }
                    list.add(sortApi);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Behaves the same as onParseSortList.
     */
    public static ArrayList<ISortApi> onParseTypeJson(String data) {
        ArrayList<ISortApi> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt(sCode);
            if (code != 0) {
                return list;
            }
            JSONArray jArray = jsonObject.getJSONArray(sData);
            int length = jArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    ISortApi sortApi = new ISortApi();
                    sortApi.setId(jObject.optString(sId));
                    sortApi.setName(jObject.optString(sName));
                    sortApi.setNameEn(jObject.optString(sNameEn));
                    sortApi.setType(jObject.optString(sType));
                    sortApi.setIcon(jObject.optString(sIcon));
                    sortApi.setIconChecked(jObject.optString(sIconChecked));
                    sortApi.setIconUnchecked(jObject.optString(sIconUnchecked));
                    sortApi.setUpdatetime(jObject.optString(sUpdateTime));
                    JSONObject extra = jObject.optJSONObject(sExtra);
                    if (extra != null) {
                        String sBg = extra.optString(sExtraBg);
                        sortApi.setBgColor(sBg);
                    }
                    list.add(sortApi);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static SortResult onParseTypeJsonSticker(boolean type, String result, List<String> ids) {
        // Stays null unless code is 0, so SortResult gets a null list on a server error or a
        // missing code. message stays null on success.
        ArrayList<ISortApi> sortApis = null;
        String message = null;
        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt(sCode);
            if (code == 0) {
                sortApis = new ArrayList<>();
                JSONArray jArray = response.getJSONArray(sData);
                int length = jArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String id = jObject.optString(sId);
                        // type true keeps only the ids in the list, and false keeps all others.
                        // With ids ["3","5"], true keeps entries 3 and 5, while false keeps every
                        // entry except those. ids must not be null.
                        boolean ok = type ? ids.contains(id) : !ids.contains(id);

                        if (ok) {
                            jObject.optInt(sVersion);

                            // No extra object or background color is read for these entries.
                            ISortApi sortApi = new ISortApi();
                            sortApi.setId(id);
                            sortApi.setName(jObject.optString(sName));
                            sortApi.setNameEn(jObject.optString(sNameEn));
                            sortApi.setType(jObject.optString(sType));
                            sortApi.setIcon(jObject.optString(sIcon));
                            sortApi.setIconChecked(jObject.optString(sIconChecked));
                            sortApi.setIconUnchecked(jObject.optString(sIconUnchecked));
                            sortApi.setUpdatetime(jObject.optString(sUpdateTime));
                            sortApis.add(sortApi);
                        }
                    }
                }
            } else {
                message = response.optString(sMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        return new SortResult(sortApis, message);
    }


    /**
     * Parses paint entries. Empty input or a non-zero code returns an empty list, a parse error
     * returns what was built so far, and the result is never null.
     */
    public static List<AnimPaint> parsePaintList(String json) {
        List<AnimPaint> animPaintList = new ArrayList<>();
        if (TextUtils.isEmpty(json))
            return animPaintList;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            if (code != 0) {
                return animPaintList;
            }
            JSONArray jArray = jsonObject.getJSONArray("data");
            int length = jArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    AnimPaint animPaint = new AnimPaint(jObject.optString("id"), jObject.optString("cover"), jObject.optString("file"));

                    String url = animPaint.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // The local path is the paint directory for the address. If that directory
                        // contains a subdirectory, the first one listFiles returns is used
                        // instead. listFiles has no guaranteed order, so with several
                        // subdirectories the choice is not fixed. A missing directory leaves the
                        // directory path itself.
                        File paintDir = new File(PathUtils.getAnimPaintPath(url));
                        String folderPath = paintDir.getAbsolutePath();
                        File[] files = paintDir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file.isDirectory()) {
                                    folderPath = file.getAbsolutePath();
                                    break;
                                }
                            }
                        }
                        animPaint.setLocalPath(folderPath);
                    }
                    animPaintList.add(animPaint);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return animPaintList;
    }

    /**
     * Builds a fixed equalizer list from bundled assets without any request, yet still aborts
     * without a network like the other loaders. The context argument supplies the names.
     */
    public void getEqualizer(Context context) {
        if (abortIfNoNetwork()) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final ArrayList<EqualizerResponse> results = new ArrayList<>();
            private String message = null;

            @Override
            public void onBackground() {
                // The string array must hold at least 21 names, because entries 0 through 20 are
                // read. A shorter array throws inside the runnable.
                String[] dataList = context.getResources().getStringArray(R.array.vemultitrack_eq_list);
                // Each entry pairs an asset zip address numbered 1 to 21 with a name from the
                // array and a fixed id string.
                results.add(new EqualizerResponse("asset://eq/" + "1.zip", dataList[0], String.valueOf(46743524)));
                results.add(new EqualizerResponse("asset://eq/" + "2.zip", dataList[1], String.valueOf(47667045)));
                results.add(new EqualizerResponse("asset://eq/" + "3.zip", dataList[2], String.valueOf(48590566)));
                results.add(new EqualizerResponse("asset://eq/" + "4.zip", dataList[3], String.valueOf(49514087)));
                results.add(new EqualizerResponse("asset://eq/" + "5.zip", dataList[4], String.valueOf(50437608)));
                results.add(new EqualizerResponse("asset://eq/" + "6.zip", dataList[5], String.valueOf(51361129)));
                results.add(new EqualizerResponse("asset://eq/" + "7.zip", dataList[6], String.valueOf(52284650)));
                results.add(new EqualizerResponse("asset://eq/" + "8.zip", dataList[7], String.valueOf(53208171)));
                results.add(new EqualizerResponse("asset://eq/" + "9.zip", dataList[8], String.valueOf(54131692)));
                results.add(new EqualizerResponse("asset://eq/" + "10.zip", dataList[9], String.valueOf(1448648402)));

                results.add(new EqualizerResponse("asset://eq/" + "11.zip", dataList[10], String.valueOf(1449571923)));
                results.add(new EqualizerResponse("asset://eq/" + "12.zip", dataList[11], String.valueOf(1450495444)));
                results.add(new EqualizerResponse("asset://eq/" + "13.zip", dataList[12], String.valueOf(1451418965)));
                results.add(new EqualizerResponse("asset://eq/" + "14.zip", dataList[13], String.valueOf(1452342486)));
                results.add(new EqualizerResponse("asset://eq/" + "15.zip", dataList[14], String.valueOf(1453266007)));
                results.add(new EqualizerResponse("asset://eq/" + "16.zip", dataList[15], String.valueOf(1454189528)));
                results.add(new EqualizerResponse("asset://eq/" + "17.zip", dataList[16], String.valueOf(1455113049)));
                results.add(new EqualizerResponse("asset://eq/" + "18.zip", dataList[17], String.valueOf(1456036570)));
                results.add(new EqualizerResponse("asset://eq/" + "19.zip", dataList[18], String.valueOf(1456960091)));
                results.add(new EqualizerResponse("asset://eq/" + "20.zip", dataList[19], String.valueOf(1477277553)));
                results.add(new EqualizerResponse("asset://eq/" + "21.zip", dataList[20], String.valueOf(1478201074)));
            }

            @Override
            public void onEnd() {
                if (results.size() <= 0) {
                    notifyFailed(message);
                    return;
                }
                // Always reported under category "0". message is never set, so a failure would
                // arrive with null.
                notifyDataLoaded(results, "0");
            }
        });
    }

    /**
     * Every loader's failure path goes through onFailed, whichever sub-interface is supplied, and
     * the message may be null.
     */
    public interface CallBack {
        void onFailed(String message);
    }

    /**
     * Receives getApiSort results; the raw ArrayList holds ISortApi items.
     */
    public interface SortCallBack extends CallBack {
        void onSortLoaded(ArrayList sortList);
    }

    /**
     * Receives both sort and data results, and takes priority over DataCallBack in
     * notifyDataLoaded.
     */
    public interface SortAndDataCallBack<E> extends CallBack {
        void onSortLoaded(ArrayList<ISortApi> sortList);

        void onDataLoaded(List<E> data, String category);
    }

    /**
     * Receives every list routed through notifyDataLoaded. The element type depends on the loader,
     * for example WebFilterInfo from getFilterData and ItemVoice from getAnchorList.
     */
    public interface DataCallBack extends CallBack {

        void onDataLoaded(List data, String category);
    }

    /**
     * Receives only the paged results of the paged getTemplate and of getMusic. nCurPage and
     * nMaxPage come from current_page and last_page.
     */
    public interface PageCallBack<T> extends CallBack {
        void onPageLoaded(List<T> data, String category, int nCurPage, int nMaxPage);
    }

    /**
     * Combines sort results with paged data; notifySortLoaded tries it last.
     */
    public interface SortPageCallBack<T> extends CallBack {
        void onSortLoaded(ArrayList<T> sortList);

        void onPageLoaded(List<T> data, String category, int nCurPage, int nMaxPage);
    }

}
