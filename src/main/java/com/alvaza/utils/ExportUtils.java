/*
 * Static entry points that each build an EnhanceVideoEditor, add media objects as data sources,
 * and start a compress, reverse or fast export, turning the editor's OnExportListener callbacks
 * into CompressVideoListener or ExportListener calls. Each anonymous listener releases its editor
 * in onExportPost, and most also recycle the media objects created for that export there.
 * runCompress stores its editor in currentEditor, which cancelCompress reads. The ExportListener
 * callbacks here cancel their export when onExporting returns false. CompressConfig carries the
 * compress settings, and CompressRetryListener may change it for a retry.
 */
package com.alvaza.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VideoConfig;

import interpolation.FrameInterpolator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timeline.AudioFilterUtils;
import timeline.StoragePaths;
import timeline.VideoCoreUtils;

public final class ExportUtils {
    /**
     * Values for the reverseType argument; reverseAudio and the reverse overloads without a
     * reverseType pass 2, equal to REVERSE_AUDIO_REVERSE.
     */
    public static final int REVERSE_AUDIO_NONE = 0;
    public static final int REVERSE_AUDIO_NORMAL = 1;
    public static final int REVERSE_AUDIO_REVERSE = 2;
	
  /**
   * Editor of the most recent runCompress call. Each call overwrites it, so cancelCompress can
   * only reach the latest compress, and onExportPost clears it only while it still points at the
   * finishing editor.
   */
  private static EnhanceVideoEditor currentEditor = null;

    /**
     * Runs a compress with no retry; CompressRetryListener calls this for its software fallback,
     * so the fallback is not wrapped in another retry listener.
     */
    public static void compress(Context context, String srcPath, String dstPath, CompressConfig config,
            CompressVideoListener listener) {
        runCompress(context, srcPath, dstPath, config, listener);
    }

