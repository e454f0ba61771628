/*
 * Helpers that turn the editor's scene, effect, trailer and watermark models into timeline objects
 * for EnhanceVideoEditor. applyTransitions walks a scene list alongside its visual clips. It
 * builds transitions through applyTransition and createTransition and pulls later clips earlier by
 * each overlapping transition's length. getTotalDuration computes the matching total for the same
 * list from scene durations. addWatermark measures the watermark source, places it with
 * layoutWatermark and limits its time range to that total, while the other methods stand alone.
 */
package timeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceEditorOrPlayerBase;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TCustomShader;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.Watermark;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditorUtils2 {

    /**
     * Truncates left and top to int and passes the truncated width and height through
     * MiscUtils.alignValue with 2. Right and bottom are then left and top plus those aligned
     * sizes, so the result's size depends on the float width and height, not on rect.right or
     * rect.bottom.
     */
    public static Rect adjustRect(RectF rect)
    {
        Rect intRectF = new Rect();
        intRectF.left = (int)rect.left;
        intRectF.top = (int)rect.top;
        int w = MiscUtils.alignValue((int)rect.width(), 2);
        int h = MiscUtils.alignValue((int)rect.height(), 2);
        intRectF.right = intRectF.left + w;
        intRectF.bottom = intRectF.top + h;
        return intRectF;
    }


    // 将画布上的rect换算到以媒体原始大小为基本的rect
    public static Rect getMediaSrcRect(final RectF areaToPixel, final MediaObject item) {
        // Divides the canvas rect by the item's displayed width and height to get fractions, then
        // scales them by the source size. Example: displayed 640x360 with source 1920x1080 turns
        // left 64 into 0.1 and then 192.
        RectF rectF = new RectF(areaToPixel.left / item.getWidth(),
                areaToPixel.top / item.getHeight(), areaToPixel.right
                / item.getWidth(), areaToPixel.bottom / item.getHeight());

        rectF.left *= item.getSrcWidth();
        rectF.top *= item.getSrcHeight();
        rectF.right *= item.getSrcWidth();
        rectF.bottom *= item.getSrcHeight();

        Rect rect = new Rect();
        float left = rectF.left;
        rect.left = (int) left;
        rect.top = (int) rectF.top;
        rect.right = (int) (left + MiscUtils.alignValue((int) rectF.width(), 2));
        rect.bottom = (int) (rectF.top + MiscUtils.alignValue((int) rectF.height(), 2));
        return rect;
    }


    // 创建转场对象
    public static TransitionObject createTransition(final VisualM clip1, final VisualM clip2, Transition info, final boolean isParallel) {
        Transition transition = info;
        // Transition durations are in seconds and the transition objects take milliseconds, so 0.5
        // becomes 500.
        final int duration = (int) (transition.getDuration() * 1000);
        // A filter id other than -1 selects a custom shader built from the transition's filter
        // parameters; any other transition goes to TransitionUtils. Both paths cast the clips to
        // MGroup, so callers must pass group clips.
        if (transition.getFilterId() != -1) {
            final VisualM.FilterParameters filterParam = TransitionUtils.buildFilterParameters(transition);
            TCustomShader object = new TCustomShader((MGroup) clip1, (MGroup) clip2, transition.getFilterId(),
                    filterParam, duration);
            object.setOverlap(isParallel);
            return object;
        } else {
            return TransitionUtils.createTransition(transition, (MGroup) clip1, (MGroup) clip2,
                    duration, isParallel);
        }
    }


    // 创建转场并绑定到场景
    public static TransitionObject applyTransition(final Scene item, final VisualM clip1, final VisualM clip2, Transition info, final boolean isParallel) {
        TransitionObject object = null;
        // Returns null and leaves the scene unchanged when either clip is null or shorter than
        // TransitionObject.MIN_DURATION, or when info is null.
        if (clip1 != null && clip2 != null && info != null
                && clip1.getDuration() >= TransitionObject.MIN_DURATION
                && clip2.getDuration() >= TransitionObject.MIN_DURATION) {
            object = createTransition(clip1, clip2, info, isParallel);
            if (object != null)
                item.getExtScene().setTransition(object);
        }

        return object;
    }


    /**
     * Returns the suffix from the last dot, dot included, or an empty string when there is no dot:
     * "out/clip.png" gives ".png". The last dot may sit in a directory name when the file name has
     * none.
     */
    public static String getFileExtension(String outputFilePath) {
        String ext = "";
        int position = outputFilePath.lastIndexOf(".");
        if (position >= 0) {
            ext = outputFilePath.substring(position);
        }
        return ext;
    }

    // 创建特效滤镜
    public static List getEffectFilters(EffectResource effect) {
        List data = new ArrayList<>();
        if (effect != null) {
            final EffectType effectType = effect.getEffectType();
            // The effect is resolved when it has a filter id, or when it has none (-1) and its
            // type ordinal lies between TREMBLE and SPOTLIGHT inclusive. Any other effect, or a
            // null one, yields an empty list, and a null registry result adds nothing.
            if (effectType != null && -1 == effect.getFilterId()
                    && effectType.ordinal() >= EffectType.TREMBLE.ordinal()
                    && effectType.ordinal() <= EffectType.SPOTLIGHT.ordinal()
                    ) {
                List item = (List) AnimationEffectRegistry.resolveEffects(effect);
                if (item != null)
                    data.addAll(item);
            } else if (effect.getFilterId() != -1) {
                List item = (List) AnimationEffectRegistry.resolveEffects(effect);
                if (item != null)
                    data.addAll(item);
            }
        }
        return data;
    }

    /**
     * Uses the same selection rule as getEffectFilters for each EffectResource, collecting the
     * matches first and then appending every list the registry resolves for them, in input order.
     * A null or empty list returns an empty list.
     */
    public static List getEffectFiltersForList(List dynamicEffects) {
        List data = new ArrayList<>();
        if (dynamicEffects != null && dynamicEffects.size() > 0) {
            List effects = new ArrayList<>();
            for (EffectResource effect : (List<EffectResource>) dynamicEffects) {
                final EffectType effectType = effect.getEffectType();
                if (effectType != null && -1 == effect.getFilterId()
                        && effectType.ordinal() >= EffectType.TREMBLE.ordinal()
                        && effectType.ordinal() <= EffectType.SPOTLIGHT.ordinal()) {
                    effects.add(effect);
                } else if (effect.getFilterId() != -1) {
                    effects.add(effect);
                }
            }

            for (EffectResource bean : (List<EffectResource>) effects) {
                List filter = (List) AnimationEffectRegistry.resolveEffects(bean);
                if (filter != null)
                    data.addAll(filter);
            }
        }
        return data;
    }


    // 为序列中相邻的场景创建转场，并按转场重叠时长调整媒体时间线
    public static List applyTransitions(final List sequence, final List data) {
        List transitions = new ArrayList<>();
        // offset accumulates, in milliseconds, the overlap of each transition already applied, and
        // each clip is pulled earlier by that total before its own transition is built. Example
        // with overlap on and 0.5 s transitions after scenes 0 and 1: clip 0 keeps its range, clip
        // 1 moves 500 ms earlier and clip 2 moves 1000 ms earlier.
        int offset = 0;
        boolean overlap = CoreHelper.isOverlap();
        final int size = sequence.size();
        for (int i = 0; i < size; i++) {
            try {
                Scene item = (Scene) sequence.get(i);
                // Clearing first means a scene whose transition is now null, or cannot be built,
                // loses any transition left from an earlier call. The loop stops at the first
                // scene without a matching clip, after clearing it.
                item.getExtScene().setTransition(null);
                if (i >= data.size()) {
                    break;
                }
                VisualM clip = (VisualM) data.get(i);
                clip.setTimelineRange(clip.getTimelineFrom() - offset, clip.getTimelineTo() - offset);
                clip.enableManualTransitionTimeline(true);
                Transition info = item.getTransition();
                // A transition needs both a following scene and a following clip, so the last
                // scene's transition is never applied.
                if (info != null && i + 1 < sequence.size() && i + 1 < data.size()) {
                    TransitionObject object = applyTransition(
                            item, clip,
                            (VisualM) data.get(i + 1), info, overlap
                    );
                    if (object != null) {
                        // Blink-black and blink-white transitions never shorten the timeline, and
                        // no transition does when overlap is off.
                        if (info.getType() != TransitionType.TRANSITION_BLINK_BLACK
                                && info.getType() != TransitionType.TRANSITION_BLINK_WHITE) {
                            offset += overlap ? MiscUtils.s2ms(info.getDuration())
                                    : 0;
                        }
                        transitions.add(object);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return transitions;
    }

    /**
     * Places the trailer image before time zero: a brightness animation spans the fade plus the
     * trailer length, and the image spans the trailer length. Example: a 0.5 s fade and a 2 s
     * trailer give an animation range of -2500 to 0 and an image range of -2000 to 0.
     */
    public static void addTrailer(EnhanceEditorOrPlayerBase editor, Trailer trailer) {
        if (TextUtils.isEmpty(trailer.getPath())) {
            return;
        }

        final String path = trailer.getPath();
        ImageObject decoder = (ImageObject) EnhanceVideoEditor.createMediaObject(path);
        final int inDuration = (int) (trailer.getFadeDuration() * 1000);
        final int duration = (int) (trailer.getTrailerDuration() * 1000);

        if (decoder != null) {
            try {
                AnimationEffects aniFilter = new AnimationEffects(-(inDuration + duration), 0);

                // The first segment covers the fade, 0 to inDuration, with two values per key. The
                // second runs to inDuration plus duration with single values equal to the first
                // segment's second values, 0.2 and 0.45.
                VisualM.FilterParameters param = new VisualM.FilterParameters()
                        .put("default", 0.0f, 0.2f)
                        .put("brightness", 1.0f,
                                0.45f).setTimelineRange(0, inDuration);
                aniFilter.addFilterType(65548, param);

                param = new VisualM.FilterParameters().put("default", 0.2f)
                        .put("brightness", 0.45f).setTimelineRange(inDuration,
                                inDuration + duration);

                aniFilter.addFilterType(65548, param);
                aniFilter.addFilterTypeFinished();
                editor.addDataSource(aniFilter);

                // The decoder supplies only the image size and is recycled after both sources are
                // added. Any exception inside the block is discarded.
                SEO seo = new SEO(path, decoder.getWidth(),
                        decoder.getHeight());
                seo.setTimelineRange(-duration, 0);
                seo.setBlendOneMode(true);
                seo.setLayoutMode(1);
                seo.setFadeInOut(inDuration, 0);
                editor.addDataSource(seo);

                decoder.recycle();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Builds the watermark's show rectangle in editor pixels and sets its layout mode, using
     * gravity, a layout rect or the show mode. width and height are the watermark's own pixel
     * size.
     */
    public static void layoutWatermark(Watermark info, BaseVirtual.Size editorSize, int width,
                                       int height, ImageObject seo) {
        final RectF sf = info.getShowRect();

        Rect rect = null;
        seo.setBlendEnabled(true);
        // Blend-one mode is turned off only for paths ending in ".gif", compared
        // case-insensitively.
        seo.setBlendOneMode(!info.getPath().toLowerCase(Locale.US).endsWith(".gif")); // gif
        seo.enableRepeat(true);

        rect = new Rect();

        if (info.isGravityMode()) {
            Rect dest = new Rect(0, 0, editorSize.width, editorSize.height);
            // Gravity.apply places a width-by-height box inside the editor bounds using the
            // gravity flags and the x and y adjustments.
            Gravity.apply(info.getGravity(), width, height, dest, info.getXAdj(),
                    info.getYAdj(), rect);
            seo.setLayoutMode(0);
        } else if (info.isUseLayoutRect()) {
            int x = 0, y = 0;
            int wd = 0;
            int hei = 0;
            final float imageRatio = width * 1.0f / height;

            // With no show rect, the watermark keeps its own size at the top-left corner.
            if (null == sf) {
                wd = width;
                hei = height;
            } else {
                x = (int) (editorSize.width * sf.left);
                y = (int) (editorSize.height * sf.top);

                // A zero width means the width follows from the height and the image's aspect
                // ratio, and left becomes a fraction of the free horizontal space. Example: editor
                // 1280x720, image 200x100, height 0.1 and left 1 give hei 72, wd 144 and x 1136,
                // flush right.
                if (sf.width() == 0) {
                    hei = (int) (editorSize.height * sf.height());
                    wd = (int) (hei * imageRatio);
                    x = (int) ((editorSize.width - wd) * sf.left);
                } else if (sf.height() == 0) {
                    wd = (int) (editorSize.width * sf.width());
                    hei = (int) (wd / imageRatio);
                    y = (int) ((editorSize.height - hei) * sf.top);

                } else {
                    wd = (int) (editorSize.width * sf.width());
                    hei = (int) (editorSize.height * sf.height());
                }
            }
            rect.set(x, y, x + wd, y + hei);
            seo.setLayoutMode(0);
        } else {
            int x = 0, y = 0;
            int wd = width;
            int hei = height;
            // In default mode, right and bottom scale the native size, and left and top are
            // fractions of the space left over. Example: a 200x100 image with right 0.5 and left 1
            // in a 1280-wide editor gives wd 100 and x 1180. The compound assignment truncates the
            // scaled size to int.
            if (info.getShowMode() == Watermark.MODE_DEFAULT) {
                if (null != sf) {
                    if (sf.right > 0) {
                        wd *= sf.right;
                    }
                    if (sf.bottom > 0) {
                        hei *= sf.bottom;
                    }
                    x = (int) ((editorSize.width - wd) * sf.left);
                    y = (int) ((editorSize.height - hei) * sf.top);

                }
                rect.set(x, y, x + wd, y + hei);
                seo.setLayoutMode(0);
            } else {
                // Custom modes treat the show rect as editor fractions; without one the rectangle
                // stays at 0,0,0,0.
                if (null != sf) {
                    rect.set((int) (editorSize.width * sf.left), (int) (editorSize.height
                            * sf.top), (int) (editorSize.width * sf.right),
                            (int) (editorSize.height * sf.bottom));
                }

                // The layout mode follows the show mode: 0 for none, 2 for expanding and 1 for any
                // other custom mode.
                if (info.getShowMode() == Watermark.MODE_CUSTOM_RECT_NONE) {
                    seo.setLayoutMode(0);
                } else if (info.getShowMode() == Watermark.MODE_CUSTOM_RECT_EXPANDING) {
                    seo.setLayoutMode(2);
                } else {
                    seo.setLayoutMode(1);
                }

            }

        }
        seo.setShowRectangle(rect, rect);
        seo.setAnimationType(VisualM.AnimationType.STATIC);
    }

    /**
     * Adds a watermark source only when its file exists. The size comes from decoding just the
     * bounds of an asset, or from media info for other paths. An IOException ends the call without
     * adding anything.
     */
    public static void addWatermark(Watermark data, EnhanceVideoEditor editor,
                                    final BaseVirtual.Size editorSize, final List sequence, final boolean isWatermark) {
        if (TextUtils.isEmpty(data.getPath())
                || !FileUtils.isExist(EnhanceVideoEditor.getContext(), data.getPath())) {
            return;
        }
        int width = 0;
        int height = 0;

        VideoConfiguration config = new VideoConfiguration();
        String path = data.getPath();
        try {
            if (path.startsWith("asset")) {
                path = path.replaceFirst("assets://", "").replaceFirst("asset://", "");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream inputStream = EnhanceVideoEditor.getContext().getAssets().open(path);
                BitmapFactory.decodeStream(inputStream, null, options);
                width = options.outWidth;
                height = options.outHeight;
                inputStream.close();
            } else {
                EnhanceVideoEditor.getMediaInfo(data.getPath(), config, null, true);
                width = config.getVideoWidth();
                height = config.getVideoHeight();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        SEO seo = new SEO(data.getPath(), width, height);
        EditorUtils2.layoutWatermark(data, editorSize, width, height, seo);

        final float start = data.getStartTime();
        final float end = data.getEndTime();

        float timeDuration = EditorUtils2.getTotalDuration(sequence);

        // For a watermark the total is at least 1 second, so an empty sequence still gives it a
        // visible range.
        timeDuration = isWatermark ? Math.max(1f, timeDuration) : timeDuration;

        // The requested range is used only when start is non-negative, before the total and before
        // end, and end is clamped to the total. Example with a 10 s total: start 2 and end 15 give
        // 2000 to 10000 ms, while start 12 falls back to 0 to 10000 ms.
        if (timeDuration > start && end > start && start >= 0) {
            seo.setTimelineRange((int) (1000 * start),
                    (int) (Math.min(end, timeDuration) * 1000));
        } else {
            seo.setTimelineRange(0, (int) (1000 * timeDuration));
        }
        editor.addDataSource(seo);
    }

    /**
     * 添加音效
     */
    public static void applyMusicFilter(List videos, List audios, String path, MusicFilterType choosedType,
                                        float toneValue, MusicFilterType.MusicReverbOption[] echoOptions,
                                        MusicFilterType.MusicReverbOption[] reverbOptions, float pulsatorHz,
                                        String eqFile) {
        // Only items whose media path equals path exactly are changed, videos and audios alike; an
        // empty path changes nothing.
        if (!TextUtils.isEmpty(path)) {

            if (choosedType == null) {
                choosedType = MusicFilterType.MUSIC_FILTER_NORMAL;
            }

            // The reverb filter is used only for the custom type with a tone value that is not
            // NaN. Otherwise the basic filter is built from pulsatorHz and eqFile.
            boolean effectEnable = choosedType == MusicFilterType.MUSIC_FILTER_CUSTOM
                    && !Float.isNaN(toneValue);
            /**
             * 音频
             */
            for (int i = 0; i < videos.size(); i++) {
                // Each matching item gets a newly created filter together with the type's ordinal.
                VideoObject video = (VideoObject) videos.get(i);
                if (path.equals(video.getMediaFilePath())) {
                    video
                            .setAudioFilterType(choosedType.ordinal(),
                                    effectEnable
                                            ? AudioFilterUtils.createReverbFilter(toneValue, echoOptions,
                                                    reverbOptions, pulsatorHz)
                                            : AudioFilterUtils.createBasicFilter(pulsatorHz, eqFile));
                }

            }

            for (int i = 0; i < audios.size(); i++) {
                AudioObject audio = (AudioObject) audios.get(i);
                if (path.equals(audio.getMediaFilePath())) {
                    audio
                            .setAudioFilterType(choosedType.ordinal(),
                                    effectEnable
                                            ? AudioFilterUtils.createReverbFilter(toneValue, echoOptions,
                                                    reverbOptions, pulsatorHz)
                                            : AudioFilterUtils.createBasicFilter(pulsatorHz, eqFile));
                }

            }
        }
    }

    /**
     * Captures one frame into a new ARGB_8888 bitmap and writes it to outputPath, returning true
     * only when both the capture and the save succeed. A non-positive width or height is replaced
     * by the size from media info, and a negative time becomes 0.1 s. Time is in seconds and is
     * passed as milliseconds.
     */
    public static boolean getSnapshot(String path,
                                      String outputPath, float time, int videoWidth, int videoHeight) {
        boolean bll = false;
        if (path != null && !path.isEmpty()) {
            if (outputPath != null && !outputPath.isEmpty()) {
                if (videoWidth <= 0 || videoHeight <= 0) {
                    VideoConfiguration conf = new VideoConfiguration();
                    EnhanceVideoEditor.getMediaInfo(path, conf, null);
                    videoWidth = conf.getVideoWidth();
                    videoHeight = conf.getVideoHeight();
                }

                if (time < 0) {
                    time = 0.1f;
                }

                Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                if (EnhanceVideoEditor.getSnapshot(path, bitmap, (int) (time * 1000), false)) {
                    try {
                        // If the output file type is a jpg file, then use
                        // jpeg
                        // format to save the bitmap.
                        BitmapUtils.saveBitmapToFile(bitmap, ".png".equals(getFileExtension(outputPath)),
                                80 /* jpeg quality */, outputPath);
                        bll = true;
                    } catch (IOException e) {
                        bll = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return bll;
    }

    /**
     * Sums scene durations in seconds. A transition's duration is subtracted only when overlap is
     * on, the scene is not the last, both it and the next scene last at least 0.05 s, and the type
     * is not blink white, blink black or null. Example: three 3 s scenes with ordinary 1 s
     * transitions after the first two give 9 - 2 = 7 s.
     */
    public static float getTotalDuration(final List sequence) {
        float duration = 0;
        final boolean overlay = CoreHelper.isOverlap();
        int size = sequence.size();
        for (int i = 0; i < size; i++) {
            Scene item = (Scene) sequence.get(i);
            float td = 0;
            if (overlay && i < size - 1) {
                final Transition info = item.getTransition();
                Scene nextItem = (Scene) sequence.get(i + 1);
                if (item.getDuration() >= 0.05f
                        && nextItem.getDuration() >= 0.05f
                        && info != null &&
                        info.getType() != TransitionType.TRANSITION_BLINK_WHITE &&
                        info.getType() != TransitionType.TRANSITION_BLINK_BLACK &&
                        info.getType() != TransitionType.TRANSITION_NULL) {
                    td = info.getDuration();
                }
            }
            duration += (item.getDuration() - td);
        }
        return duration;
    }
}
