package com.pelvovik.model.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.DoodleItem;
import com.pelvovik.manager.DoodleManager;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One stroke (or shape or fill) of a doodle with the brush it was drawn with. In a draft or
 * template it is saved as the brush's folder ("folderPath", relative to the draft once moved)
 * and the item ("item").
 */
public class DoodleStep implements Parcelable {
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_ITEM = "item";

    private DoodleItem item;
    private DoodleInfoConfig config;
    private String folderPath;
    private JSONObject itemJson;

    public DoodleStep() {
    }

    public DoodleStep(DoodleItem item, DoodleInfoConfig config) {
        this.item = item;
        this.config = config;
        if (config != null) {
            folderPath = config.getLocalPath();
        }
    }

    public DoodleItem getItem() {
        return item;
    }

    public DoodleInfoConfig getConfig() {
        return config;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_FOLDER_PATH, folderPath);
            if (item != null) {
                json.put(KEY_ITEM, item.toJson());
            } else if (itemJson != null) {
                json.put(KEY_ITEM, itemJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads what toJson wrote; the item is made by parse, once the root folder is known.
     */
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        folderPath = json.optString(KEY_FOLDER_PATH, null);
        itemJson = json.optJSONObject(KEY_ITEM);
        return itemJson != null;
    }

    /**
     * Loads the brush from its folder (relative paths against rootPath) and makes the item;
     * false when the step has no item or the brush does not load.
     */
    public boolean parse(String rootPath) {
        if (itemJson == null) {
            return item != null;
        }
        String path = TemplateUtils.getPath(rootPath, folderPath);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        DoodleInfoConfig infoConfig = new DoodleInfoConfig(path);
        DoodleManager.getInstance().parsingConfig(infoConfig);
        if (infoConfig.getConfig() == null) {
            return false;
        }
        config = infoConfig;
        item = DoodleItem.fromJson(itemJson, infoConfig.getConfig());
        return true;
    }

    /**
     * Copies the brush folder into newRootPath and keeps its path as newRelativePath/name.
     */
    public ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath) {
        String path = TemplateUtils.getPath(oldRootPath, folderPath);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return new ResultInfo(folderPath + " is missing");
        }
        File from = new File(path);
        File to = new File(newRootPath, from.getName());
        final boolean[] failed = {false};
        FileUtils.syncCopyFolder(from, to, new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int p, int max) {
                return false;
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        if (failed[0]) {
            return new ResultInfo(folderPath + " move error");
        }
        folderPath = newRelativePath + "/" + from.getName();
        return new ResultInfo();
    }

    public DoodleStep copy() {
        DoodleStep step = new DoodleStep();
        step.item = item == null ? null : item.copy();
        step.config = config == null ? null : config.copy();
        step.folderPath = folderPath;
        step.itemJson = itemJson;
        return step;
    }

    protected DoodleStep(Parcel in) {
        item = in.readParcelable(DoodleItem.class.getClassLoader());
        config = in.readParcelable(DoodleInfoConfig.class.getClassLoader());
        folderPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(item, flags);
        dest.writeParcelable(config, flags);
        dest.writeString(folderPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleStep> CREATOR = new Creator<DoodleStep>() {
        @Override
        public DoodleStep createFromParcel(Parcel in) {
            return new DoodleStep(in);
        }

        @Override
        public DoodleStep[] newArray(int size) {
            return new DoodleStep[size];
        }
    };
}