    /**
     * Builds the editor from the source plus an optional watermark, derives encoder settings from
     * config, and exports to dstPath. The listener is called without null checks, so it must be
     * non-null.
     */
    private static void runCompress(Context context, final String srcPath, final String dstPath, CompressConfig config,
            final CompressVideoListener listener) {
        final EnhanceVideoEditor main = new EnhanceVideoEditor();
        // Stored before the source is even opened, so cancelCompress can target this editor as
        // soon as it exists.
        currentEditor = main;
        final M source = EnhanceVideoEditor.createMediaObject(srcPath);
        if (source != null) {
            // Still images are accepted as sources; layout mode 1 and a hidden background are set
            // before the output size is measured.
            if (source instanceof ImageObject) {
                ImageObject image = (ImageObject)source;
                image.setLayoutMode(1);
                image.setBackgroundVisiable(false);//不显示背景
            }


            main.addDataSource(source);

            // Stays 0 unless both target dimensions are set, e.g. 720x1280 gives 0.5625. The same
            // ratio is used for measuring and is passed to export.
            float xyRatio  = 0f;
            if(config.videoHeight != 0 && config.videoWidth != 0){
                xyRatio = (float) config.videoWidth /config.videoHeight;
            }

            List <M> medias = new ArrayList<>();
            medias.add(source);
            EnhanceVideoEditor.Size outSize = new EnhanceVideoEditor.Size(0,0);
            // Fills outSize with the measured size of the source at that ratio. It is the fallback
            // when config leaves width or height at 0, and the frame the watermark is placed in.
            EnhanceVideoEditor.getMediaObjectOutSize(medias, xyRatio, outSize);

            if(config.enableWatermark) {
                String videoWaterPath = config.watermarkPath;
                // With no configured path, watermark.png is copied from the assets to a temp file;
                // a null result skips the watermark instead of failing the compress.
                if (videoWaterPath == null) {
                    videoWaterPath = extractAssetToFile(context, "watermark.png");
                }
                if (videoWaterPath != null) {
                    ImageObject video_water = (ImageObject)EnhanceVideoEditor.createMediaObject(videoWaterPath);
                    if (video_water != null) {
                        int originWaterWidth = video_water.getWidth();
                        int originWaterHeight = video_water.getHeight();

                        Rect rect = new Rect();
                        float waterallScale;
                        // The watermark scale is the smaller of outSize.width/1242 and
                        // outSize.height/2208, so the tighter axis wins, e.g. 1080x1080 gives
                        // min(0.870, 0.489) = 0.489, turning a 200x100 image into 97x48.
                        float xWaterAllScale = outSize.width/1242f;
                        float yWaterAllScale = outSize.height/2208f;

                        waterallScale = xWaterAllScale;
                        if(waterallScale > yWaterAllScale){
                            waterallScale = yWaterAllScale;
                        }

                        int waterwidth = (int) (originWaterWidth * waterallScale);
                        int waterheight = (int) (originWaterHeight * waterallScale);

                        int rectRight;
                        int recrBoom;
                        int rectleft;
                        int rectTop;
                        // A non-null compressWatermarkRectF overrides watermarkPosition: right and
                        // bottom scale the watermark's size, while left and top place it as a
                        // fraction of the leftover space, e.g. left 0.5 with width 1080 and a
                        // 97-wide mark gives x = (1080-97)*0.5 = 491.
                        RectF rectF = config.compressWatermarkRectF;
                        if(rectF != null){
                            rectRight = (int)(waterwidth * rectF.right);
                            recrBoom = (int)(waterheight * rectF.bottom);
                            rectleft = (int)((outSize.width - rectRight)* rectF.left);
                            rectTop = (int)((outSize.height - recrBoom) * rectF.top);
                        }else{
                            rectRight = waterwidth;
                            recrBoom = waterheight;
                            // Positions other than the four constants fall back to top-left, the
                            // same as WATERMARK_LEFT_TOP.
                            switch (config.watermarkPosition) {
                                case CompressConfig.WATERMARK_RIGHT_TOP:
                                    rectleft = outSize.width - waterwidth;
                                    rectTop = 0;
                                    break;
                                case CompressConfig.WATERMARK_LEFT_TOP:
                                    rectleft = 0;
                                    rectTop = 0;
                                    break;

                                case CompressConfig.WATERMARK_LEFT_BOTTOM:
                                    rectleft = 0;
                                    rectTop = outSize.height - waterheight;

                                    break;
                                case CompressConfig.WATERMARK_RIGHT_BOTTOM:
                                    rectleft = outSize.width - waterwidth;
                                    rectTop = outSize.height - waterheight;
                                    break;
                                default:
                                    rectleft = 0;
                                    rectTop = 0;
                                    break;

                            }
                        }
                        // rectRight and recrBoom hold width and height, not edges, so they are
                        // added to the origin here.
                        rect.set(rectleft, rectTop, rectleft + rectRight, rectTop + recrBoom);
                        SEO image = new SEO(videoWaterPath, rectRight, recrBoom);
                    	image.setShowRectangle(rect);
                        image.setAnimationType(VisualM.AnimationType.STATIC);
                        image.setTimelineRange(-source.getDuration(), 0);
                        image.setLayoutMode(0);
                    	main.addDataSource(image);
                        // Only the dimensions of video_water were needed, and the SEO object is
                        // built from the path, so video_water is recycled right away.
                        video_water.recycle();
                    }
                }
            }//end watermark

            VideoConfig videoConfig = new VideoConfig();
        	// -1 keeps VideoConfig's own bitrate; any other value, 0 included, is multiplied by
        	// 1024*1024, e.g. 2.5 becomes 2621440.
        	if(config.bitRate != -1){
        		videoConfig.setVideoEncodingBitRate((int) (config.bitRate * 1024 * 1024));
        	}

            videoConfig.setVideoFrameRate(config.frameRate);
            videoConfig.enableHWEncoder(config.enableHWCode);
            final boolean enableHWCode = config.enableHWCode;
            // The hardware decoder is configured only when hardware encoding is requested, and it
            // is turned off if CoreHelper forces software decoding.
            if(enableHWCode){
                videoConfig.enableHWDecoder(!CoreHelper.isForceSWDecoder());
            }
            int outPutWidth = config.videoWidth == 0 ? outSize.width : config.videoWidth;
            int outPutHeight = config.videoHeight == 0 ? outSize.height : config.videoHeight;
            final BaseVirtual.Size opSize = new BaseVirtual.Size(outPutWidth, outPutHeight);
            // opSize is read after this call, so any change fixOutputSize makes to it becomes the
            // final size. A true result also turns hardware encoding off, even when config asked
            // for it.
            if (VideoCoreUtils.fixOutputSize(opSize, false, MediaFormat.MIMETYPE_VIDEO_AVC, 2)) {
                videoConfig.enableHWEncoder(false);
            }
            videoConfig.setVideoSize(opSize.width, opSize.height);
            videoConfig.setEncoderProfile(config.getProfile());
            VideoConfiguration videoConfiguration = videoConfig.getVideoConfiguration();

            // Audio settings exist only after setAudioEncodingParameters was called on config;
            // otherwise they are read from the source file's media info.
            AudioConfiguration audioConfiguration = CompressConfig.getAudioConfiguration(config);
          if(audioConfiguration == null) {
              VideoConfig videoConfigTemp = new VideoConfig();
              BaseVirtual.getMediaInfo(srcPath, videoConfigTemp, true);
              audioConfiguration = videoConfigTemp.getAudioConfiguration();
          }

        	main.export(dstPath, videoConfiguration,  audioConfiguration , new EnhanceVideoEditor.OnExportListener() {
 		// Forwards only frames higher than any seen before, so repeated or backward frame counts
 		// do not reach the listener.
 		int lastProgress = -1;
            @Override
            public void onExportStart(EnhanceVideoEditor video) {
                listener.onCompressStart();
                }

                @Override
                public void onExportPost(EnhanceVideoEditor video, final int ret) {
                    // Releases this export's editor, and clears the stored one only if it is this
                    // editor, so a later cancelCompress does nothing.
                    main.release();
                    if(getCurrentEditor() == main){
                        setCurrentEditor(null);
                    }
                    source.recycle();
                    // On failure the partial output file is deleted before any callback; -8 then
                    // ends silently, and every other negative code goes to onCompressError.
                    if(ret >= 0){
                        listener.onCompressComplete(dstPath);
                    }else{
                		new File(dstPath).delete();
                		if (ret == -8) {
                			return;
                		}
                    	listener.onCompressError(ret);
    				}
                }
			public void onExporting(EnhanceVideoEditor video,
	    		            final int curFrame, final int totalFrame) {
	    		        if(lastProgress < curFrame) {
	    		        	lastProgress = curFrame;
	    			    listener.onProgress(curFrame, totalFrame);
	    		        }
	    		    }
			}, xyRatio);

        }else{
            // A source that cannot be opened is reported as OPEN_VIDEO_FAILED, and no export is
            // started.
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
        }

    }

