/*
 * Describes one doodle brush template: its sort and category, name, description, version, brush
 * settings (DoodleConfig) and local folder. An instance is built either from a sort and category,
 * with the folder derived from the category file, or from a folder alone. parsingConfig then fills
 * the name, description, version and settings from JSON text. copy and setConfig take every field
 * from another instance, passing the settings through DoodleConfig.copy(). writeToParcel and
 * readFromParcel use the same field order.
 */
package com.pelvovik.model.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.PathUtils;
import com.alvaza.doodle.DoodleConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 涂鸦模板配置
 */
public class DoodleInfoConfig implements Parcelable {

    private ISortApi sortApi; //分类
    private ICategoryApi categoryApi;//该分类下的模板
    private float version;//模板版本
    private String name;//模板名称
    private String describe;//模板描述
    private DoodleConfig config;//涂鸦配置
    private String localPath;//本地文件夹


    /**
     * A brush known only by its folder (a saved doodle step); no sort or category.
     */
    public DoodleInfoConfig(String localPath) {
        this.localPath = localPath;
    }

    public DoodleInfoConfig(ISortApi sortApi, ICategoryApi categoryApi) {
        this.sortApi = sortApi;
        this.categoryApi = categoryApi;
        // categoryApi must not be null, because its file name is turned into the doodle folder
        // path.
        this.localPath = PathUtils.getDoodlePath(categoryApi.getFile());
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    public float getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public DoodleConfig getConfig() {
        return config;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    /**
     * The path-only constructor is used, and then setConfig overwrites every field, localPath
     * included, from this instance.
     */
    public DoodleInfoConfig copy() {
        // The folder given here is overwritten by setConfig, which copies every field from this
        // instance.
        DoodleInfoConfig infoConfig = new DoodleInfoConfig(localPath);
        infoConfig.setConfig(this);
        return infoConfig;
    }

    /**
     * The sort, category and strings are assigned directly rather than copied. The settings are
     * replaced only when the source has some, so a null source config leaves this instance's
     * config as it was.
     */
    public void setConfig(DoodleInfoConfig config) {
        this.sortApi = config.sortApi;
        this.categoryApi = config.categoryApi;
        this.version = config.version;
        this.name = config.name;
        this.describe = config.describe;
        this.localPath = config.localPath;
        if (null != config.config) {
            this.config = config.config.copy();
        }
    }

    public boolean isDisabledHardness() {
        // Returns false when no settings have been parsed or set.
        return null != config && config.isDisabledHardness();
    }

    /**
     * Returns true only when the text parses, contains a "config" object, and Gson produces a
     * non-null DoodleConfig. The name, description and version are assigned even when the result
     * is false. A missing "version" yields NaN.
     */
    public boolean parsingConfig(String localPath, String config) {
        try {
            JSONObject json = new JSONObject(config);
            this.name = json.optString("name");
            this.describe = json.optString("describe");
            this.version = (float) json.optDouble("version");
            JSONObject configJson = json.optJSONObject("config");
            if (null != configJson) {
                this.config = Gson.getInstance().getGson().fromJson(configJson.toString(), new TypeToken<DoodleConfig>() {
                }.getType());
                if(null != this.config){
                    // The root path comes from the localPath argument, not from the field, so the
                    // two can differ.
                    this.config.setRootPath(localPath);
                    return true;
                }
            }
        } catch (JSONException e) {
            // Only JSON parse errors are caught here. Any fields already assigned before the error
            // are kept, and false is returned.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order (sort, category, version, name, description, config, folder) must stay in step
        // with readFromParcel.
        dest.writeParcelable(this.sortApi, flags);
        dest.writeParcelable(this.categoryApi, flags);
        dest.writeFloat(this.version);
        dest.writeString(this.name);
        dest.writeString(this.describe);
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.localPath);
    }

    /**
     * Overwrites every field, including with nulls. This lets an existing instance be refilled as
     * well as built by the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        this.sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        this.categoryApi = in.readParcelable(ICategoryApi.class.getClassLoader());
        this.version = in.readFloat();
        this.name = in.readString();
        this.describe = in.readString();
        this.config = in.readParcelable(DoodleConfig.class.getClassLoader());
        this.localPath = in.readString();
    }

    public DoodleInfoConfig(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DoodleInfoConfig> CREATOR = new Creator<DoodleInfoConfig>() {
        @Override
        public DoodleInfoConfig createFromParcel(Parcel source) {
            return new DoodleInfoConfig(source);
        }

        @Override
        public DoodleInfoConfig[] newArray(int size) {
            return new DoodleInfoConfig[size];
        }
    };
}
