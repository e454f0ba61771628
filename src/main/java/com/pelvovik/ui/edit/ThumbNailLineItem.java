/*
 * A timeline strip view that draws the first media of one scene as a row of thumbnails sized to
 * the editor zoom, then overlays keyframe icons and badges for duration, speed, mute, anti-shake
 * and morph. setScene builds the frame times (one per whole second plus a middle frame for any
 * leftover part) and sizes the view. startLoadPicture turns drawing on and queues snapshot tasks
 * on a thread pool for frames near the current position. Each task stores its bitmap in a shared
 * cache keyed by media path and frame time, then sends a message to a main-thread handler that
 * invalidates the view. onDraw reads cached frames and falls back to placeholders; recycle
 * releases bitmaps and the handler after detach.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.Objects;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 缩略图
 */
public class ThumbNailLineItem extends View {
	/**
	 * Recomputed in init from screen and thumbnail width and shared by every instance;
	 * startLoadPicture multiplies it by the frame step to decide how far around the current frame
	 * it loads.
	 */
	public static int NAIL_NUM = 6;
	/**
	 * Offset in ms of each second's frame; setScene builds frame times as whole seconds plus 100,
	 * and startLoadPicture subtracts this before dividing by 1000 to get a list index.
	 */
	public final int initialFrameTime = 100;//start time.
	public static final int RADIUS = 5;
	public static final int TEXT_LR_DISTANCE = 20;
	public static final int TOP_DISTANCE = 15;
	public static final int PADDING_TB = 10;
	public static final int PADDING_LR = 6;
	public static final int UP_AND_DOWN = 18;
	public static final int SHRINK_WIDTH = 6;

	/**
	 * Set to 50 in init; a keyframe is drawn as selected when position lies within this many ms of
	 * its time.
	 */
	public static int KEYFRAME_RANGE; // 关键帧吸附能力
	/**
	 * Kept as one instance so loadFrame and recycle can remove the exact pending callback before
	 * it is posted again.
	 */
	public Runnable invalidateRunnable = this::invalidate;
	public Paint bitmapPaint;
	public Paint textPaint;
	public Paint timeTextPaint;
	public boolean mMute = false;
	public RectF muteRect;
	public final RectF speedRect = new RectF();
	public final RectF shakeRect = new RectF();
	public final RectF morphRect = new RectF();
	public Bitmap speedIcon;
	public Bitmap antiShakeIcon;
	public Bitmap morphIcon;
	public Paint backgroundPaint;
	/**
	 * Copied from ThumbNailLineGroup in init; together with thumbWidth it fixes the visible time
	 * window used by drawNails and setPosition.
	 */
	public int screenWidth;
	// 控件宽,高
	public final int[] measuredSize = new int[2];
	// 渲染时的缩略图大小
	public int thumbWidth;
	public int thumbHeight;
	public final RectF nailRect = new RectF();
	public final Rect srcRect = new Rect();
	public boolean selected = false; // scene选中
	public boolean focused = false;
	/**
	 * Read from EditValueUtils.scale in init, in changeZoom and on every onDraw, so a zoom change
	 * affects drawing before the width is recomputed.
	 */
	public int msPerPixelStep; // 每张缩略图对应的毫秒数
	public Bitmap placeholderBitmap, assetPlaceholderBitmap;
	public Bitmap muteIcon;
	public Bitmap keyframeSelectedBitmap;
	public Bitmap keyframeNormalBitmap;
	public boolean keyframeHidden = false; // 隐藏关键帧图标
	public int keyframeHalfWidth; // 关键帧区域圆形宽度的一半
	public int keyframeHalfHeight; // 关键帧区域圆形高度的一半
	public final DecimalFormat mFormat = new DecimalFormat("0.0");
	public final Rect textBound = new Rect();
	public boolean ending = false; // 定格状态
	/**
	 * Only the still-image branch of drawNails subtracts it from each tile's left edge;
	 * setImageTrimDistance keeps its magnitude below one thumbnail width.
	 */
	public float trimDistance = 0; // 截取起始位置距离,默认为0
	public MediaObject media;

	public NailLineItemListener listener;
	public final RectF keyframeRect = new RectF();
	public final RectF currentKeyframeRect = new RectF();
	/**
	 * Filled by drawKeyframe during onDraw with each visible keyframe's time and rectangle, and
	 * cleared whenever keyframes are not drawn.
	 */
	public final ArrayList<KeyframeInfo> keyframeList = new ArrayList<>();
	public float textHeight = 0;

	public ArrayList<KeyframeInfo> getKeyframeList() {
		return keyframeList;
	}

	// 当前位置(相对于scene的起始时间)
	public int position = 0;

	/**
	 * Bitmap drawn for any frame that is not cached yet; drawNails builds it lazily through
	 * getHolderFrame, and recycle drops it.
	 */
	public Bitmap holderFrame; //占位帧
	/**
	 * The mute icon is drawn only while this is false; resetLoadPending clears it for the scene at
	 * index 0.
	 */
	public boolean isLoad = false;

	public Scene scene;
	/**
	 * When false, drawLabels moves the duration badge down by UP_AND_DOWN plus textHeight and
	 * draws the speed label in the top row.
	 */
	public boolean hasText = false;//当前是否有显示文本内容
	public boolean hideText = false;//当前是否隐藏文本显示
	public int sceneIndex = 0;//scene的索引
	public int paddingLeft = PADDING_LR;
	public int paddingRight = PADDING_LR;

	public interface NailLineItemListener {
		void drawAdd(boolean draw);
	}

	/**
	 * Set by startLoadPicture and cleared on detach or recycle; onDraw draws nothing while it is
	 * false.
	 */
	public boolean loadingPictures = false;//是否正在加载图片
	/**
	 * Set after the first draw that reaches the labels; until then loadFrame schedules extra
	 * invalidations whenever it finds a frame already cached.
	 */
	public boolean frameDrawn = false;

