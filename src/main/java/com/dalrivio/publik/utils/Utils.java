package com.dalrivio.publik.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * Small helpers of the shared editor UI.
 */
public class Utils {

    /**
     * A name that no other file has, for an item that came without one.
     */
    public static String createFallbackName() {
        return UUID.randomUUID().toString();
    }

    /**
     * A suffix that makes a generated name differ from the ones made before it.
     */
    public static String createNameSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Where the watermark picture sits in the bottom-right corner of the exported video, as
     * fractions of the video: the picture keeps its own pixel size in a video whose longest side is
     * videoMaxSide, and xAdj/yAdj (pixels) keep it off the right and bottom edges. Null when the
     * picture cannot be read.
     */
    public static RectF getWatermarkLayoutRect(Context context, String watermarkPath, int videoMaxSide,
                                               float aspectRatio, int xAdj, int yAdj) {
        if (videoMaxSide <= 0 || aspectRatio <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (watermarkPath.startsWith("asset:/")) {
            String name = watermarkPath.replaceFirst("asset:///", "").replaceFirst("asset://", "");
            try (InputStream in = context.getAssets().open(name)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                return null;
            }
        } else {
            BitmapFactory.decodeFile(watermarkPath, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float videoWidth = aspectRatio >= 1 ? videoMaxSide : videoMaxSide * aspectRatio;
        float videoHeight = aspectRatio >= 1 ? videoMaxSide / aspectRatio : videoMaxSide;
        float right = 1 - xAdj / videoWidth;
        float bottom = 1 - yAdj / videoHeight;
        return new RectF(right - options.outWidth / videoWidth, bottom - options.outHeight / videoHeight,
                right, bottom);
    }

    /**
     * The SDK's folders (temp, thumbnails, drafts) under the given directory.
     */
    public static void initDirectory(Context context, String directory) {
        PathUtils.initialize(context, android.text.TextUtils.isEmpty(directory) ? null : new java.io.File(directory));
    }

    public static void showToast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static android.view.View findView(android.view.View view, int id) {
        return view.findViewById(id);
    }

    public static <T extends android.view.View> T findViewById(android.view.View view, int id) {
        return view.findViewById(id);
    }

    /**
     * The cover file of a media in the temp folder: its name follows the file, trim, turn and crop,
     * so a changed media gets a new cover.
     */
    public static String getThumbnailPath(MediaObject media) {
        return new java.io.File(PathUtils.getTempPath(), "thumb_" + com.alvaza.base.http.MD5.getMD5(media.getMediaPath()
                + "_" + media.getTrimStart() + "_" + media.getAngle() + "_" + media.getClipRectF()) + ".jpg").getAbsolutePath();
    }

    /**
     * Writes the media's first frame, 150 pixels wide, to path; nothing is written when the engine
     * gives no frame.
     */
    public static void createThumbnail(MediaObject media, String path) {
        com.alvaza.VirtualVideo video = new com.alvaza.VirtualVideo();
        com.alvaza.models.Scene scene = com.alvaza.VirtualVideo.createScene();
        scene.addMedia(media);
        video.addScene(scene);
        int height = Math.max(1, (int) (150f * media.getHeight() / Math.max(1, media.getWidth())));
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(150, height, android.graphics.Bitmap.Config.ARGB_8888);
        if (video.getSnapshot(CoreUtils.getContext(), 0f, bitmap)) {
            com.pelvovik.utils.BitmapUtils.saveBitmap(bitmap, path);
        }
        bitmap.recycle();
        video.release();
    }

    /**
     * Refits a screen's captions (WordInfoExt) to a new frame as the editor refits its words on a
     * ratio change (com.pelvovik Utils.applyPreviewAspectToItems): each keeps its place and look in
     * the valueWidth x valueHeight video; the preview's box (limitWidth x limitHeight) has the same
     * ratio. oldRatio: the frame's ratio before.
     */
    public static void fixSubtitleSize(float oldRatio, int valueWidth, int valueHeight, int limitWidth,
                                       int limitHeight, List list) {
        float newRatio = valueWidth / (float) valueHeight;
        for (Object item : list) {
            com.pelvovik.model.WordInfoExt word = (com.pelvovik.model.WordInfoExt) item;
            word.setParentSize(valueWidth, valueHeight);
            word.setPreviewAsp(newRatio);
            word.fixAsp(oldRatio, newRatio);
        }
    }

    /** An angle in degrees as 0 to 359: -90 gives 270, 450 gives 90. */
    public static int normalizeAngle(int angle) {
        return (angle % 360 + 360) % 360;
    }

    /** Seconds to milliseconds (the engine's conversion). */
    public static int s2ms(float seconds) {
        return MiscUtils.s2ms(seconds);
    }

    /** Milliseconds to seconds (the engine's conversion). */
    public static float ms2s(int ms) {
        return MiscUtils.ms2s(ms);
    }

    /**
     * The crop box after a quarter turn of the media it lies on (photo: the media's bounds before
     * the turn): a point (x, y) goes to (y, photo width - x), the turn the lite trim screen maps
     * its crops with.
     */
    public static RectF rotateRect(RectF crop, RectF photo) {
        float width = photo.width();
        return new RectF(crop.top, width - crop.right, crop.bottom, width - crop.left);
    }

    public static boolean isImage(MediaObject media) {
        return media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    /**
     * Left margin (px) for list items itemWidth px wide: the screen width left over by the items
     * that fit whole, shared out between them.
     */
    public static int calculateLeftMargin(int itemWidth) {
        int width = CoreUtils.getMetrics().widthPixels;
        int count = width / itemWidth;
        return count > 0 ? (width - count * itemWidth) / count : 0;
    }

    /**
     * The first item whose range holds time (ms, ends included), other than the one whose id is
     * exceptId; null for none.
     */
    public static com.pelvovik.model.IPip findByTime(List<? extends com.pelvovik.model.IPip> list, int time, int exceptId) {
        for (com.pelvovik.model.IPip item : list) {
            if (item.getId() != exceptId && item.getStart() <= time && time <= item.getEnd()) {
                return item;
            }
        }
        return null;
    }

    /**
     * The index of the item with this id, -1 for none.
     */
    public static int getIndex(List<? extends com.pelvovik.model.IPip> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new positive id for an item laid on the video.
     */
    public static int getRandomId() {
        return new java.util.Random().nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * A video the pickers offer: one of 10 ms or more (as the com.pelvovik pickers filter).
     */
    public static boolean isSupportedVideo(com.alvaza.base.gallery.IImage image) {
        return image instanceof com.alvaza.base.gallery.IVideo && ((com.alvaza.base.gallery.IVideo) image).getDuration() >= 10;
    }
}
