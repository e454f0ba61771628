/*
 * Bundles a theme's sort and category descriptors, a path and an optional Material, and moves them
 * through a Parcel in a fixed order.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

public class ThemeData implements Parcelable {

    private String path;

    private ISortApi sortApi;

    private ICategoryApi categoryApi;

    private Material material;

    public ThemeData(ISortApi sortApi, ICategoryApi categoryApi, String path){
        this.sortApi = sortApi;
        this.categoryApi = categoryApi;
        this.path = path;
    }

    /**
     * Shallow copy: the new object shares the same descriptor and Material instances with the
     * original.
     */
    public ThemeData copy(){
        ThemeData themeData = new ThemeData(sortApi, categoryApi, path);
        themeData.material = material;
        return themeData;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    /**
     * The two ids are joined as text and hashed, so equal sort and category ids always give the
     * same value; a null descriptor throws NullPointerException.
     */
    public int getId(){
        return (sortApi.getId() + categoryApi.getId()).hashCode();
    }

    public Material getMaterial() {
        return material;
    }

    public String getPath() {
        return path;
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: sort, category, path, material; a material written
     * as null is read back as null.
     */
    public void readFromParcel(Parcel source) {
        sortApi = source.readParcelable(ISortApi.class.getClassLoader());
        categoryApi = source.readParcelable(ICategoryApi.class.getClassLoader());
        path = source.readString();
        material = source.readParcelable(Material.class.getClassLoader());
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sortApi, flags);
        dest.writeParcelable(categoryApi, flags);
        dest.writeString(path);
        dest.writeParcelable(material, flags);
    }

    public static final Creator<ThemeData> CREATOR = new Creator<ThemeData>() {
        @Override
        public ThemeData createFromParcel(Parcel source) {
            return new ThemeData(source);
        }

        @Override
        public ThemeData[] newArray(int size) {
            return new ThemeData[size];
        }
    };

    public ThemeData(Parcel source) {
        readFromParcel(source);
    }
}
