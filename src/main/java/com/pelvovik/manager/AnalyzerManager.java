/*
 * Coordinates person segmentation for the editor. A lazily created singleton holds a segmentation
 * engine and two lists of per-media frame listeners, one for scene media and one for collage
 * media. init must run before extraBitmap or the extra* methods, since it sets the context and
 * creates the engine they use. The extra* methods attach listeners to MediaObjects, seekScroll
 * toggles their matting, and destroy or release tears everything down.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.R;
import com.pelvovik.handler.analyzer.ExtraPreviewFrameListener;
import com.pelvovik.handler.analyzer.SegmentResultListener;
import com.pelvovik.handler.analyzer.SegmentationEngine;
import com.pelvovik.handler.analyzer.segmentation.MLKitSegmentationEngine;
import com.pelvovik.listener.OnEngineSegmentationListener;
import com.pelvovik.listener.VideoListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 视频分析管理类
 */
public class AnalyzerManager {
	public static volatile AnalyzerManager instance;

	public Context appContext;

	public VideoListener videoListener;

	public SegmentationEngine segmentationEngine;

	public final ArrayList<ExtraPreviewFrameListener> mediaListeners = new ArrayList<>();
	public final ArrayList<ExtraPreviewFrameListener> collageListeners = new ArrayList<>();