  /**
   * Cancels only the editor last stored by runCompress; once that export has posted its result the
   * field is null and this does nothing.
   */
  public static void cancelCompress() {
    if (currentEditor != null) {
      currentEditor.cancelExport();
    }
  }

    /**
     * Same as compress, but wrapped in CompressRetryListener, which may start one software-encoded
     * retry and may modify the config passed here.
     */
    public static void compressVideo(Context context, String srcPath, String dstPath, CompressConfig config,
            CompressVideoListener listener) {
        runCompress(context, srcPath, dstPath, config,
                new CompressRetryListener(listener, config, context, srcPath, dstPath));
    }

    public static void fastFrameInterpolation(Context context, MediaObject mediaObject, String outPath,
            ExportListener listener) {
        FrameInterpolator.export(context, mediaObject, outPath, listener);
    }
    
    /**
     * Reverse-exports mp4Path with reverseType 2 and no video or audio configuration. A
     * non-positive duration leaves the editor with no source before export is called.
     */
    public static void reverseAudio(String mp4Path, final String outPath,
            final ExportListener callBack) {
        
        final EnhanceVideoEditor main = new EnhanceVideoEditor();

        int duration = EnhanceVideoEditor.getMediaInfo(mp4Path, null, null);
        if (duration > 0) {
            main.addDataSource(new VideoObject(mp4Path,duration,1,1, true));
        }
        main.reverseExport(outPath, null, null, 2,  new EnhanceVideoEditor.OnExportListener() {
            private boolean cancelled = false;

            @Override
            public void onExportStart(EnhanceVideoEditor video) {
                if (callBack != null) {
                    callBack.onExportStart();
                }
            }

            @Override
            public void onExportPost(EnhanceVideoEditor video,final int ret) {
                main.release();
                if (callBack != null) {
                    // isFailureCode decides the argument order: when it holds for ret, ret goes
                    // first with 0; otherwise -101 goes first and ret second. The same mapping is
                    // used by every ExportListener-based export below.
                    if (VideoCoreUtils.isFailureCode(ret)) {
                        callBack.onExportEnd(ret, 0, null);
                    } else {
                        callBack.onExportEnd(-101, ret, null);
                    }
                }
            }

            @Override
            public void onExporting(EnhanceVideoEditor video, final int curFrame, final int totalFrame) {
                // A false return from onExporting cancels the export once. The cancelled flag
                // keeps later progress callbacks from calling cancelExport again or reaching the
                // caller.
                if (!cancelled && callBack != null && !callBack.onExporting(curFrame, totalFrame)) {
                    cancelled = true;
                    main.cancelExport();
                }
            }
        }, 0, 0 );
    }

    /**
     * Overloads without a reverseType use 2.
     */
    public static void reverseExport(final Context ctx, String orinPath, final String outPath,
            final VideoConfig videoConfig, final ExportListener callBack) {
        reverseExport(ctx, orinPath, outPath, videoConfig, 2, callBack);
    }

