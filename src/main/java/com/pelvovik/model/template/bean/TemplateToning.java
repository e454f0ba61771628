/*
 * Holds one color-toning entry of a template and converts it between JSON, the editor's FilterInfo
 * built by getData, and a FilterInfo taken in by setData. The toning values live in a BaseToning.
 * An optional nested TemplateFilter carries a lookup filter whose config, network ids and name are
 * merged into the FilterInfo that getData builds. Timeline bounds are kept in seconds and turned
 * into milliseconds only when that FilterInfo is built. moveFile only forwards to the nested
 * filter.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.filter.ToningHelper;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调色
 */
public class TemplateToning implements BaseInfo<FilterInfo> {
    private static final String TAG = "TemplateToning";

    /**
     * Owns the toning parameter values, which the JSON methods, setData and getData all read or
     * write through it.
     */
    private BaseToning mBaseToning = new BaseToning();
    /**
     * Optional lookup filter; null when the JSON had no filter key or the FilterInfo given to
     * setData had no lookup config.
     */
    private TemplateFilter mTemplateFilter;
    /**
     * Cache for getData: once built it is returned as is, and nothing in this class sets it back
     * to null.
     */
    public FilterInfo mFilterInfo;
    public int mId;

    public float timelineFrom;
    public float timelineTo;

    private int level;
    private String name;

    private static final String KEY_FILTER = "filter";

    /**
     * Shared by toJson and toDraftJson, so both produce the same object. The nested filter's own
     * timelineFrom, timelineTo and pipType are removed before nesting, so only the outer values
     * (pipType 2 here) describe this entry.
     */
    private void json(JSONObject object) throws JSONException {
        object.put("pipType", 2);
        Helper.putNumber(object, "timelineFrom", timelineFrom);
        Helper.putNumber(object, "timelineTo", timelineTo);
        mBaseToning.toJsonToing(object);
        if (mTemplateFilter != null) {
            JSONObject jsonObject = mTemplateFilter.toJson();
            jsonObject.remove("timelineFrom");
            jsonObject.remove("timelineTo");
            jsonObject.remove("pipType");
            object.put(KEY_FILTER, jsonObject);
        }
    }

    @Override
    public ResultInfo moveFile(String frontPath, String backPath, String backRelative) {
        if (mTemplateFilter != null) {
            return mTemplateFilter.moveFile(frontPath, backPath, backRelative);
        }
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;
        // The nested filter is created only when the key is present; otherwise any earlier
        // mTemplateFilter is kept.
        if (object.has(KEY_FILTER)) {
            mTemplateFilter = new TemplateFilter();
            mTemplateFilter.readJson(object.optJSONObject(KEY_FILTER));
        }
        timelineFrom = (float) object.optDouble("timelineFrom");
        // Negative starts are clamped, so -0.5 becomes 0; the end time is taken as read.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) object.optDouble("timelineTo");
        mBaseToning.readJsonToning(object);
        return true;
    }

    public JSONObject toDraftJson() {
        JSONObject object = new JSONObject();
        try {
            json(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            json(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 升级操作
     */
    public void upgrade() {
        mBaseToning.upgrade();
    }

    public int getId() {
        return mId;
    }

    @Override
    public FilterInfo getData(String path) {
        if (mFilterInfo == null) {
            IMediaParamImp mediaParamImp = new IMediaParamImp();
            mBaseToning.toParam(mediaParamImp);
            // The base FilterInfo carries the toning params, with the second-based bounds
            // converted by Utils.floatToMillis.
            mFilterInfo = new FilterInfo(mediaParamImp, Utils.floatToMillis(timelineFrom), Utils.floatToMillis(timelineTo));
            if (mTemplateFilter != null) {
                FilterInfo filterInfo = mTemplateFilter.getData(path);
                if (filterInfo != null) {
                    VisualFilterConfig lookupConfig = filterInfo.getLookupConfig();
                    // Lookup data, network ids and name are copied only when the nested filter
                    // actually yields a lookup config.
                    if (lookupConfig != null) {
                        mFilterInfo.setLookupConfig(lookupConfig);
                        mFilterInfo.setNetworkId(filterInfo.getCategory(), filterInfo.getResourceId());
                        mFilterInfo.setName(filterInfo.getName());
                    }
                }
            }
            mFilterInfo.setLevel(level);
            mFilterInfo.setToningName(name);
        }
        return mFilterInfo;
    }

    @Override
    public boolean setData(FilterInfo info) {
        if (info == null || info.getMediaParamImp() == null) return false;
        // Cleared first, so a FilterInfo without toning configs or without a lookup config leaves
        // no earlier nested filter behind.
        mTemplateFilter = null;
        mId = info.getId();
        // Toning values and the nested filter are taken over only when ToningHelper builds at
        // least one config from the params; id, times, level and name are copied in any case.
        if (ToningHelper.buildFilterConfigs(info.getMediaParamImp()).size() > 0) {
            if (info.getLookupConfig() != null) {
                mTemplateFilter = new TemplateFilter();
                mTemplateFilter.setData(info);
            }
            mBaseToning.readConfigValue(info.getMediaParamImp());
        }
        timelineFrom = Utils.intMillisToSeconds(info.getStartTime());
        timelineTo = Utils.intMillisToSeconds(info.getEndTime());
        level = info.getLevel();
        name = info.getToningName();
        return true;
    }
}