	/**
	 * This uses double-checked locking. The volatile field makes the fully built instance visible
	 * to other threads that skip the synchronized block.
	 */
	public static AnalyzerManager getInstance() {
		if (null == instance) {
			synchronized (AnalyzerManager.class) {
				if (instance == null) {
					instance = new AnalyzerManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		// Only the application context is stored. The passed context is still kept as
		// videoListener when it implements VideoListener.
		this.appContext = context.getApplicationContext();
		if (context instanceof VideoListener) {
			this.videoListener = (VideoListener) context;
		}
		segmentationEngine = new MLKitSegmentationEngine();
		segmentationEngine.init();
	}

	public void release() {
		videoListener = null;
		destroy();
		// Clearing the instance makes the next getInstance build a fresh manager, which then needs
		// init again.
		instance = null;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	/**
	 * Releases the engine but leaves the field set, and releases and empties both listener lists.
	 */
	public final void destroy() {
		if (null != segmentationEngine) {
			segmentationEngine.release();
		}
		clearMediaListeners();
		clearCollageListeners();
	}

	public final void clearMediaListeners() {
		if (!mediaListeners.isEmpty()) {
			for (ExtraPreviewFrameListener listener : mediaListeners) {
				listener.release();
			}
			mediaListeners.clear();
		}
	}

	public final void clearCollageListeners() {
		if (!collageListeners.isEmpty()) {
			for (ExtraPreviewFrameListener listener : collageListeners) {
				listener.release();
			}
			collageListeners.clear();
		}
	}

	/**
	 * 图片人像抠图
	 *
	 * @param bitmap
	 * @param resultListener
	 */
	public void extraBitmap(Bitmap bitmap, SegmentResultListener resultListener) {
		// Segmentation runs on the shared thread pool. The listener gets the mask bitmap on
		// success or null on failure.
		ThreadPoolUtils.execute(new PersonSegmentRunnable(bitmap, resultListener));
	}

	public class PersonSegmentRunnable implements Runnable {
		public final Bitmap bitmap;
		public final SegmentResultListener resultListener;

		public PersonSegmentRunnable(Bitmap bitmap, SegmentResultListener resultListener) {
			this.bitmap = bitmap;
			this.resultListener = resultListener;
		}

		@Override
		public void run() {
			segmentationEngine.segment(bitmap, new OnEngineSegmentationListener() {
				@Override
				public void onSuccess(Bitmap maskBitmap) {
					if (resultListener != null) {
						resultListener.onResult(maskBitmap);
					}
				}

				@Override
				public void onSuccess(ByteBuffer maskBuffer, int width, int height) {

				}

				@Override
				public void onFail(String errorInfo) {
					if (resultListener != null) {
						resultListener.onResult(null);
					}
				}
			}, 0);
		}
	}

	/**
	 * 批量添加多层人像资源
	 *
	 * @param mediaObjects
	 * @param useTracking
	 */
	public void extraMedia(List<Scene> mediaObjects, boolean useTracking) {
		clearMediaListeners();
		for (Scene sceneObject : mediaObjects) {
			// Only the first media of each scene gets a listener, so every scene must hold at
			// least one media or get(0) throws.
			MediaObject media = sceneObject.getAllMedia().get(0);
			ExtraPreviewFrameListener listener = null;
			// With tracking on, only media that need processing get a listener. Other media get
			// null, which replaces any listener set on them earlier.
			if (!useTracking || ExtraPreviewFrameListener.isProcessingRequired(appContext, media)) {
				listener = new ExtraPreviewFrameListener(appContext, media);
				listener.setUseTracking(useTracking);
				mediaListeners.add(listener);
			}
			media.setExtraDrawListener(listener);
		}
	}

	/**
	 * 批量添加画中画资源
	 *
	 * @param collageInfoList
	 * @param useTracking
	 */
	public void extraCollage(List<CollageInfo> collageInfoList, boolean useTracking) {
		clearCollageListeners();
		// A null or empty list only clears the existing collage listeners.
		if (collageInfoList != null && !collageInfoList.isEmpty()) {
			for (CollageInfo collage : collageInfoList) {
				MediaObject media = collage.getMediaObject();
				ExtraPreviewFrameListener listener = null;
				if (!useTracking || ExtraPreviewFrameListener.isProcessingRequired(appContext, media)) {
					listener = new ExtraPreviewFrameListener(appContext, media, collage.getId());
					listener.setUseTracking(useTracking);
					collageListeners.add(listener);
				}
				media.setExtraDrawListener(listener);
			}
		}
	}

	/**
	 * 添加画中画资源
	 *
	 * @param collageInfo
	 */
	public void extraCollageInsert(CollageInfo collageInfo) {
		if (collageInfo == null) {
			return;
		}
		//移除其一
		extraCollageRemove(collageInfo);
		MediaObject media = collageInfo.getMediaObject();
		ExtraPreviewFrameListener listener = new ExtraPreviewFrameListener(appContext, media, collageInfo.getId());
		listener.setUseTracking(false);
		media.setExtraDrawListener(listener);
		collageListeners.add(listener);
	}

	/**
	 * 移除画中画某资源
	 *
	 * @param collageInfo
	 */
	public void extraCollageRemove(CollageInfo collageInfo) {
		if (collageInfo != null) {
			Iterator<ExtraPreviewFrameListener> iterator = collageListeners.iterator();
			while (iterator.hasNext()) {
				ExtraPreviewFrameListener listener = iterator.next();
				// Compares the listener's media id with the collage id and stops at the first
				// match.
				if (listener.getMediaId() == collageInfo.getId()) {
					listener.release();
					collageListeners.remove(listener);
					break;
				}
			}
		}
	}

	public void seekScroll(boolean seek) {
		//视频视图
		for (ExtraPreviewFrameListener listener : mediaListeners) {
			// Matting is skipped in both lists while seek is false, and runs again when seek is
			// true.
			listener.setSkipMatting(!seek);
		}
		//画中画
		for (ExtraPreviewFrameListener listener : collageListeners) {
			listener.setSkipMatting(!seek);
		}
	}

	/**
	 * 人像抠图设置
	 *
	 * @param context
	 * @param media
	 */
	public void keyingSegment(Context context, MediaObject media) {
		if (null == media) return;

		VideoOb videoOb = VideoObHelper.getVideoOb(media);
		// Toggles the segment flag between 1 and 0 and shows the message that matches the new
		// state.
		if (videoOb.getSegment() == 1) {
			videoOb.setSegment(0);
			Utils.showAlertResId(context, R.string.edit_segment_revoke);
		} else {//即时抠图
			videoOb.setSegment(1);
			Utils.showAlertResId(context, R.string.edit_segment_person_loading);
		}
		media.setBlendEnabled(true);
		if (null != videoListener) {
			// Re-seeks to the current position after the flag changes. This step is skipped when
			// init received no VideoListener.
			videoListener.onSeekTo(videoListener.getCurrentPosition(), false);
		}
	}

}
