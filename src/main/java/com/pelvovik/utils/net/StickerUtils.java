/*
 * Keeps two in-memory sticker style lists, the library's and the locally kept ones, and looks
 * styles up in them by pid or resource id; adding through addStyle or putStyleInfo replaces the
 * entry with the same pid. createStyleInfo turns a picture or video into a style on disk: it
 * copies the file into a style folder, writes a one-frame config.json beside it and builds the
 * StyleInfo from that config.
 */
package com.pelvovik.utils.net;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.CommonStyleUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The sticker styles: the library's list, the styles kept locally, and stickers made from the
 * user's own picture or video (a style folder with a config.json written for it).
 */
public class StickerUtils {

    private static StickerUtils instance;

    private final ArrayList<StyleInfo> styleInfos = new ArrayList<>();
    private final ArrayList<StyleInfo> cachedStyles = new ArrayList<>();

    public static synchronized StickerUtils getInstance() {
        if (instance == null) {
            instance = new StickerUtils();
        }
        return instance;
    }

    /**
     * Both this and getStyleList return the live library list itself, not a copy.
     */
    public ArrayList<StyleInfo> getStyleInfos() {
        return styleInfos;
    }

    public ArrayList<StyleInfo> getStyleList() {
        return styleInfos;
    }

    public ArrayList<StyleInfo> getCachedStyleList() {
        return cachedStyles;
    }

    public synchronized void addStyle(StyleInfo info) {
        SubUtils.replaceOrAdd(cachedStyles, info);
    }

    public synchronized void putStyleInfo(StyleInfo info) {
        SubUtils.replaceOrAdd(styleInfos, info);
    }

    /**
     * The style with this pid; for a library sticker whose pid is not known, the one of its
     * resource id.
     */
    public synchronized StyleInfo getStyleInfo(int pid, String resourceId) {
        // Pid matches win over resource id matches, and at each step the library list is searched
        // before the kept styles; an empty resourceId skips the second pass and gives null.
        for (StyleInfo info : styleInfos) {
            if (info.pid == pid) {
                return info;
            }
        }
        for (StyleInfo info : cachedStyles) {
            if (info.pid == pid) {
                return info;
            }
        }
        if (!TextUtils.isEmpty(resourceId)) {
            for (StyleInfo info : styleInfos) {
                if (resourceId.equals(info.resourceId)) {
                    return info;
                }
            }
            for (StyleInfo info : cachedStyles) {
                if (resourceId.equals(info.resourceId)) {
                    return info;
                }
            }
        }
        return null;
    }

    public StyleInfo createLocalStyle(Context context, MediaObject object, File parent) {
        return createStyleInfo(context, object, parent);
    }

    /**
     * A sticker style made from a picture or video: the file is copied into
     * parent/custom_<hash>/file as frame 0, a config.json is written for it and read back.
     */
    public StyleInfo createStyleInfo(Context context, MediaObject object, File parent) {
        // The folder name comes from the media object's hash code, so a repeat call with the same
        // hash code writes into the same folder.
        String code = "custom_" + object.hashCode();
        File configDir = new File(new File(parent, code), "file");
        configDir.mkdirs();

        File source = new File(object.getMediaPath());
        String fileName = source.getName();
        // A dot at index 0 does not count as an extension. clip.MP4 gives name clip, extension mp4
        // and the copy clip0.mp4; photo.jpg is copied unchanged as photo0.png; a name with no dot
        // is treated as png.
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot + 1).toLowerCase() : "png";
        boolean video = "mp4".equals(ext) || "webm".equals(ext);
        FileUtils.syncCopyFile(source, new File(configDir, name + "0." + (video ? ext : "png")), null);

        JSONObject json = new JSONObject();
        try {
            json.put("ver", 1);
            json.put("name", name);
            json.put("width", object.getWidth());
            json.put("height", object.getHeight());
            json.put("centerX", 0.5);
            json.put("centerY", 0.5);
            if (video) {
                // A video is flagged by a key named after its extension, mp4 or webm, set to 1.
                json.put(ext, 1);
            }
            // One frame at time 0 showing picture 0, the 0 in the copied file's name.
            JSONArray frames = new JSONArray();
            JSONObject frame = new JSONObject();
            frame.put("time", 0);
            frame.put("pic", 0);
            frames.put(frame);
            json.put("frameArray", frames);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File config = new File(configDir, "config.json");
        FileUtils.writeText2File(json.toString(), config);

        StyleInfo style = new StyleInfo(true, false);
        style.mlocalpath = configDir.getAbsolutePath();
        CommonStyleUtils.readConfig(config, style);
        // Fields assigned after readConfig take precedence over anything it sets for them.
        style.isdownloaded = true;
        style.code = code;
        style.caption = code;
        // The pid, also used as index, is the hash of the folder name, so styles made into the
        // same folder replace each other when added to a list.
        style.pid = code.hashCode();
        style.index = style.pid;
        style.icon = object.getMediaPath();
        style.category = "custom_";
        style.st = CommonStyleUtils.STYPE.special;
        return style;
    }

    /** Forgets the loaded and the cached styles. */
    public synchronized void clear() {
        styleInfos.clear();
        cachedStyles.clear();
    }
}