	/**
	 * frame times.
	 */
	public final ArrayList<Integer> frameTimes = new ArrayList<>();
	/**
	 * Timeline start of this scene as passed to startLoadPicture; loadFrame adds it to the frame
	 * time when queuing a snapshot, and the callback subtracts it again to rebuild the cache key.
	 */
	public int startTime = 0;//当前的起始时间.

	public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// init reads shared sizes from EditValueUtils and ThumbNailLineGroup, so those must be set
		// before the view is built.
		init(context);
	}

	public final int invalidateMessage = 6;
	/**
	 * Bound to the main looper, so pool threads in loadFrame can send invalidateMessage and the
	 * invalidate runs on the UI thread; recycle sets it to null.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == invalidateMessage) {
				invalidate();
			}
		}
	};

	/**
	 * The listener gets drawAdd(true) on each draw of a selected item, and drawAdd(false) when a
	 * keyframe sits at the current position.
	 */
	public void setBtnKeyframe(NailLineItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 隐藏关键帧图标
	 */
	public void setHideKeyframe(boolean hide) {
		keyframeHidden = hide;
	}


	public Scene getScene() {
		return scene;
	}

	public String getTime(int time) {
		return DateTimeUtils.stringForMillisecondTime(time, true, true);
	}


	/**
	 * Places a keyframe icon centred on the pixel for time, keeping the top and bottom that onDraw
	 * set on keyframeRect. Icons wholly outside the view are skipped and not recorded. Otherwise
	 * the entry at index is updated, or a new one is appended when the list is shorter. When
	 * position is within KEYFRAME_RANGE of the time (position 1020 and time 1000, say), the
	 * selected icon is used, its rectangle is kept in currentKeyframeRect, and the listener gets
	 * drawAdd(false), after onDraw already sent drawAdd(true) in the same pass.
	 */
	public final void drawKeyframe(Canvas canvas, int time, int index) {
		int x = timeToPixel(time);
		keyframeRect.left = x - keyframeHalfWidth;
		keyframeRect.right = x + keyframeHalfWidth;
		if (keyframeRect.right <= 0 || keyframeRect.left >= getWidth()) return;

		if (index >= keyframeList.size()) {
			keyframeList.add(new KeyframeInfo(time, keyframeRect));
		} else {
			keyframeList.get(index).upData(time, keyframeRect);
		}
		if (position >= 0 && Math.abs(position - time) < KEYFRAME_RANGE) {
			currentKeyframeRect.set(keyframeRect);
			canvas.drawBitmap(keyframeSelectedBitmap, null, keyframeRect, null);
			if (null != listener) listener.drawAdd(false);
		} else {
			canvas.drawBitmap(keyframeNormalBitmap, null, keyframeRect, null);
		}
	}

	// 描绘缩略图
	public final boolean drawNails(Canvas canvas) {
		// Returns true when there is nothing to draw yet (no media, or no frame times and no
		// holder frame), which makes onDraw skip keyframes and labels; every other path returns
		// false.
		if (media == null) {
			return true;
		}

		// Thumbnails go into an offscreen layer composited with bitmapPaint; each return after
		// this point restores to saveCount so the canvas stack stays balanced.
		int saveCount = canvas.saveLayer(0F, 0F, getWidth(), getHeight(), bitmapPaint, Canvas.ALL_SAVE_FLAG);
		Bitmap firstDraw;
		if (holderFrame != null && !holderFrame.isRecycled()) {
			firstDraw = holderFrame;
		} else {
			if (frameTimes.isEmpty()) { //when empty not load.
				canvas.restoreToCount(saveCount);
				return true;
			}
			// May return null after queuing the first frame; that case falls through to
			// placeholderBitmap just below, and the next draw tries again.
			holderFrame = getHolderFrame();
			firstDraw = holderFrame;
		}

		if (firstDraw == null || firstDraw.isRecycled()) {
			firstDraw = placeholderBitmap;
		}
		// Integer division comes first: with screenWidth 1080, thumbWidth 120 and msPerPixelStep
		// 1000 this is 9 × 1000 = 9000 ms, so only frames within 9 s on either side of position
		// are visited.
		int halfScreenTimeMs = screenWidth / thumbWidth * msPerPixelStep;
		//显示的时间范围
		int viewTimeStart = Math.max(position - halfScreenTimeMs, 0);
		int viewTimeEnd = Math.min(position + halfScreenTimeMs, Utils.floatToMillis(media.getDuration()));
		int mediaViewDurationMs = viewTimeEnd - viewTimeStart;//当前显示的时间分镜.
		// An empty window, such as a position past the media duration, draws no tiles but still
		// returns false, so labels are drawn.
		if (mediaViewDurationMs <= 0) {
			canvas.restoreToCount(saveCount);
			return false;
		}
		int viewWidth = getWidth();//当前显示的宽
		int rightEdge = viewWidth - paddingRight;
		boolean isExist = FileUtils.isExist(getContext(), media.getMediaPath());//文件是否存在
		// Tiles repeat modulo this length once the loop index passes the end of the media.
		int mediaDuration = Utils.floatToMillis(media.isMotionImage() ? media.getMotionIntrinsicDuration() : media.getIntrinsicDuration());

		// Local that shadows the field; in the video branch it holds the bitmap chosen for each
		// tile.
		Bitmap holderFrame = null;
		float speed = media.getSpeed();
		// A still image repeats the one holder frame across every tile. Speed multiplies in and
		// divides back out, so startIndex is viewTimeStart / msPerPixelStep, e.g. 4000 / 1000 = 4.
		if (Utils.isStaticImage(media)) {//for image.
			float start = 0;
			float offsetTime = viewTimeStart * speed;
			offsetTime += start;
			int startIndex = (int) (offsetTime / msPerPixelStep / speed);
			// The loop ends on a break, or when i is set to -100 at the right edge: the increment
			// leaves it at -99, so the i >= 0 test fails after that tile is drawn.
			for (int i = startIndex; i >= 0; i++) {
				int durationMs = (int) (msPerPixelStep * i * speed % mediaDuration);

				// Stops once the tile's time, rounded down to a whole second plus 100, is more
				// than 2 s past the end of the visible window.
				if (durationMs / 1000 * 1000 + 100 > viewTimeEnd * speed + start + 2000) { //100为起始帧
					break;
				}
				srcRect.set(0, 0, thumbWidth, thumbHeight);
				float nowLeft = i * thumbWidth - trimDistance;//以当前的起始时间计算,以前一帧为基准来算.
				float nowRight = (nowLeft + thumbWidth);
				if (nowRight > paddingLeft) { //show in item.
					// Worked example: with thumbWidth 120, paddingLeft 6, nowLeft -30 and nowRight
					// 90, srcRect.left becomes 36, so source columns 36 to 120 fill destination 6
					// to 90, both 84 px wide.
					if (nowLeft <= paddingLeft) {//剪切,去除左边空白处
						nowLeft = paddingLeft;
						srcRect.left = (int) (thumbWidth - nowRight + paddingLeft);
					}

					if (nowLeft <= viewWidth) {

						// With viewWidth 500 and paddingRight 6 the edge is 494; a tile from 420
						// to 540 gets srcRect.right 74, matching the 74 px from 420 to 494.
						if (nowRight >= rightEdge) {//剪切,去除右边空白处
							srcRect.right = (int) (thumbWidth - nowRight + rightEdge);
							nowRight = rightEdge;
							i = -100;
						}

						nailRect.left = nowLeft;
						nailRect.right = nowRight;

						// When FileUtils reports the media file missing, every tile shows the
						// asset placeholder instead of a frame.
						if (isExist) {
							if (firstDraw.isRecycled()) {
								canvas.drawBitmap(placeholderBitmap, srcRect, nailRect, bitmapPaint);
							} else {
								canvas.drawBitmap(firstDraw, srcRect, nailRect, bitmapPaint);
							}
						} else {
							canvas.drawBitmap(assetPlaceholderBitmap, srcRect, nailRect, bitmapPaint);
						}
					} else {
						break;
					}
				}
			}
		} else {//for multi frames.
			// Video branch: tile i covers media time i × msPerPixelStep × speed, and
			// startTimeInMedia shifts tiles left by the trimmed part, in pixels. With trimStart
			// 2500, msPerPixelStep 1000, speed 1 and thumbWidth 120 the shift is -300, startIndex
			// is 2 when the window starts at 0, and tile 2 spans -60 to 60 before clipping.
			float trimStart = Utils.floatToMillis(media.getTrimStart());
			int startTimeInMedia = -(int) (trimStart / (float) msPerPixelStep / speed * thumbWidth);//推算出当前图片
			float offsetTime = viewTimeStart * speed; //mediaTimeStart
			offsetTime += trimStart;

			int startIndex = (int) (offsetTime / msPerPixelStep / speed);//读取当前显示位置开始的帧
			for (int i = startIndex; i >= 0; i++) {
				// Rounds to the frame times built in setScene: tile 2 at 1× speed gives 2000,
				// which becomes 2100 and matches the entry i × 1000 + 100.
				int frameTime = (int) (msPerPixelStep * i * speed % mediaDuration) / 1000 * 1000 + 100;//100为起始帧
				if (frameTime > viewTimeEnd * speed + trimStart + 2000) {
					break;
				}
				// Near the end the rounded time may have no matching whole-second entry, so the
				// last list entry is used; in a 5400 ms clip, 5100 lies within 1000 of the end and
				// becomes 5200, the middle of the last 400 ms.
				if (mediaDuration - frameTime < 1000) {//last frame show.
					frameTime = frameTimes.get(frameTimes.size() - 1);
				}
				// A frame that is not cached yet is drawn as the holder frame; no load is queued
				// here, and the view redraws when a queued snapshot arrives.
				holderFrame = getCachedFrame(frameTime);

				if (holderFrame == null)
					holderFrame = firstDraw;

				srcRect.set(0, 0, thumbWidth, thumbHeight);
				// Null only when placeholderBitmap itself is null, because firstDraw was already
				// replaced by it above.
				if (holderFrame == null) {
					continue;
				}

				int thumbNailStartTime = i * thumbWidth + startTimeInMedia; //当前图片位置相对于图片start的pixel.
				int thumbNailEndTime = thumbNailStartTime + thumbWidth;
				// Same left and right clipping as the image branch, in whole pixels and without
				// trimDistance.
				if (thumbNailEndTime >= paddingLeft) {
					if (thumbNailStartTime <= paddingLeft) {//剪切,去除左边空白处
						thumbNailStartTime = paddingLeft;
						srcRect.left = thumbWidth - thumbNailEndTime + paddingLeft;
					}

					if (thumbNailStartTime <= viewWidth) {

						if (thumbNailEndTime >= rightEdge) {//剪切,去除右边空白处
							srcRect.right = thumbWidth - thumbNailEndTime + rightEdge;
							thumbNailEndTime = rightEdge;
							i = -100;
						}

						nailRect.left = thumbNailStartTime;
						nailRect.right = thumbNailEndTime;
						if (isExist) {
							if (holderFrame.isRecycled()) {
								canvas.drawBitmap(placeholderBitmap, srcRect, nailRect, bitmapPaint);
							} else {
								canvas.drawBitmap(holderFrame, srcRect, nailRect, bitmapPaint);
							}
						} else {
							canvas.drawBitmap(assetPlaceholderBitmap, srcRect, nailRect, bitmapPaint);
						}
					} else {
						break;
					}
				}
			}
		}
		canvas.restoreToCount(saveCount);
		return false;
	}

	/**
	 * Picks one bitmap to stand for the scene: the cached frame at the last frame time, else the
	 * first cached one in list order, else placeholderBitmap. Unlike getHolderFrame it returns the
	 * cached bitmap itself and queues no load.
	 */
	public Bitmap getThumb() {
		if (frameTimes.isEmpty()) {
			return placeholderBitmap;
		}
		int lastIndex = frameTimes.get(frameTimes.size() - 1);
		Bitmap frame = getCachedFrame(lastIndex);
		if (frame != null) {
			return frame;
		}
		Bitmap result;
		for (int i = 0; i < frameTimes.size(); i++) {//check exist.
			result = getCachedFrame(frameTimes.get(i));
			if (result != null)
				return result;
		}
		return placeholderBitmap;
	}

	/**
	 * 切换缩放要变换的图标.
	 */
	public void changeZoom() {
		// Re-reads the zoom and reruns changeScene so the width follows the new ms per thumbnail;
		// frame times stay as they are.
		msPerPixelStep = Utils.floatToMillis(EditValueUtils.scale); //重新设置
		changeScene(scene);
	}

	/**
	 * Resizes for a new or changed scene without rebuilding frameTimes or the mute flag. The width
	 * rounds up: 7500 ms at 1000 ms per thumbnail and 120 px gives ceil(7.5 × 120) = 900 px.
	 */
	public void changeScene(Scene newScene) {
		if (newScene == null) {
			return;
		}
		//通过新的scene，改于布局参数
		scene = newScene;
		// Only the first media of the scene is used, for frames, labels and cache keys alike.
		media = scene.getAllMedia().get(0);
		measuredSize[0] = 0;
		measuredSize[1] = thumbHeight;
		int sceneDurationMs = Utils.floatToMillis(newScene.getDuration());
		measuredSize[0] = (int) Math.ceil((float) sceneDurationMs / (msPerPixelStep + 0f) * thumbWidth);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]);

		setLayoutParams(layoutParams);
		invalidate();
	}

	/**
	 * 设置scene,并生成需要加载的帧时间
	 *
	 * @param newScene scene
	 * @param index    scene的索引
	 */
	public void setScene(Scene newScene, int index) {
		// The index and a zero width are stored before the null check, so a null scene leaves the
		// view measuring zero wide with its layout params unchanged.
		sceneIndex = index;
		measuredSize[0] = 0;
		measuredSize[1] = thumbHeight;
		if (newScene == null) {
			return;
		}
		scene = newScene;
		media = scene.getAllMedia().get(0);
		// Muted when the media's mix factor is exactly 0; setMute can later force it on.
		mMute = media.getMixFactor() == 0;
		// Rebuilt on every call. A 3400 ms clip gives 100, 1100, 2100 and then 3400 − 200 = 3200
		// for the last 400 ms; a still image gets only 100.
		frameTimes.clear();
		if (Utils.isStaticImage(media)) {
			frameTimes.add(100);//100为起始帧
		} else {
			int mediaDuration = Utils.floatToMillis(media.isMotionImage() ? media.getMotionIntrinsicDuration() : media.getIntrinsicDuration());
			int seconds = mediaDuration / 1000;
			for (int i = 0; i < seconds; i++) {
				frameTimes.add(i * 1000 + 100);
			}
			int remainder = mediaDuration % 1000;
			if (remainder > 0) {//不足一秒的部分取中间帧
				frameTimes.add(mediaDuration - (int) (remainder * 0.5));
			}
		}
		int sceneDurationMs = Utils.floatToMillis(newScene.getDuration());
		// This width is truncated, while changeScene rounds up, so the two can differ by one pixel
		// for the same duration.
		measuredSize[0] = (int) (sceneDurationMs * 1f / msPerPixelStep * thumbWidth);
		setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
	}

	/**
	 * Reads zoom and icon sizes from EditValueUtils and the screen width from ThumbNailLineGroup,
	 * then builds the paints and icons; on a pad the thumbnail height is forced to 40 dp.
	 */
	public final void init(Context context) {
		msPerPixelStep = Utils.floatToMillis(EditValueUtils.scale);
		thumbWidth = EditValueUtils.iconWidth;
		thumbHeight = EditValueUtils.iconHeight;
		screenWidth = ThumbNailLineGroup.mScreenWidth;
		if (SdkEntry.getSdkService().getUIConfig().isPad())
			thumbHeight = CoreUtils.dip2px(context, 40);

		nailRect.set(0, 0, 0, thumbHeight);
		// Half the thumbnails that fit on screen plus two, e.g. 1080 / 120 = 9, 9 / 2 = 4, plus 2
		// gives 6; since the field is static, the last view to run init sets it for all.
		NAIL_NUM = screenWidth / thumbWidth / 2 + 2;
		Bitmap placeholderBmp = BitmapCache.getInstance().initBmp(context, R.drawable.placeholder);

		// Scaled uniformly so the placeholder is exactly thumbWidth wide, e.g. rate 0.5 for a 240
		// px source; its height follows the source aspect ratio.
		float rate = (thumbWidth * 1f / (float) placeholderBmp.getWidth());
		Matrix matrix = new Matrix();
		matrix.postScale(rate, rate);
		placeholderBitmap = Bitmap.createBitmap(placeholderBmp, 0, 0, placeholderBmp.getWidth(), placeholderBmp.getHeight(), matrix, false);

		// The asset name is chosen by ChangeLanguageHelper.isZh; if the asset cannot be loaded,
		// assetPlaceholderBitmap stays null.
		Bitmap assetBmp = BitmapCache.getInstance().initAssetBmp(context, ChangeLanguageHelper.isZh(context) ? "placeholder.png" : "placeholder_en.png");
		if (assetBmp != null) {
			rate = (thumbWidth * 1f / (float) assetBmp.getWidth());
			matrix = new Matrix();
			matrix.postScale(rate, rate);
			assetPlaceholderBitmap = Bitmap.createBitmap(assetBmp, 0, 0, assetBmp.getWidth(), assetBmp.getHeight(), matrix, false);
		}

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bitmapPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(CoreUtils.dip2px(context, 8f));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Full line height, which drawLabels uses to move the duration badge below the speed row.
		textHeight = fontMetrics.bottom - fontMetrics.top;

		timeTextPaint = new Paint();
		timeTextPaint.setAntiAlias(true);
		timeTextPaint.setTextSize(CoreUtils.dip2px(context, 8f));
		timeTextPaint.setTextAlign(Paint.Align.CENTER);
		timeTextPaint.setColor(Color.WHITE);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(ContextCompat.getColor(context, R.color.black));

		muteIcon = BitmapCache.getInstance().initBmp(context, R.drawable.ic_mute_n);
		muteRect = new RectF();

		speedIcon = BitmapCache.getInstance().initBmp(context, R.drawable.ic_nail_line_speed);
		antiShakeIcon = BitmapCache.getInstance().initBmp(context, R.drawable.ic_anti_shake);
		morphIcon = BitmapCache.getInstance().initBmp(context, R.drawable.ic_morph_nail);
		keyframeSelectedBitmap = BitmapCache.getInstance().initBmp(context, R.drawable.ic_keyframe_p);
		keyframeNormalBitmap = BitmapCache.getInstance().initBmp(context, R.drawable.ic_keyframe_n);
		// Both half sizes come from the selected icon, and the normal icon is drawn into the same
		// rectangle.
		keyframeHalfWidth = keyframeSelectedBitmap.getWidth() / 2;
		keyframeHalfHeight = keyframeSelectedBitmap.getHeight() / 2;
		KEYFRAME_RANGE = 50;
	}

	/**
	 * 设置静音
	 *
	 * @param mute 是否静音
	 */
	public void setMute(boolean mute) {
		// resetLoadPending clears isLoad for the first scene only, so its mute icon can appear.
		// Forcing mute on always shows the icon, while turning it off falls back to the media's
		// own mix factor, so a clip mixed at 0 stays marked muted; the view redraws only when the
		// shown state changes.
		resetLoadPending(mute);//置为false.
		boolean state = mute;
		if (!mute)
			state = media.getMixFactor() == 0;

		if (state != mMute) {
			mMute = state;
			invalidate();
		}
	}

	/**
	 * 图片裁剪距离
	 *
	 * @param p 裁剪位移
	 */
	public void setImageTrimDistance(float p) {
		// Accumulates shifts and keeps the remainder with the sign of the sum: with a 120 px
		// thumbnail, 100 + 50 = 150 becomes 30, and -150 becomes -30.
		this.trimDistance += p;
		trimDistance %= thumbWidth;
	}

	/**
	 * 设置thumb缩略的位数
	 *
	 * @param num   第几个
	 * @param total nail总数
	 */
	public void setNum(int num, int total) {
		// The first item drops its left padding and the last drops its right, so with total 1 both
		// are 0; drawNails clips tiles to these margins.
		if (num == 0) {
			paddingLeft = 0;
		} else {
			paddingLeft = PADDING_LR;
		}

		if (num == total - 1) {
			paddingRight = 0;
		} else {
			paddingRight = PADDING_LR;
		}
	}

	/**
	 * 设置是否定格
	 */
	public void setEnding(boolean e) {
		ending = e;
		invalidate();
	}

	/**
	 * mScene位置
	 */
	public int setPosition(final int nPosition, int sTime) {
		// Stores the position relative to the scene start and redraws only if the visible window,
		// computed as in drawNails, is non-empty; in every case it returns the media duration in
		// ms.
		position = nPosition - sTime;
		int halfScreenTimeMs = screenWidth / thumbWidth * msPerPixelStep;
		int viewTimeStart = Math.max(position - halfScreenTimeMs, 0);
		int viewTimeEnd = Math.min(position + halfScreenTimeMs, Utils.floatToMillis(media.getDuration()));
		int viewDuration = viewTimeEnd - viewTimeStart;
		if (viewDuration > 0) invalidate();
		return Utils.floatToMillis(media.getDuration());//getDuration
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until startLoadPicture has run, nor after detach.
		if (loadingPictures) {
			backgroundRect.set(paddingLeft, 0, getWidth() - paddingRight, getHeight());
			canvas.drawRoundRect(backgroundRect, 0, 0, backgroundPaint);

			// Re-read on every draw, so a zoom change applies before changeZoom resizes the view.
			msPerPixelStep = Utils.floatToMillis(EditValueUtils.scale); //重新获取权重
			if (!drawNails(canvas)) {//绘制缩略图
				if (null != listener && selected) {
					listener.drawAdd(true);
				}
				// Keyframes appear only for a selected item whose media tag is a VideoOb without
				// an imported morph, and only while setHideKeyframe has not hidden them.
				if (!keyframeHidden && selected && this.media != null && ((VideoOb) this.media.getTag()) != null && !((VideoOb) this.media.getTag()).isImportMorph()) {
					// Only top and bottom are fixed here; drawKeyframe sets left and right for
					// each icon.
					keyframeRect.set(0, getHeight() / 2f - keyframeHalfHeight
							, 0, getHeight() / 2f + keyframeHalfHeight); // 内部会设置left和right
					List<AnimationGroup> animGroups = this.media.getAnimGroupList();
					if (animGroups != null && !animGroups.isEmpty()) {
						List<AnimationObject> animObjects = animGroups.get(0).getAnimationObjectList();
						if (animObjects != null) {
							// Entries are reset rather than removed, so drawKeyframe reuses their
							// objects by index.
							for (KeyframeInfo info : keyframeList) {
								info.reset();
							}
							// The first and last animation objects are skipped, so only inner
							// keyframes get icons.
							for (int i = 1; i < animObjects.size() - 1; i++) {
								int time = Utils.floatToMillis(animObjects.get(i).getAtTime());
								drawKeyframe(canvas, time, i);
							}
						} else {
							keyframeList.clear();
						}
					} else {
						keyframeList.clear();
					}
				} else {
					keyframeList.clear();
				}

				drawLabels(canvas);
				frameDrawn = true;
			}
		}
	}

	/**
	 * draw all label in the view.
	 * draw speed,directly.
	 */
	public final void drawLabels(Canvas canvas) {
		// Lays badges out left to right from startOffset; each badge leaves its bounds in the
		// shared backgroundRect, and the next one starts 20 px past its right edge. drawMuteIcon
		// and drawShakeIcon change only the left and right of that rectangle, so they reuse the
		// top and bottom of the badge drawn before them.
		MediaObject oneMedia = scene.getAllMedia().get(0);
		float heightOffset = TOP_DISTANCE;//top offset
		float startOffset = TEXT_LR_DISTANCE;

		// Keeps labels near the screen centre when the item scrolls left: at position 12000 with
		// 1000 ms and 120 px per thumbnail on a 1080 px screen, 1440 − 540 = 900 is added, so
		// labels start at 920.
		if (selected && position > 0) {//show just in the center of the screen.
			float startX = timeToPixel(position) - screenWidth / 2f;
			if (startX >= 0) {
				startOffset += startX;
			}
		}
		// Unless the item is focused, an ending badge drawn with timeTextPaint replaces the
		// duration badge.
		if (ending && !focused) {
			drawTextBadge(canvas, startOffset, heightOffset, getContext().getString(R.string.edit_menu_ending), timeTextPaint);
		} else if (selected && !hideText) {
			String mDraw = getTime(MiscUtils.s2ms(scene.getDuration()));//show the end time.
			float nowHeightOffset = heightOffset;
			if (!hasText) {
				nowHeightOffset += UP_AND_DOWN + textHeight;
			}
			drawTextBadge(canvas, startOffset, nowHeightOffset, mDraw, textPaint);
		}

		// Speed, mute, anti-shake and morph badges are drawn only for video media that is not in
		// the ending state.
		if (oneMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending) {
			if (!hasText) {
				startOffset = drawSpeedLabel(canvas, startOffset, oneMedia);
			} else if (!hideText) {//不隐藏文本,以文本区域为准
				// When text is shown the row continues after the duration badge; when text is
				// hidden, startOffset keeps its starting value.
				startOffset = backgroundRect.right + TEXT_LR_DISTANCE;
			}

			if (drawMuteIcon(canvas, startOffset, TOP_DISTANCE)) {
				startOffset = backgroundRect.right + TEXT_LR_DISTANCE;
			}

			if (drawShakeIcon(canvas, startOffset, TOP_DISTANCE)) {
				startOffset = backgroundRect.right + TEXT_LR_DISTANCE;
			}

			drawMorphIcon(canvas, startOffset, TOP_DISTANCE);
		}
	}

	/**
	 * Draws the speed icon followed by the curve name, when the tag carries a curve with a
	 * non-zero id, or else the speed with one decimal, so 1.5 becomes "1.5x" and 2 becomes "2.0x".
	 * Returns where the next badge should start.
	 */
	public final float drawSpeedLabel(Canvas canvas, float startOffset, MediaObject oneMedia) {
		Object isTag = oneMedia.getTag();
		CurveInfo curveInfo = null;
		if (isTag instanceof VideoOb) {
			curveInfo = ((VideoOb) isTag).getCurveInfo();
		}
		float heightOffset = TOP_DISTANCE;
		speedRect.set(startOffset, heightOffset, speedIcon.getWidth() + startOffset, heightOffset + speedIcon.getHeight());

		// The gap between icon and text reuses paddingLeft, so it is 0 on the first item.
		startOffset += speedIcon.getWidth() + paddingLeft;
		String text;

		if (curveInfo != null && curveInfo.getId() != 0) {//curve
			text = curveInfo.getName();
		} else {
			text = mFormat.format(oneMedia.getSpeed()) + "x";
		}
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();//求出相对于中心的高度

		textPaint.getTextBounds(text, 0, text.length(), textBound);

		// Offset from the line's vertical centre to its baseline; adding it to the icon's centre
		// centres the text on the icon.
		float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
		float textY = speedRect.centerY() + baseline;

		float textX = (float) (startOffset + (textBound.width() / 2f));
		float widthDia = textBound.width() / 2f + PADDING_LR;
		float heightDia = textBound.height() / 2f + PADDING_TB;
		// The background starts PADDING_LR left of the icon and ends PADDING_LR past the text.
		backgroundRect.set(speedRect.left - PADDING_LR, textY - baseline - heightDia
				, textX + widthDia, textY - baseline + heightDia);
		canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);

		canvas.drawText(text, textX, textY, textPaint);

		if (speedIcon != null && !speedIcon.isRecycled())
			canvas.drawBitmap(speedIcon, null, speedRect, null);

		return backgroundRect.right + TEXT_LR_DISTANCE;
	}

	public final boolean drawMuteIcon(Canvas canvas, float startOffset, float heightOffset) {
		// Draws only while isLoad is false and the item is muted, and returns whether it drew so
		// drawLabels can advance.
		if (!isLoad && mMute) {//mute
			muteRect.set(startOffset, heightOffset, startOffset + muteIcon.getWidth(), heightOffset + muteIcon.getHeight());
			backgroundRect.left = muteRect.left - PADDING_LR;
			backgroundRect.right = muteRect.right + PADDING_LR;
			canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
			canvas.drawBitmap(muteIcon, null, muteRect, null);
			return true;
		} else return false;
	}

	public final boolean drawShakeIcon(Canvas canvas, float startOffset, float heightOffset) {
		// Shown when the media has a shake config; the box takes its size from muteIcon, so every
		// icon badge has the same box.
		if (media != null && media.getShakeConfig() != null) {
			shakeRect.set(startOffset, heightOffset, startOffset + muteIcon.getWidth(), heightOffset + muteIcon.getHeight());
			backgroundRect.left = shakeRect.left - PADDING_LR;
			backgroundRect.right = shakeRect.right + PADDING_LR;
			canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
			canvas.drawBitmap(antiShakeIcon, null, shakeRect, null);
			return true;
		} else return false;
	}

	public final void drawMorphIcon(Canvas canvas, float startOffset, float heightOffset) {
		if (media != null) {
			VideoOb videoObj = (VideoOb) media.getTag();
			// Drawn last in the row, so it returns nothing to drawLabels.
			if (videoObj != null && videoObj.isImportMorph()) {
				morphRect.set(startOffset, heightOffset, startOffset + muteIcon.getWidth(), heightOffset + muteIcon.getHeight());
				backgroundRect.left = morphRect.left - PADDING_LR;
				backgroundRect.right = morphRect.right + PADDING_LR;
				canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
				canvas.drawBitmap(morphIcon, null, morphRect, null);
			}
		}
	}

	/**
	 * Centres the text vertically on a box as tall as the mute icon that starts at heightOffset,
	 * with padding on every side. Bounds are measured with textPaint even when paint is
	 * timeTextPaint; init gives both the same text size.
	 */
	public final void drawTextBadge(Canvas canvas, float startOffset, float heightOffset, String mDraw, Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();//求出相对于中心的高度
		textPaint.getTextBounds(mDraw, 0, mDraw.length(), textBound);//文本的宽度
		float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;//求y值需要调整的baseline
		float textY = heightOffset + (muteIcon.getHeight() / 2f) + baseline;
		float textX = startOffset + (textBound.width() / 2f);
		float widthDia = textBound.width() / 2f + PADDING_LR;
		float heightDia = textBound.height() / 2f + PADDING_TB;
		backgroundRect.set(textX - widthDia, textY - baseline - heightDia, textX + widthDia, textY - baseline + heightDia);
		canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
		canvas.drawText(mDraw, textX, textY, paint);
	}

	/**
	 * Shared by onDraw and every badge method; the order of those calls within one draw decides
	 * what each badge reads from it.
	 */
	public final RectF backgroundRect = new RectF();

	/**
	 * Stores the scene's timeline start, enables drawing and queues snapshots; a still image loads
	 * only its one frame.
	 */
	public void startLoadPicture(int nPosition, int start, int priority) {
		startTime = start;
		loadingPictures = true;
		if (!frameTimes.isEmpty()) {
			if (Utils.isStaticImage(media)) {//图片只加载一帧
				loadFrame(frameTimes.get(0), priority);
			} else {
				MediaObject mMedia = scene.getAllMedia().get(0);//当前的media
				int trimStart = Utils.floatToMillis(mMedia.getTrimStart());
				int trimEnd = Utils.floatToMillis(mMedia.getTrimEnd());
				// Frame list indices of the trimmed range, e.g. trimStart 2500 gives (2500 − 100)
				// / 1000 = 2, and trimEnd 8000 gives 7.
				int startIndex = (trimStart - initialFrameTime) / 1000;
				int endIndex = (trimEnd - initialFrameTime) / 1000;
				// An end index of 0, which includes a trimEnd of 0, is replaced by one derived
				// from the scene media's duration.
				if (endIndex == 0) {//null set end duration
					endIndex = (Utils.floatToMillis(mMedia.getDuration()) - initialFrameTime) / 1000;//当前存在100的起始帧
				}
				// A negative position loads only the frame at the end index, clamped to the list.
				if (nPosition < 0 && endIndex >= 0) {
					if (endIndex >= frameTimes.size()) endIndex = frameTimes.size() - 1;//fix size.
					loadFrame(frameTimes.get(endIndex), priority);
					return;
				}

				// Local that shadows the field: the index step, which is the speed rounded down
				// with a minimum of 1. With speed 2.5, NAIL_NUM 6, startIndex 2, endIndex 7 and
				// nPosition 4000: step 2, dis 12, curIndex 2 + 10 = 12, left max(0, 0) = 0, right
				// min(9, 36) = 9, so indices 0, 2, 4, 6 and 8 are queued.
				int position = (int) Math.max(1f, media.getSpeed());//帧间隔，按速率提取
				int dis = position * NAIL_NUM;//NAIL_NUM为总位数
				int curIndex = startIndex + (int) ((nPosition * media.getSpeed()) / 1000f);//当前位置
				int leftIndex = Math.max(Math.max(startIndex - 2, curIndex - dis), 0);
				int rightIndex = Math.max(Math.min(endIndex + 2, curIndex + dis * 2), 0);
				for (int i = leftIndex; i < frameTimes.size() && i < rightIndex; i += position) {
					loadFrame(frameTimes.get(i), priority);
				}
			}
		}
	}

	public final void resetLoadPending(boolean pending) {
		// Clears isLoad only for the item at scene index 0; other items keep their value.
		if (sceneIndex == 0) {//第一个,特殊处理
			isLoad = false;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drawing stops at once, but recycle runs 100 ms later through the view's own queue.
		loadingPictures = false;
		postDelayed(this::recycle, 100);
	}

	public void recycle() {
		// Clearing loadingPictures first keeps onDraw away from the fields nulled below. Pending
		// invalidations are cancelled and the handler is dropped, so later snapshot callbacks no
		// longer redraw; the two scaled placeholders made in init are recycled, and the icons from
		// BitmapCache are only nulled.
		loadingPictures = false;
		if (handler != null) {//when detach,cancel load.
			handler.removeMessages(invalidateMessage);
			handler.removeCallbacks(invalidateRunnable);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (null != placeholderBitmap && !placeholderBitmap.isRecycled()) {
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}

		if (null != assetPlaceholderBitmap && !assetPlaceholderBitmap.isRecycled()) {
			assetPlaceholderBitmap.recycle();
			assetPlaceholderBitmap = null;
		}
		holderFrame = null;
		keyframeList.clear();
		frameTimes.clear();
		muteIcon = null;
		speedIcon = null;
		antiShakeIcon = null;
		morphIcon = null;
		keyframeSelectedBitmap = null;
		keyframeNormalBitmap = null;
		listener = null;
	}

	/**
	 * 设置是否选中的文本
	 *
	 * @param select 是否选中
	 */
	public void setSelect(boolean select, boolean focused) {
		// Stores selection and focus, lets resetTimeLabel clear hasText for the first scene, then
		// redraws.
		selected = select;
		this.focused = focused;
		resetTimeLabel();
		invalidate();
	}

	public final void resetTimeLabel() {
		if (sceneIndex == 0) {//第一个,特殊处理
			hasText = false;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Parent constraints are overridden; the size is the one computed in setScene or
		// changeScene.
		setMeasuredDimension(measuredSize[0], measuredSize[1]);
	}

	private Bitmap getHolderFrame() {
		// Needs a non-empty frameTimes, which drawNails checks first. Prefers the last frame, then
		// the first cached one in list order, and returns a new bitmap made from it rather than
		// the cached object. If nothing is cached it queues the first frame time at priority 10
		// and returns null.
		int lastFrame = frameTimes.get(frameTimes.size() - 1);
		Bitmap holder = getCachedFrame(lastFrame);
		if (holder != null) {
			return Bitmap.createBitmap(holder);
		}
		for (int i = 0; i < frameTimes.size(); i++) {//check exist.
			Bitmap thumb = getCachedFrame(frameTimes.get(i));
			if (thumb != null)
				return Bitmap.createBitmap(thumb);
		}
		loadFrame(frameTimes.get(0), 10);//首帧
		return null;
	}

	public final void cacheFrame(Integer frame, Bitmap bitmap) {
		// The key combines media path and frame time, so items showing the same file share cached
		// frames.
		String key = frameCacheKey(frame);
		ThumbNailCache.getInstance().putBitmap(key, bitmap);
	}

	public final String frameCacheKey(int frame) {
		return MD5.getMD5(media.getMediaPath() + "_" + frame);
	}

	public final Bitmap getCachedFrame(Integer frame) {
		return ThumbNailCache.getInstance().getBitmap(frameCacheKey(frame));
	}

	/**
	 * Queues a snapshot for one frame time unless it is already cached. If it is cached but this
	 * view has not drawn yet, any pending invalidateRunnable is removed and reposted 100 ms later,
	 * and the view is also invalidated now, so the frame shows even when the first draw ran too
	 * early.
	 */
	public final void loadFrame(int frame, int priority) {
		Bitmap bitmap = getCachedFrame(frame);
		boolean needLoad;
		if (bitmap == null || bitmap.isRecycled()) {
			needLoad = true;
		} else {
			needLoad = false;
			if (!frameDrawn) {
				handler.removeCallbacks(invalidateRunnable);
				handler.postDelayed(invalidateRunnable, 100);
				postInvalidate();
			}
		}
		if (needLoad) {
			// Caps the time at the intrinsic length, or at half of it for a still image; for a
			// motion image only the motion duration caps it. A still image with a 3000 ms
			// intrinsic length caps at 1500, so frame 100 is kept.
			int value = Math.min(frame, media.isMotionImage() ? Utils.floatToMillis(media.getMotionIntrinsicDuration()) : Utils.floatToMillis(media.getIntrinsicDuration()) / (Utils.isStaticImage(media) ? 2 : 1));
			// The task is queued on the timeline time, and the callback subtracts the startTime it
			// was queued with to get back the cache key.
			final int loadStart = startTime;
			int runFrame = loadStart + value;
			EditThreadPoolUtils.getInstance().execute(new RunnablePriority(priority, runFrame, realFrame -> {
				// Runs on a pool thread; the cache is checked again because another task may have
				// stored this frame since this one was queued.
				int nowFrame = realFrame - loadStart;
				Bitmap cached = getCachedFrame(nowFrame);
				if (cached == null || cached.isRecycled()) {
					// Allocated at thumbnail size; captureSnapshot fills it for the timeline time
					// realFrame.
					Bitmap thumbBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
					if (ThumbNailDownUtils.getInstance().captureSnapshot(getContext(), realFrame, thumbBitmap)) {
						cacheFrame(nowFrame, thumbBitmap);
						// Read once into a local, so a recycle on the UI thread that nulls the
						// field cannot slip between the check and the send.
						Handler handler = this.handler;
						if (handler != null)
							handler.sendEmptyMessage(invalidateMessage);
					} else {
						// 截取失败,不缓存该帧
						toString();
						media.getMediaPath();
						Objects.toString(frameTimes);
					}
				}
			}));
		}
	}

	/**
	 * Converts ms to pixels with the current zoom from EditValueUtils rather than the cached
	 * fields, e.g. 2500 ms at 1000 ms and 120 px per thumbnail is 300 px.
	 */
	public final int timeToPixel(int time) {
		return (int) (1f * (time) / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.iconWidth
		);
	}
}
