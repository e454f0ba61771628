package com.pelvovik.database;

import android.text.TextUtils;

import com.pelvovik.model.ICategoryApi;

import java.util.ArrayList;

/**
 * The fonts downloaded from the library, by their file.
 */
public class FontData extends JsonRecordData<ICategoryApi> {

    private static FontData instance;

    public static synchronized FontData getInstance() {
        if (instance == null) {
            instance = new FontData();
        }
        return instance;
    }

    private FontData() {
        super("font", ICategoryApi.class);
    }

    @Override
    protected String keyOf(ICategoryApi font) {
        return font.getFile();
    }

    public ArrayList<ICategoryApi> getAll() {
        return queryAll();
    }

    /**
     * Forgets the font when it is still the version with this update time.
     */
    public boolean delete(String file, String updatetime) {
        ICategoryApi font = query(file);
        if (font == null || !TextUtils.equals(font.getUpdatetime(), updatetime)) {
            return false;
        }
        return delete(file);
    }
}
