package com.pelvovik.utils;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TimeArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Reads the config.json of a sticker or bubble style into its StyleInfo, and keeps the size of
 * the preview that captions and stickers are laid out in.
 *
 * config.json: name (the frames are name + pic + ".png" beside it), width and height of the
 * source, centerX / centerY / rectW of the default place, frameArray [{time, pic}], duration (of a
 * frame, ms), timeArray [{begin, end}], music [file], webm / mp4 / apng flags, filter and filterPng
 * of a mosaic sticker; bubbles also have lashen, vertical, onlyone, textRect [l, t, r, b],
 * ninePitch [l, t, r, b], textColor, outlineColor and outlineWidth.
 */
public class CommonStyleUtils {

    public enum STYPE {
        normal, special
    }

    public static final int FILE_IMAGE = 0;
    public static final int FILE_WEBM = 1;
    public static final int FILE_MP4 = 2;
    public static final int FILE_APNG = 3;

    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 1920;
    public static final float DEFAULT_FONT_SIZE = 40f;
    public static float defaultFontSize = DEFAULT_FONT_SIZE;
    public static float defaultTextSize = DEFAULT_FONT_SIZE;

    /** Size of the preview the items are placed in (pixels). */
    public static float previewWidth = DEFAULT_WIDTH;
    public static float previewHeight = DEFAULT_HEIGHT;
    public static float canvasWidth = DEFAULT_WIDTH;
    public static float canvasHeight = DEFAULT_HEIGHT;

    public static void setPreviewSize(float width, float height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        previewWidth = canvasWidth = width;
        previewHeight = canvasHeight = height;
    }

    /**
     * Reads the config in the style's folder.
     */
    public static void applyLocalConfig(File dir, StyleInfo info) {
        readConfig(new File(dir, "config.json"), info);
    }

    /**
     * Reads config.json into the style; false when it is missing or not JSON.
     */
    public static boolean readConfig(File config, StyleInfo info) {
        if (config == null || !config.exists()) {
            return false;
        }
        String text = FileUtils.readTxtFile(config.getAbsolutePath());
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            parse(new JSONObject(text), config.getParentFile(), info);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void parse(JSONObject json, File dir, StyleInfo info) {
        String name = json.optString("name", info.code);
        info.srcWidth = json.optInt("width", info.srcWidth);
        info.srcHeight = json.optInt("height", info.srcHeight);

        if (json.optInt("webm") == 1) {
            info.fileType = FILE_WEBM;
        } else if (json.optInt("mp4") == 1) {
            info.fileType = FILE_MP4;
        } else if (json.optInt("apng") == 1) {
            info.fileType = FILE_APNG;
        } else {
            info.fileType = FILE_IMAGE;
        }

        info.frameArray.clear();
        JSONArray frames = json.optJSONArray("frameArray");
        if (frames != null) {
            for (int i = 0; i < frames.length(); i++) {
                JSONObject frame = frames.optJSONObject(i);
                if (frame == null) {
                    continue;
                }
                int time = frame.optInt("time");
                String pic = new File(dir, name + frame.optString("pic") + framePicExt(info.fileType)).getAbsolutePath();
                info.frameArray.put(time, new FrameInfo(time, pic));
            }
        }
        if (json.has("duration")) {
            info.frameDuration = json.optInt("duration", info.frameDuration);
        } else if (info.frameArray.size() > 1) {
            info.frameDuration = info.frameArray.keyAt(1) - info.frameArray.keyAt(0);
        }

        info.timeArrays.clear();
        JSONArray times = json.optJSONArray("timeArray");
        if (times != null) {
            for (int i = 0; i < times.length(); i++) {
                JSONObject range = times.optJSONObject(i);
                if (range != null) {
                    info.timeArrays.add(new TimeArray(range.optInt("begin"), range.optInt("end")));
                }
            }
        }
        if (info.timeArrays.isEmpty() && info.frameArray.size() > 0) {
            info.timeArrays.add(new TimeArray(0, info.frameDuration * info.frameArray.size()));
        }

        // The default place: centred on centerX/centerY, rectW of the preview wide, with the
        // source's aspect ratio.
        float centerX = (float) json.optDouble("centerX", 0.5);
        float centerY = (float) json.optDouble("centerY", 0.5);
        float rectW = (float) json.optDouble("rectW", 0.3);
        float rectH = info.srcWidth > 0 && info.srcHeight > 0
                ? rectW * info.srcHeight / info.srcWidth * previewWidth / previewHeight : rectW;
        info.mShowRectF = new RectF(centerX - rectW / 2, centerY - rectH / 2, centerX + rectW / 2, centerY + rectH / 2);

        info.setSizeW = json.has("sizeW");
        if (info.setSizeW) {
            info.disf = (float) json.optDouble("sizeW", info.disf);
        }

        info.musicList.clear();
        JSONArray music = json.optJSONArray("music");
        if (music != null) {
            for (int i = 0; i < music.length(); i++) {
                info.musicList.add(new File(dir, music.optString(i)).getAbsolutePath());
            }
        }

        info.filter = json.optString("filter", null);
        String filterPng = json.optString("filterPng", null);
        info.filterPng = TextUtils.isEmpty(filterPng) ? null : new File(dir, filterPng).getAbsolutePath();

        info.lashen = json.optInt("lashen") == 1 || json.optBoolean("lashen");
        info.vertical = json.optInt("vertical") == 1 || json.optBoolean("vertical");
        info.onlyOne = json.optInt("onlyone") == 1 || json.optBoolean("onlyone");
        RectF textRect = readRect(json.optJSONArray("textRect"));
        if (textRect != null) {
            info.textRectF = textRect;
        }
        info.ninePitch = readRect(json.optJSONArray("ninePitch"));
        String textColor = json.optString("textColor", null);
        if (!TextUtils.isEmpty(textColor)) {
            info.textDefaultColor = Color.parseColor(textColor);
        }
        String outlineColor = json.optString("outlineColor", null);
        if (!TextUtils.isEmpty(outlineColor)) {
            info.outLineColor = Color.parseColor(outlineColor);
        }
        info.outLineWidth = (float) json.optDouble("outlineWidth", 0);
    }

    private static String framePicExt(int fileType) {
        if (fileType == FILE_WEBM) {
            return ".webm";
        } else if (fileType == FILE_MP4) {
            return ".mp4";
        }
        return ".png";
    }

    private static RectF readRect(JSONArray array) {
        if (array == null || array.length() < 4) {
            return null;
        }
        return new RectF((float) array.optDouble(0), (float) array.optDouble(1),
                (float) array.optDouble(2), (float) array.optDouble(3));
    }

    /**
     * Whether the two lists hold equal items in the same order (null counts as empty).
     */
    public static boolean isEquals(List<?> first, List<?> second) {
        int size = first == null ? 0 : first.size();
        if (size != (second == null ? 0 : second.size())) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (!java.util.Objects.equals(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }
}
