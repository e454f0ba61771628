/*
 * Keeps one shared registry of sticker styles and builds style data from files on disk. loadStyles
 * fills two lists: database styles, parsed from their local folders and merged by id into
 * dataStyles, and user-made styles from saved folders, appended to localStyles. findStyle searches
 * dataStyles first, then localStyles, so a data style wins over a custom one with the same id.
 * Static helpers turn a folder's image, APNG or video into frame entries and a duration.
 * createCustomSticker copies a picked media file into a new folder, writes a config.json for it
 * and parses it back into a style.
 */
package com.dalrivio.publik.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alvaza.apng.animation.apng.decode.APNGParser;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;
import com.pelvovik.database.StickerData;
import com.dalrivio.publik.database.StickerLocalData;
import com.dalrivio.publik.model.ApngInfo;
import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TimeArray;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerUtils {
    public static StickerUtils instance;
    public ArrayList dataStyles = new ArrayList();
    public ArrayList localStyles = new ArrayList();

    public static StickerUtils getInstance() {
        if (instance == null) {
            instance = new StickerUtils();
        }
        return instance;
    }

    public void clearAll() {
        dataStyles.clear();
        localStyles.clear();
    }

    /**
     * Replaces the first entry with the same id, or appends when none matches. With ids [3, 7], id
     * 7 overwrites index 1. Id 9 ends the loop with i == 2, equal to size, so it is added.
     */
    public void putStyle(StyleInfo styleInfo) {
        if (styleInfo == null) {
            return;
        }
        int i;
        for (i = 0; i < dataStyles.size(); i++) {
            StyleInfo info = (StyleInfo) dataStyles.get(i);
            if (info == null) {
                continue;
            }
            if (styleInfo.id == info.id) {
                dataStyles.set(i, styleInfo);
                break;
            }
        }
        if (i >= dataStyles.size()) {
            dataStyles.add(styleInfo);
        }
    }

    public void addLocalStyle(StyleInfo info) {
        localStyles.add(info);
    }

    public final StyleInfo findStyleById(ArrayList list, int id) {
        for (int i = 0, size = list.size(); i < size; i++) {
            StyleInfo info = (StyleInfo) list.get(i);
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Database styles are merged by id through putStyle, while custom folders are appended to
     * localStyles on every call.
     */
    public void loadStyles() {
        // 数据库的
        ArrayList styles = StickerData.getInstance().getAll(true);
        for (int i = 0; i < styles.size(); i++) {
            StyleInfo styleInfo = (StyleInfo) styles.get(i);
            // A style without a local path keeps only its database fields; otherwise its folder is
            // parsed into it.
            if (!TextUtils.isEmpty(styleInfo.localPath)) {
                File configFile = new File(styleInfo.localPath);
                CommonStyleUtils.parseDir(configFile, styleInfo);
            }
            // Set after parsing, so it overrides any type that parseDir may have written.
            styleInfo.styleType = CommonStyleUtils.STYPE.special;
            putStyle(styleInfo);
        }
        // 自定义
        ArrayList<String> paths = StickerLocalData.getInstance().getAll();
        for (int i = 0; i < paths.size(); i++) {
            String dir = paths.get(i);
            if (TextUtils.isEmpty(dir)) {
                continue;
            }
            StyleInfo localStyle = loadCustomStyle(dir);
            localStyles.add(localStyle);
        }
    }

    /**
     * icon and preview both point at the first frame's picture, or at an empty string when the
     * config yields no frames.
     */
    public StyleInfo loadCustomStyle(String dir) {
        StyleInfo localStyle = new StyleInfo(true, false);
        localStyle.localPath = dir;
        File config = new File(dir, "config.json");
        CommonStyleUtils.parseConfig(config, localStyle);
        localStyle.downloaded = true;
        String path = "";
        if (localStyle.frameArray.size() > 0) {
            FrameInfo frame = (FrameInfo) localStyle.frameArray.valueAt(0);
            path = frame.pic;
        }
        localStyle.icon = path;
        // Derived from the folder path's string hash, so the same folder always gets the same
        // code.
        localStyle.code = "custom_" + dir.hashCode();
        localStyle.preview = path;
        localStyle.category = "custom_";
        return localStyle;
    }

    public ArrayList getDataStyles() {
        return dataStyles;
    }

    public StyleInfo findStyle(int id) {
        StyleInfo styleInfo = findStyleById(dataStyles, id);
        if (styleInfo != null) {
            return styleInfo;
        }
        return findStyleById(localStyles, id);
    }

    /**
     * Uses <prstKey>.png if it exists, otherwise <prstKey>.apng. The existing frames are cleared
     * in either case before refilling.
     */
    public static void loadStickerFrames(String prstKey, File dir, StyleInfo info) {

        File png = new File(dir, prstKey + ".png");
        if (!png.exists()) {
            png = new File(dir, prstKey + ".apng");
        }
        info.frameArray.clear();

        // One frame per decoded image, itemTime apart, where itemTime is s2ms of the item
        // duration. With 4 frames and itemTime 50, the keys are 0, 50, 100 and 150, and duration
        // is 200.
        if (APNGParser.isAPNG(png.getAbsolutePath())) {
            ApngInfo apngInfo = ApngInfo.create(png, prstKey);
            int size = apngInfo.getFrameList().size();
            int itemTime = MiscUtils.s2ms(apngInfo.getItemDuration());
            for (int j = 0; j < size; j++) {
                int key = itemTime * j;
                FrameInfo element = new FrameInfo();
                element.time = key;
                element.pic = (String) apngInfo.getFrameList().get(j);
                info.frameArray.put(key, element);
            }
            info.duration = (itemTime * size);
        } else {
            // A non-APNG file is copied to <prstKey>0.png and used as a single frame at time 0.
            File frameFile = new File(dir, prstKey + "0" + ".png");
            FileUtils.syncCopyFile(png, frameFile, null);
            FrameInfo element = new FrameInfo();
            element.time = 0;
            element.pic = frameFile.getAbsolutePath();
            info.frameArray.put(0, element);
            info.duration = 200;
        }

        // A playback window over the whole duration is added only when none was configured.
        if (info.timeArrays.isEmpty()) {
            info.timeArrays.add(new TimeArray(0, info.duration));
        }
    }

    /**
     * The extension is mp4 unless kind is 2, which selects webm. The working copy is
     * <prstKey>0.<ext>, made from <prstKey>.<ext> when it is missing.
     */
    public static void loadVideoSticker(String prstKey, File dir, StyleInfo info) {
        String ext = "mp4";
        if (info.kind == 2) {
            ext = "webm";
        }
        File videoFile = new File(dir, prstKey + "." + ext);
        File imageFile = new File(dir, prstKey + "0" + "." + ext);
        // With neither file present, the style is left untouched, old frames included.
        if (!videoFile.exists() && !imageFile.exists()) {
            return;
        }
        if (!imageFile.exists()) {
            FileUtils.syncCopyFile(videoFile, imageFile, null);
        }
        info.frameArray.clear();
        try {
            MediaObject mediaObject = new MediaObject(imageFile.getAbsolutePath());

            FrameInfo element = new FrameInfo();
            element.time = 0;
            element.pic = mediaObject.getMediaPath();
            info.frameArray.put(0, element);

            // The media duration is multiplied by 1000 and truncated, so 2.5 gives 2500.
            info.duration = (int) (mediaObject.getDuration() * 1000);
            if (info.timeArrays.isEmpty()) {
                info.timeArrays.add(new TimeArray(0, info.duration));
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Width and height come from the first frame's file. With no frames, a missing file or media
     * that fails to open, they keep their previous values.
     */
    public static void readMediaSize(StyleInfo info) {
        if (info.frameArray.size() > 0) {
            FrameInfo el = (FrameInfo) info.frameArray.valueAt(0);
            String path = el.pic;
            if (FileUtils.isExist(path)) {
                try {
                    MediaObject object = new MediaObject(path);
                    info.width = object.getWidth();
                    info.height = object.getHeight();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the media into a "file" folder under a directory built from parent and the media
     * object's hash. It then writes config.json there and parses it into a new StyleInfo.
     */
    public StyleInfo createCustomSticker(Context context, MediaObject object, File parent) {
        MediaObject custom = object;
        String dir = PathUtils.getFilePath(parent.getPath(), "custom_" + custom.hashCode());
        File home = new File(dir);
        File configDir = new File(home, "file");
        PathUtils.checkPath(configDir);

        String path = UriUtils.getAbsolutePath(context, custom.getMediaPath());
        File bg = new File(path);
        String name = bg.getName();
        // The base name without its last extension, so cat.gif gives cat. A name with no dot makes
        // lastIndexOf return -1 and substring throw.
        String prstKey = name.substring(0, name.lastIndexOf("."));

        boolean isApng = false;
        String compress = null;
        // Videos and APNGs keep their own file name, while other motion images and stills are
        // saved as <prstKey>0.<ext>. These match the names loadStickerFrames and loadVideoSticker
        // look for.
        if (custom.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            FileUtils.syncCopyFile(bg, new File(configDir, name), null);
        } else if (custom.isMotionImage()) {
            String ext = name.substring(name.lastIndexOf(".") + 1);
            isApng = APNGParser.isAPNG(bg.getAbsolutePath());
            if (isApng) {
                FileUtils.syncCopyFile(bg, new File(configDir, name), null);
            } else {
                FileUtils.syncCopyFile(bg, new File(configDir, prstKey + "0" + "." + ext), null);
            }
        } else {
            // Compared by pixel area: 4000 × 3000 = 12,000,000 is above 3,686,400, so the image is
            // redrawn through getBitmapByMedia with 1280. It is saved as a temporary PNG, and
            // custom then reports the smaller size in the config.
            if (custom.getWidth() * custom.getHeight() > 1920 * 1920) {
                Bitmap bitmap = MiscUtils.getBitmapByMedia(custom, 1280);
                if (bitmap != null) {
                    compress = PathUtils.getTempFileNameForSdcard("sticker", "png");
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, true, 100, compress);
                        bg = new File(compress);
                        custom = new MediaObject(bg.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileUtils.syncCopyFile(bg, new File(configDir, bg.getName()), null);
                    bitmap.recycle();
                }
            }
            // A still always ends up as <prstKey>0.png, copied from the compressed file when one
            // was made.
            FileUtils.syncCopyFile(bg, new File(configDir, prstKey + "0" + ".png"), null);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("ver", 1);
            json.put("name", prstKey);
            json.put("width", custom.getWidth());
            json.put("height", custom.getHeight());
            json.put("centerX", 0.5);
            json.put("centerY", 0.5);

            // Media wider than the CommonStyleUtils base ratio get rectW 0.6 when at least 720
            // wide. Other media get 0.5 when at least 720 tall. Smaller media leave rectW out.
            if (custom.getWidth() * 1.0f / custom.getHeight()
                    > (float) (CommonStyleUtils.baseWidth * 1.0 / CommonStyleUtils.baseHeight)) {
                if (custom.getWidth() >= 720)
                    json.put("rectW", 0.6f);
            } else {
                if (custom.getHeight() >= 720)
                    json.put("rectW", 0.5f);
            }

            if (custom.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                if (custom.getMediaPath().toLowerCase().endsWith("webm")) {
                    json.put("webm", 1);
                } else if (custom.getMediaPath().toLowerCase().endsWith("mp4")) {
                    json.put("mp4", 1);
                }
            } else if (custom.isMotionImage()) {
                if (isApng) {
                    json.put("apng", 1);
                }
            }

            JSONArray array = new JSONArray();
            {
                JSONObject el = new JSONObject();
                el.put("time", 0);
                el.put("pic", 0);
                array.put(el);
            }
            json.put("frameArray", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File config = new File(configDir, "config.json");
        FileUtils.writeText2File(json.toString(), config);

        // The style reads back the config just written. icon and preview point at the original
        // media path, not the copy.
        StyleInfo localStyle = new StyleInfo(true, false);
        localStyle.localPath = configDir.getAbsolutePath();
        CommonStyleUtils.parseConfig(config, localStyle);
        localStyle.downloaded = true;
        String videoPath = path;
        localStyle.icon = videoPath;
        // Uses the hash of custom, which is the new MediaObject when a compressed copy replaced
        // it.
        localStyle.code = "custom_" + custom.hashCode();
        localStyle.preview = videoPath;
        localStyle.category = "custom_";

        if (!TextUtils.isEmpty(compress) && !TextUtils.equals(compress, path)) {// 压缩图存在，删除压缩图
            new File(compress).delete();
        }
        return localStyle;
    }
}
