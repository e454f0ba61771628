package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.models.MaskObject;
import com.pelvovik.R;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.mask.MirrorRender;
import com.pelvovik.ui.mask.QuadrilateralRender;
import com.pelvovik.ui.mask.RectangleRender;
import com.pelvovik.ui.mask.ShapeRender;
import com.pelvovik.utils.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shape masks registered with the engine in this run: name to filter id and folder.
 */
public class MaskManager {

    public MaskManager() {
    }

    public static volatile MaskManager instance = null;

    public static MaskManager getInstance() {
        if (instance == null) {
            synchronized (MaskManager.class) {
                if (instance == null) {
                    instance = new MaskManager();
                }
            }
        }
        return instance;
    }

    private final HashMap<String, Integer> registered = new HashMap<>();
    private final HashMap<Integer, String> localPaths = new HashMap<>();

    /**
     * Keeps a mask the engine registered under id, found in folder path.
     */
    public void add(String name, int id, String path) {
        registered.put(name, id);
        localPaths.put(id, path);
    }

    /**
     * The filter id of a registered mask, 0 when the name is not registered.
     */
    public int getRegistered(String name) {
        Integer id = name == null ? null : registered.get(name);
        return id == null ? 0 : id;
    }

    /**
     * The folder of the mask registered under id, null when there is none.
     */
    public String getLocalPath(int id) {
        return localPaths.get(id);
    }

    private static final String NONE = "none";
    private Context mContext;

    /**
     * Keeps the application context; the masks register when first used.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Forgets the registered masks (the engine drops them when the SDK is reset).
     */
    public void recycle() {
        registered.clear();
        localPaths.clear();
    }

    public String getNoneName() {
        return NONE;
    }

    /**
     * Registers the built-in mask of that name from its folder (PathUtils.getMaskPath(name)) and
     * gives the mask its id; false when the folder does not register.
     */
    public boolean init(Context context, String name, MaskObject maskObject) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String path = PathUtils.getMaskPath(name);
        int id = TemplateUtils.registeredMask(path);
        if (id <= 0) {
            return false;
        }
        add(name, id, path);
        if (maskObject != null) {
            maskObject.setMaskId(id);
            maskObject.setLocalPath(path);
        }
        return true;
    }

    /**
     * Registers a mask folder (a splice material) and returns its id, 0 when it does not register.
     */
    public int registerMaskFolder(Context context, String path) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        int id = TemplateUtils.registeredMask(path);
        if (id > 0) {
            add(new File(path).getName(), id, path);
        }
        return id;
    }

    /**
     * The masks of the mask panel, "none" first; each shape mask has the render that draws its
     * handles.
     */
    public ArrayList<MaskInfo> getMaskList(Context context, boolean isPad) {
        ArrayList<MaskInfo> list = new ArrayList<>();
        list.add(new MaskInfo(context.getString(R.string.vemultitrack_none), NONE, R.drawable.none, null));
        list.add(new MaskInfo(context.getString(R.string.mask_line), "line", 0, new MirrorRender(context)));
        list.add(new MaskInfo(context.getString(R.string.mask_parallel), "Mirror", 0, new MirrorRender(context)));
        list.add(new MaskInfo(context.getString(R.string.mask_circle), "circle", 0, new ShapeRender(context)));
        list.add(new MaskInfo(context.getString(R.string.mask_rectangle), "Rectangle", 0, new RectangleRender(context)));
        list.add(new MaskInfo(context.getString(R.string.mask_love), "love", 0, new ShapeRender(context)));
        list.add(new MaskInfo(context.getString(R.string.mask_star), "star", 0, new ShapeRender(context)));
        list.add(new MaskInfo(context.getString(R.string.mask_polygon), "Quadrilateral", 0, new QuadrilateralRender(context)));
        return list;
    }

    /**
     * The downloaded shape of a category item: its folder's config.json names the picture or
     * video ("media") and whether it repeats ("repeat" 1); without a config the first file of
     * the folder is used, not repeated. Null when there is no such file.
     */
    public MaskConfig parsing(ICategoryApi categoryApi) {
        if (categoryApi == null || TextUtils.isEmpty(categoryApi.getLocalPath())) {
            return null;
        }
        File folder = new File(categoryApi.getLocalPath());
        String content = PathUtils.readTextFile(folder.getAbsolutePath(), "config.json");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                String media = json.optString("media");
                if (!TextUtils.isEmpty(media)) {
                    File file = new File(folder, media);
                    return file.exists() ? new MaskConfig(file.getAbsolutePath(), json.optInt("repeat") == 1) : null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (folder.isFile()) {
            return new MaskConfig(folder.getAbsolutePath(), false);
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".json")) {
                    return new MaskConfig(file.getAbsolutePath(), false);
                }
            }
        }
        return null;
    }
}