    /**
     * Only sources that open as a VideoObject are reversed; anything else, null included, reports
     * -4 with the path in the message.
     */
    public static void reverseExport(final Context ctx, String orinPath, final String outPath,
            final VideoConfig videoConfig, int reverseType, final ExportListener callBack) {
        M mediaObject = EnhanceVideoEditor.createMediaObject(orinPath);
        if (mediaObject instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) mediaObject;
            reverseVideoWithMemoryCap(ctx, videoObject, outPath, videoConfig, reverseType, callBack);
        } else if (callBack != null) {
            callBack.onExportEnd(-4, 0, "Media invalid,path:" + orinPath);
        }
    }

    public static void reverseExport(final Context ctx, MediaObject mediaObject, final String outPath,
            final VideoConfig videoConfig, final ExportListener callBack) {
        reverseExport(ctx, mediaObject, outPath, videoConfig, 2, callBack);
    }

    /**
     * Opens the MediaObject's file again and copies its trim start and end onto the new
     * VideoObject before reversing.
     */
    public static void reverseExport(final Context ctx, MediaObject mediaObject, final String outPath,
            final VideoConfig videoConfig, int reverseType, final ExportListener callBack) {

        M source = EnhanceVideoEditor.createMediaObject(mediaObject.getMediaPath());
        if (source instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) source;
            applyTrimRange(videoObject, mediaObject);
            reverseVideoWithMemoryCap(ctx, videoObject, outPath, videoConfig, reverseType, callBack);
        } else if (callBack != null) {
            callBack.onExportEnd(-4, 0, "Media invalid,path:" + mediaObject.getMediaPath());
        }
    }

    /**
     * Estimates the memory the reverse needs, caps it by the device's free memory, and runs a
     * software-only reverse export with that budget as its last argument.
     */
    private static void reverseVideoWithMemoryCap(final Context ctx, final VideoObject videoObject, final String outPath,
            final VideoConfig videoConfig, int reverseType, final ExportListener callBack) {
        VideoConfig videoConfigInfo = new VideoConfig();
        int canUseMemory = 0;
        float bitrate = BaseVirtual.getMediaInfo(videoObject.getMediaFilePath(), videoConfigInfo, true);
        // A non-positive return from getMediaInfo skips the estimate, leaving 0, which the floor
        // below raises to 500.
        if (bitrate > 0) {
            // Estimate is width*height/1024*frameRate*8/1024, e.g. 1920x1080 at 30 fps gives
            // 2073600/1024 = 2025, then *30*8 = 486000, then /1024 ≈ 474.
            canUseMemory = (int) (videoConfigInfo.getVideoWidth() * videoConfigInfo.getVideoHeight()
                    / (float) 1024 * videoConfigInfo.getVideoFrameRate() * 4 * 2 / 1024);
            try {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                // Caps the estimate at available memory in MiB minus 800, e.g. 2048 MiB free gives
                // min(1248, 474) = 474. A RuntimeException from the service lookup keeps the
                // uncapped estimate.
                canUseMemory = (int) Math.min((memInfo.availMem / (float)1024 / 1024 - 800), canUseMemory);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The budget never goes below 500, so the 474 in the example above becomes 500, and so
        // does a negative cap on a low-memory device.
        canUseMemory = Math.max(500, canUseMemory);

        final EnhanceVideoEditor main = new EnhanceVideoEditor();
        main.addDataSource(videoObject);
        VideoConfiguration videoConfiguration = videoConfig != null ? videoConfig.getVideoConfiguration() : new VideoConfiguration();
        // Both the hardware decoder and the hardware encoder are turned off for the reverse,
        // whatever videoConfig says.
        videoConfiguration.enableHWDecoder(false);
        videoConfiguration.enableHWEncoder(false);

        // Passes videoConfig's aspect ratio, or 0 without a videoConfig. videoObject is recycled
        // after the caller hears the result, whereas fastReverseMedia recycles first.
        main.reverseExport(outPath, videoConfiguration, null, reverseType, new EnhanceVideoEditor.OnExportListener() {
            private boolean cancelled = false;

            @Override
            public void onExportStart(EnhanceVideoEditor video) {
                if (callBack != null) {
                    callBack.onExportStart();
                }
            }

            @Override
            public void onExportPost(EnhanceVideoEditor video, final int ret) {
                main.release();
                if (callBack != null) {
                    if (VideoCoreUtils.isFailureCode(ret)) {
                        callBack.onExportEnd(ret, 0, null);
                    } else {
                        callBack.onExportEnd(-101, ret, null);
                    }
                }
                videoObject.recycle();
            }

            @Override
            public void onExporting(EnhanceVideoEditor video, final int curFrame, final int totalFrame) {
                if (!cancelled && callBack != null && !callBack.onExporting(curFrame, totalFrame)) {
                    cancelled = true;
                    main.cancelExport();
                }
            }
        }, videoConfig != null ? videoConfig.getAspectRatio() : 0, canUseMemory);
    }


    /**
     * Accepts any media type; on Android Q and later a VideoObject gets enableForceSW before the
     * fast reverse. A null source reports -4 with no message.
     */
    public static void fastReverseExport(final Context ctx, String orinPath, final String outPath,
            int reverseType, final ExportListener callBack) {
        M mediaObject = EnhanceVideoEditor.createMediaObject(orinPath);
        if (mediaObject != null) {
            if (mediaObject instanceof VideoObject && Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                VideoObject videoObject = (VideoObject) mediaObject;
                videoObject.enableForceSW(true);
            }
        fastReverseMedia(ctx, mediaObject, outPath, reverseType, callBack);
        }else{
            if (callBack != null) {
                callBack.onExportEnd(-4, 0, null);
            }
        }
    }

    public static void fastReverseExport(final Context ctx, MediaObject mediaObject, final String outPath,
                                     final int reverseType, final ExportListener callBack) {
        // The cast expects the path to open as a VideoObject or null. Null reports -4 with the
        // path; otherwise the MediaObject's trim range is applied.
        VideoObject videoObject = (VideoObject) EnhanceVideoEditor.createMediaObject(mediaObject.getMediaPath());
        if (videoObject != null) {
            applyTrimRange(videoObject, mediaObject);
            fastReverseMedia(ctx, videoObject, outPath, reverseType, callBack);
        }else {
            if (callBack != null) {
                callBack.onExportEnd(-4, 0, "Media invalid,path:" + mediaObject.getMediaPath());
            }
        }
    }

    /**
     * Fast reverse of one media object, using the same progress cancel and result mapping as the
     * other ExportListener paths.
     */
    private static void fastReverseMedia(Context ctx, final M mediaObject, final String outPath,
                                         int reverseType, final ExportListener callBack){

        final EnhanceVideoEditor main = new EnhanceVideoEditor();
        main.addDataSource(mediaObject);

        main.fastReverseExport(outPath, reverseType, new EnhanceVideoEditor.OnExportListener() {
            private boolean cancelled = false;

            @Override
            public void onExportStart(EnhanceVideoEditor video) {
                if (callBack != null) {
                    callBack.onExportStart();
                }
            }

            @Override
            public void onExportPost(EnhanceVideoEditor video, final int ret) {
                main.release();
                mediaObject.recycle();
                if (callBack != null) {
                    if (VideoCoreUtils.isFailureCode(ret)) {
                        callBack.onExportEnd(ret, 0, null);
                    } else {
                        callBack.onExportEnd(-101, ret, null);
                    }
                }
            }

            @Override
            public void onExporting(EnhanceVideoEditor video, final int curFrame, final int totalFrame) {
                if (!cancelled && callBack != null && !callBack.onExporting(curFrame, totalFrame)) {
                    cancelled = true;
                    main.cancelExport();
                }
            }
        });
    }
    /**
     * Exports a software-encoded clip of srcPath from start to end seconds, with a null audio
     * configuration, and cancels the export if progress stalls. listener must be non-null.
     */
    public static void compressVideoWebp(Context context, String srcPath, final String dstPath, VideoConfig videoConfig,
                                         float start, float end, final CompressVideoListener listener) {
        final EnhanceVideoEditor main = new EnhanceVideoEditor();
        M source = EnhanceVideoEditor.createMediaObject(srcPath);

        // A source that cannot be opened reports -263 synchronously, before onCompressStart.
        if(source == null) {
            listener.onCompressError(-263);
            return;
        }
        // Seconds become milliseconds by truncation, e.g. start 1.25 and end 3.5 give 1250 and
        // 3500.
        source.setTimeRange((int)(start*1000),(int)(end*1000));
        main.addDataSource(source);

        float xyRatio  = 0f;
        if(videoConfig.getVideoHeight() != 0 && videoConfig.getVideoWidth() != 0){
            xyRatio = (float) videoConfig.getVideoWidth() /videoConfig.getVideoHeight();
        }

        List<M> objectList = new ArrayList<>();
        objectList.add(source);
        EnhanceVideoEditor.Size size = new EnhanceVideoEditor.Size(0, 0);
        EnhanceVideoEditor.getMediaObjectOutSize(objectList, xyRatio, size);

        VideoConfiguration videoConfiguration =  new VideoConfiguration();
        videoConfiguration.setVideoSize(videoConfig.getVideoWidth(), videoConfig.getVideoHeight());
        if(videoConfig.getVideoEncodingBitRate() != -1){
            videoConfiguration.setVideoEncodingBitRate(videoConfig.getVideoEncodingBitRate());
        }

        videoConfiguration.enableHWEncoder(false);
        videoConfiguration.enableHWDecoder(false);

        // This second setVideoSize replaces the first, filling a 0 width or height from the
        // measured size.
        videoConfiguration.setVideoSize(videoConfig.getVideoWidth()==0 ? size.width:videoConfig.getVideoWidth()
        ,videoConfig.getVideoHeight()==0 ? size.height:videoConfig.getVideoHeight());
        main.export(dstPath, videoConfiguration, null, new EnhanceVideoEditor.OnExportListener() {
            // Stall limit in milliseconds: if the highest frame seen has not increased for more
            // than 8000 ms when a progress callback arrives, the export is cancelled.
            private final int idel_timeout = 8000;
            private long lastProgressTime = 0;
            int maxProgress = 0;

            @Override
            public void onExportStart(EnhanceVideoEditor video) {
                maxProgress =0;
                lastProgressTime = System.currentTimeMillis();
                listener.onCompressStart();
            }

            @Override
            public void onExportPost(EnhanceVideoEditor video, final int ret) {
                main.release();
                source.recycle();
                if (ret >= 0) {
                    listener.onCompressComplete(dstPath);
                } else {
                    // Unlike runCompress, every negative code, -8 included, reaches
                    // onCompressError after the output is deleted with FileUtils.deleteAll.
                    FileUtils.deleteAll(dstPath);
                    listener.onCompressError(ret);
                }
            }

            @Override
            public void onExporting(EnhanceVideoEditor video, final int curFrame, final int totalFrame) {
                // cancel the export when progress has stalled for too long
                if(maxProgress == curFrame){
                    // Reached when curFrame repeats the highest frame, including frame 0 right
                    // after start, e.g. staying at 0 for 8.5 s cancels, and that callback is not
                    // forwarded. A lower frame neither resets the timer nor is held back.
                    long curTime = System.currentTimeMillis();
                    if(curTime-lastProgressTime > idel_timeout){
                        main.cancelExport();
                        return;
                    }
                }else{
                    if(maxProgress  < curFrame){
                    lastProgressTime = System.currentTimeMillis();
                        maxProgress = curFrame;
                    }
                }
                listener.onProgress(curFrame, totalFrame);
            }


        }, xyRatio);

    }


    /**
     * Renders a PAG file to outPath, fitted inside the size from computeOutputSize. The loaded
     * object is cast to PAGObject, so the path must open as one.
     */
    public static void pag2gif(Context context, String pagPath, String outPath, VideoConfig vc, final ExportListener listener) {
        final EnhanceVideoEditor main = new EnhanceVideoEditor();
        final PAGObject pagObject = (PAGObject) EnhanceVideoEditor.createMediaObject(context, pagPath);
        int[] outSize = computeOutputSize(vc);
        float w = pagObject.getWidthf();
        float h = pagObject.getHeightf();
        Rect rect = new Rect();
        float mediaRatio = w / h;
        // fixShowRect fills rect from the media ratio and the output size. The object is then
        // moved to rect's top-left and scaled by rect width over its own width, e.g. 400 wide into
        // a 720-wide rect gives 1.8.
        MiscUtils.fixShowRect(mediaRatio, outSize[0], outSize[1], rect);
        float widthProportion = rect.width() / pagObject.getWidthf();
        pagObject.setPositionAndScale(new PointF(rect.left, rect.top), widthProportion);
        pagObject.enableMainMedia(true);
        main.addDataSource(pagObject);
        VideoConfiguration config = vc.getVideoConfiguration();
        config.setVideoSize(outSize[0], outSize[1]);
        main.export(outPath, config, null, new EnhanceVideoEditor.OnExportListener() {
            private boolean cancelled;

            @Override
            public void onExportStart(EnhanceVideoEditor video) {
                if (listener != null) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onExportPost(EnhanceVideoEditor video, final int ret) {
                main.release();
                if (listener != null) {
                    if (VideoCoreUtils.isFailureCode(ret)) {
                        listener.onExportEnd(ret, 0, null);
                    } else {
                        listener.onExportEnd(-101, ret, null);
                    }
                }
                pagObject.recycle();
            }

            @Override
            public void onExporting(EnhanceVideoEditor video, final int curFrame, final int totalFrame) {
                if (!cancelled && listener != null && !listener.onExporting(curFrame, totalFrame)) {
                    cancelled = true;
                    main.cancelExport();
                }
            }
        }, -1,  false, vc.getVideoDescription());

    }

    /**
     * Uses width and height as given when both are positive. Otherwise the larger given value
     * becomes the short side, and the long side is derived from the aspect ratio and aligned by
     * MiscUtils.alignValue with 2.
     */
    private static int[] computeOutputSize(VideoConfig vc) {
        int outWidth;
        int outHeight;
        if (vc.getVideoWidth() > 0 && vc.getVideoHeight() > 0) {
            outWidth = vc.getVideoWidth();
            outHeight = vc.getVideoHeight();
        } else {
            float aspectRatio = vc.getAspectRatio();
            int maxSize = Math.max(vc.getVideoWidth(), vc.getVideoHeight());
            // For example, width 0, height 720 and ratio 16/9 give 720 high and (int)(720*16/9) =
            // 1280 wide before alignment; ratio 0.5 with 540 gives 540 wide and 1080 high.
            if (aspectRatio > 1) {
                outHeight = maxSize;
                outWidth = MiscUtils.alignValue((int) (maxSize * aspectRatio), 2);
            } else {
                outWidth = maxSize;
                outHeight = MiscUtils.alignValue((int) (maxSize / aspectRatio), 2);
            }
        }
        return new int[]{outWidth, outHeight};
    }
    /**
     * Trim start and end are seconds, truncated to milliseconds, e.g. 0.5 to 2.25 becomes 500 to
     * 2250.
     */
    private static void applyTrimRange(VideoObject dst, MediaObject duplicate) {
        dst.setTimeRange((int) (duplicate.getTrimStart() * 1000), (int) (duplicate.getTrimEnd() * 1000));
    }

  /**
   * Returns the value just stored, so callers can assign and use it in one expression.
   */
  public static EnhanceVideoEditor setCurrentEditor(
      EnhanceVideoEditor currentEditor) {
    ExportUtils.currentEditor = currentEditor;
    return ExportUtils.currentEditor;
  }

  public static EnhanceVideoEditor getCurrentEditor() {
    return currentEditor;
  }

  /**
   * With start and end both 0, the range check below fails and the whole audio track is exported.
   */
  public static void getBackgroundMusicWithVideo(Context ctx, String mp4Path, final String outPath,
                                                 VideoConfig videoConfig, final CompressVideoListener listener) {
    getBackgroundMusicWithVideo(ctx, mp4Path, 0, 0, outPath, videoConfig, listener);
  }

  /**
   * Extracts audio from inPath. createMediaObject is called with true, and only an AudioObject
   * result is exported; anything else reports OPEN_VIDEO_FAILED. listener must be non-null.
   */
  public static void getBackgroundMusicWithVideo(Context ctx, String inPath, float start, float end, final String outPath,
                                                 VideoConfig videoConfig, final CompressVideoListener listener) {
    final EnhanceVideoEditor main = new EnhanceVideoEditor();
    final M videoObject = EnhanceVideoEditor.createMediaObject(ctx, inPath, true);

    if (videoObject instanceof AudioObject) {
      final M finalVideo = videoObject;
      main.addDataSource(videoObject);
      // end is converted to milliseconds and used as a length from start, e.g. start 2 and end 5
      // give 2000 to min(7000, intrinsic duration). The range is set only when that length fits in
      // the intrinsic duration.
      int duration = MiscUtils.s2ms(end);
      if (start >= 0 && end > 0 && duration <= videoObject.getIntrinsicDuration()) {
        int startMs = MiscUtils.s2ms(start);
        int endMs = Math.min(startMs + duration, finalVideo.getIntrinsicDuration());
        finalVideo.setTimeRange(startMs, endMs);
      }
      main.export(outPath, null, videoConfig != null ? videoConfig.getAudioConfiguration() : null, false, new EnhanceVideoEditor.OnExportListener() {
        @Override
        public void onExportStart(EnhanceVideoEditor video) {
          listener.onCompressStart();
        }

        @Override
        public void onExportPost(EnhanceVideoEditor video, final int ret) {
          main.release();
          finalVideo.recycle();
          if (ret >= 0) {
            listener.onCompressComplete(outPath);
          } else {
            new File(outPath).delete();
            // The output file is removed on failure; -8 then returns without a callback.
            if (ret == -8) {
              return;
            }
            listener.onCompressError(ret);
          }
        }

        @Override
        public void onExporting(EnhanceVideoEditor video, final int curFrame, final int totalFrame) {
          listener.onProgress(curFrame, totalFrame);
  }
}
        );
      } else {
      listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
    }
}

  /**
   * The varargs and list overloads forward to the four-argument version with no music.
   */
  public static void fastExport(final Context ctx, String outPath, final ExportListener exportListener, MediaObject... objects) {
    ExportUtils.fastExport(ctx, Arrays.asList(objects), null, outPath, exportListener);
}

  public static void fastExport(final Context ctx, List<MediaObject> object, String outPath, final ExportListener exportListener) {
    ExportUtils.fastExport(ctx, object, null, outPath, exportListener);
    }

  /**
   * Builds a fast export from the video entries of mediaObjects plus optional music. Every created
   * object is kept in disposeObjectList so onExportPost can recycle it after the result is
   * reported.
   */
  public static void fastExport(final Context ctx, List<MediaObject> mediaObjects, List<Music> musicList, String outPath, final ExportListener exportListener) {
    // A null or empty list ends early with RESULT_EDITOR_NO_MEDIA. This check runs before the
    // outPath check, so that case reports instead of throwing.
    if (mediaObjects == null || mediaObjects.isEmpty()) {
      if (exportListener != null) {
        exportListener.onExportEnd(BaseVirtual.RESULT_EDITOR_NO_MEDIA, 0, "Export no media");
      }
      return;
    }
    if (TextUtils.isEmpty(outPath)) {
      throw new NullPointerException("The file name invalid while call fastExport..");
    }
    final ArrayList<M> disposeObjectList = new ArrayList<>();
    final EnhanceVideoEditor enhanceVideoEditor = new EnhanceVideoEditor();

    for (MediaObject object : mediaObjects) {
      // Only MEDIA_VIDEO_TYPE entries are added; other types are skipped silently. The new
      // VideoObject takes its duration in ms from the seconds value, e.g. 12.5 s gives 12500.
      if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {

        VideoObject m = new VideoObject(object.getMediaPath(), (int) (object.getIntrinsicDuration() * 1000),
            object.getWidth(), object.getHeight(), object.isHasAudio());

        enhanceVideoEditor.addDataSource(m);
        disposeObjectList.add(m);
      }
    }
    if(musicList != null) {
      for (Music music : musicList) {
        try {
          // Music that toAudioObject rejects with InvalidArgumentException, or turns into null, is
          // skipped; accepted tracks get fade in and fade out set to 0.
          AudioObject audioObject = AudioFilterUtils.toAudioObject(music);
          if(audioObject!=null) {
            audioObject.setFadeInOut(0,0);
            enhanceVideoEditor.addDataSource(audioObject);
            disposeObjectList.add(audioObject);
          }
        } catch (InvalidArgumentException ignored) {
        }
      }
    }
    enhanceVideoEditor.fastExport(outPath, new EnhanceVideoEditor.OnExportListener() {

      private boolean cancelled;

      @Override
      public void onExportStart(EnhanceVideoEditor video) {
        if (exportListener != null) {
          exportListener.onExportStart();
        }
      }

      @Override
      public void onExportPost(EnhanceVideoEditor video, final int ret) {
        enhanceVideoEditor.release();
        if (exportListener != null) {
          if (VideoCoreUtils.isFailureCode(ret)) {
            exportListener.onExportEnd(ret, 0, null);
          } else {
            exportListener.onExportEnd(-101, ret, null);
          }
        }
        // Recycling happens after onExportEnd, so the caller's callback runs while the sources
        // still exist.
        for (M disposable : disposeObjectList) {
          disposable.recycle();
        }

      }

      @Override
      public void onExporting(EnhanceVideoEditor video, final int curFrame, final int totalFrame) {
        if (!cancelled && exportListener != null && !exportListener.onExporting(curFrame, totalFrame)) {
          cancelled = true;
          enhanceVideoEditor.cancelExport();
        }
      }
    });

  }

    /**
     * Copies an asset into a temp file named after it and returns its path. An existing file is
     * reused when its length matches the asset's, and rewritten otherwise. Null is returned on
     * IOException or when the file is still missing.
     */
    private static String extractAssetToFile(Context ctx, String resName) {
        Resources res = ctx.getResources();
        String outPath = StoragePaths.getTempFilePath("", resName);

        try {
            File out = new File(outPath);
            if (out.exists()) {
                if (CoreUtils.getAssetResourceLen(res.getAssets(), resName) != out.length())
                    CoreUtils.assetRes2File(res.getAssets(), resName, out.getAbsolutePath());
            } else {
                CoreUtils.assetRes2File(res.getAssets(), resName, out.getAbsolutePath());
            }
            boolean ret = out.exists();
            return ret ? outPath : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Settings read by runCompress; the retry listener may set enableHWCode to false on the same
     * instance.
     */
    public static class CompressConfig {
        public final static int WATERMARK_LEFT_BOTTOM = 0;
        public final static int WATERMARK_LEFT_TOP = 1;
        public final static int WATERMARK_RIGHT_BOTTOM = 2;
        public final static int WATERMARK_RIGHT_TOP = 3;
        /**
         * Multiplied by 1024*1024 before use; -1 keeps VideoConfig's bitrate.
         */
        public double bitRate = 0;
        public int frameRate;
        /**
         * enableHWCode also decides whether runCompress configures the hardware decoder and
         * whether a retry can happen.
         */
        public boolean enableWatermark, enableHWCode;
        public int watermarkPosition;
        public int videoWidth, videoHeight;
        /**
         * When set, replaces watermarkPosition; runCompress shows how its four values are applied.
         */
        public RectF compressWatermarkRectF;
        /**
         * Null makes runCompress copy the watermark.png asset to a temp file and use that.
         */
        public String watermarkPath;
        public int profile = 1;

        public int getProfile() {
            return profile;
        }

        public void setProfile(int profile) {
            this.profile = profile;
        }

        public CompressConfig(double bitRate, boolean enableWatermark, boolean enableHWCode, int watermarkPosition, int videoWidth, int videoHeight, RectF rectF) {
            this.bitRate = bitRate;
            this.enableWatermark = enableWatermark;
            this.enableHWCode = enableHWCode;
            this.watermarkPosition = watermarkPosition;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.compressWatermarkRectF = rectF;
            // This constructor fixes the frame rate at 25; the other one takes it as an argument.
            this.frameRate = 25;
        }

        public CompressConfig(double bitRate, int frameRate, boolean enableWatermark, boolean enableHWCode, int watermarkPosition, int videoWidth, int videoHeight, RectF rectF) {
            this.bitRate = bitRate;
            this.enableWatermark = enableWatermark;
            this.enableHWCode = enableHWCode;
            this.watermarkPosition = watermarkPosition;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.compressWatermarkRectF = rectF;
            this.frameRate = frameRate;
        }

        @Override
        public String toString() {
            return "CompressConfig{" +
                    "bitRate=" + bitRate +
                    ", frameRate=" + frameRate +
                    ", enableWatermark=" + enableWatermark +
                    ", enableHWCode=" + enableHWCode +
                    ", watermarkPosition=" + watermarkPosition +
                    ", videoWidth=" + videoWidth +
                    ", videoHeight=" + videoHeight +
                    ", compressWatermarkRectF=" + compressWatermarkRectF +
                    ", watermarkPath='" + watermarkPath + '\'' +
                    ", profile=" + profile +
                    '}';
        }

        /**
         * Stays null until setAudioEncodingParameters is called, and while it is null runCompress
         * reads audio settings from the source instead.
         */
        private AudioConfiguration audioConfiguration;

        /**
         * Creates the configuration on the first call and updates the same object on later calls;
         * the third argument is passed to setBitrate.
         */
        public void setAudioEncodingParameters(int numChannels, int inputSamplerate, int outputSamplerate) {
            if (audioConfiguration == null) {
                audioConfiguration = new AudioConfiguration();
            }
            audioConfiguration.setBitrate(outputSamplerate);
            audioConfiguration.setNumChannels(numChannels);
            audioConfiguration.setInSamplerate(inputSamplerate);

        }

        public static AudioConfiguration getAudioConfiguration(CompressConfig compressConfig) {
            return compressConfig.audioConfiguration;
        }

    }

    /**
     * Callbacks used by compress, compressVideo, compressVideoWebp and
     * getBackgroundMusicWithVideo.
     */
    public interface CompressVideoListener {
        int OPEN_VIDEO_FAILED = -1;

        void onCompressStart();

        void onCompressComplete(String path);

        void onProgress(int progress, int max);

        void onCompressError(int error);
    }

}
