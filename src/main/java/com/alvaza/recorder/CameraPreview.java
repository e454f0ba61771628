/*
 * Drives an Android Camera2 device for live preview and for recording to a file, with all camera
 * callbacks delivered on one private handler thread. reopenCamera runs setupCamera to choose a
 * preview size and decide on high-speed capture, then opens the device. onOpened builds a capture
 * session, and the session callback starts the repeating preview. Runtime setters change a value
 * on the shared request builder and restart the repeating request, so their values persist.
 * Recording swaps in a new high-speed session fed by a FileRecorder surface, and switchToFile
 * defers that swap until the current burst sequence has completed.
 */
package com.alvaza.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;

import dorsavan.CameraUtils;
import dorsavan.PreviewSizeUtils;
import capture.CaptureRecorder;
import capture.FileRecorder;
import capture.PreviewCallback;
import java.util.Objects;
import recorder.request.VideoParams;
import timeline.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CameraPreview {
	private static final String TAG = "Camera2Preview";
	private FileRecorder mRecorder;
	/**
	 * Temporary file used by the high speed session until a real recording starts
	 */
	private String mRecordFilePathName;
	/**
	 * Wall-clock time in milliseconds taken just before the recorder starts; onCaptureStarted
	 * subtracts it to report elapsed recording time.
	 */
	private long mRecordingStartTime;
	/**
	 * File to record into once the current repeating burst has stopped
	 */
	private String mCurrentRecordFilePathName;
	private HandlerThread mHandlerThread = new HandlerThread("CameraThread");
	/**
	 * 预览宽高
	 */
	private Size mPreviewSize;
	/**
	 * Reset to false by setupCamera and set back to true only when a high-speed size matches. It
	 * decides between constrained high-speed sessions and repeating bursts, and normal sessions
	 * and repeating requests.
	 */
	boolean mSupportHighSpeed = true;
	private int mCameraFacing = 0;
	private CameraDevice mCamera;
	private Surface mSurface;

	private CameraCaptureSession mSession;

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		mCaptureCallback = null;
		mSessionStateCallback = null;
		mHost = null;
		ranges = null;
	}

	private Range<Integer> ranges;

	/**
	 * Device state callbacks run on mHandler, because openCamera passes that handler.
	 */
	private final CameraDevice.StateCallback mCameraDeviceCallback = new CameraDevice.StateCallback() {
		@Override
		public void onDisconnected(CameraDevice camera) {
			LogUtil.i(TAG, "onDisconnected: " + camera);

		}

		@Override
		public void onError(CameraDevice camera, int error) {
			Log.e(TAG, "onError: " + camera + ">" + error);

			// Each camera error constant maps to its own negative event code. For example,
			// ERROR_CAMERA_IN_USE posts -401, and any unlisted code posts -406.
			if (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE) {
				RecorderManager.getInstance().postCameraEvent(-404, "Fatal (device)");
			} else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
				RecorderManager.getInstance().postCameraEvent(-403, "Device policy");
			} else if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
				RecorderManager.getInstance().postCameraEvent(-401, "Camera in use");
			} else if (error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
				RecorderManager.getInstance().postCameraEvent(-405, "Fatal (service)");
			} else if (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
				RecorderManager.getInstance().postCameraEvent(-402, "Maximum cameras in use");
			} else {
				RecorderManager.getInstance().postCameraEvent(-406, "Unknown");

			}
		}

		@Override
		public void onOpened(CameraDevice camera) {
			LogUtil.i(TAG, "onOpened: " + mIsClosing + "," + camera);
			// closeCamera may run while an open is still pending. In that case the late device is
			// closed at once instead of being kept.
			if (!mIsClosing) {
				mCamera = camera;
				// Runs before createSession, because the hardware-acceleration flag it sets
				// depends on the facing that is already known.
				updateVideoConfig();
				cameraHelper.setCameraId(camera.getId());
				createSession();
			} else {
				camera.close();
			}

		}
	};

	private void updateVideoConfig() {
		// The hardware-acceleration flag is true only for a front-facing lens. updateCameraId
		// reads this flag back to choose the camera id.
		getSettings().getVideoConfiguration().setHardwareAcceleration(mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT);

	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createSession() {
		// The host's texture buffer is sized to mPreviewSize from setupCamera, so setupCamera must
		// run first.
		SurfaceTexture current = mHost.surfaceTexture;
		current.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());

		mSurface = new Surface(current);
		try {
			// Drops any FileRecorder from an earlier session before a new request builder and
			// surface list are made.
			releaseRecorder();
			mRequestBuilder = createRequestBuilder();


			List<Surface> surfaces = new ArrayList<>();
			surfaces.add(mSurface);
			// Removes the previous temporary file before a new timestamped temp path replaces
			// mRecordFilePathName.
			deleteTempFile();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mSupportHighSpeed) {
				mRecordFilePathName = StoragePaths.getTempTimestampedPath("sl_cache", "mp4");
				// In high-speed mode the session needs a recorder surface from the start, so a
				// recorder bound to a throwaway temp file is attached until a real recording
				// begins.
				mRecorder = createFileRecorder(mRecordFilePathName);
				surfaces.add(mRecorder.getSurface());
				final CameraDevice camera = mCamera;
				if (camera != null) {
					try {
						camera.createConstrainedHighSpeedCaptureSession(surfaces, mSessionStateCallback, mHandler);
					} catch (CameraAccessException e) {
						e.printStackTrace();
					}
				}
			} else {
				mSupportHighSpeed = false;
				try {
					final CameraDevice camera = mCamera;
					if (camera != null)
						camera.createCaptureSession(surfaces, mSessionStateCallback, mHandler);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			}
			if (mHost.zoomHandler != null) {
				// Zoom limits come from the characteristics helper, whose camera id was set in
				// onOpened.
				mHost.zoomHandler.initializeZoom(cameraHelper.getMaxDigitalZoom());
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The frame rate passed to the recorder is the upper bound of mHighSpeedFpsRange, so this
	 * expects setupCamera to have picked a high-speed range. Bitrate and video size come from the
	 * video configuration, and rotation comes from the sensor orientation.
	 */
	private FileRecorder createFileRecorder(String filePath) {
		FileRecorder fileRecorder = new FileRecorder();
		final VideoParams configuration = getSettings().getVideoConfiguration();

		fileRecorder.prepare(getContext(), filePath,
				configuration.getBitrate(),
				mHighSpeedFpsRange.getUpper(),
				configuration.getVideoWidth(),
				configuration.getVideoHeight(),
				cameraHelper.getSensorOrientation());
		return fileRecorder;
	}


	private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			Log.e(TAG, "onConfigureFailed: " + session);
			RecorderManager.getInstance().postCameraEvent(-2, "Camera failed");
		}

		@Override
		public void onConfigured(CameraCaptureSession session) {
			// Kept so that setRequestValue, repeatPreview and focus captures all use the newest
			// session.
			mSession = session;

			orientation = CameraUtils.getCameraOrientation(getContext(), mCameraID);
			final RecorderPreviewUtil previewUtil = mHost.getPreviewUtil();
			final boolean frontFacing = isFrontFacing();

			previewUtil.configureCamera(frontFacing, orientation, mHost.getCameraMedia());
			String message = String.format(Locale.getDefault(),
					"Use camera %d ,facing front:%s", mCameraFacing, isFrontFacing());

			// frameReady works as a one-shot flag. The first configured session after it is set
			// reports the record start, which depends on authorization, and then clears it.
			if (mHost.frameReady) {
				if (RecorderManager.isAuthorized()) {
					RecorderManager.getInstance().startRecord(1, message, mHost.surfaceTexture);
				} else {
					RecorderManager.getInstance().startRecord(-401, "Auth failed", null);
				}
				mHost.frameReady = false;
			}
			if (RecorderManager.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
				((IRecorderTextureCallBackEx) RecorderManager.getInstance().getTextureCallBack())
						.onGetCameraPreviewSize(getSettings().getConfiguredHeight(), getSettings().getConfiguredWidth(), orientation);
			}
			RecorderManager.getInstance().postCameraEvent(1, message);
			// cameraReady gates setRequestValue. Setters called before this point only update
			// fields, which applyParameters applies on the next rebuild.
			mHost.cameraReady = true;
			mHost.switchingCamera = false;
			repeatPreview(mRequestBuilder);
		}
	};

	private void applyRequestSettings(CaptureRequest.Builder builder) {
		applyParameters(builder);
	}

	public void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		RecorderManager.getInstance().postRecordEnd(1, "");
	}

	private Range<Integer> mHighSpeedFpsRange = null;

	/**
	 * A high-speed session cannot take a single repeating request. The built request is expanded
	 * into a high-speed request list and repeated as a burst, while a normal session repeats one
	 * request.
	 */
	private void repeatPreview(final CaptureRequest.Builder builder) {
		final CameraDevice cameraDevice = mCamera;
		if (cameraDevice != null && mSession != null) {
			try {
				if (mSupportHighSpeed) {
					List mList = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						mList = ((CameraConstrainedHighSpeedCaptureSession) mSession).createHighSpeedRequestList(builder.build());
					}
					mSession.setRepeatingBurst(mList, mCaptureCallback, mHandler);
				} else {
					mSession.setRepeatingRequest(builder.build(), mCaptureCallback, mHandler);
				}

			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		} else {
			// Nothing is started when no device or session exists yet. This is only logged.
			LogUtil.w(TAG, "repeatPreview: " + mSession + "," + mCamera);
		}
	}

	private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
		@Override
		public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
			super.onCaptureFailed(session, request, failure);
			Objects.toString(session);
			Objects.toString(failure);
		}

		@Override
		public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
			super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
			if (mSupportHighSpeed && !TextUtils.isEmpty(mCurrentRecordFilePathName)) {
				try {
					startRecording(mCurrentRecordFilePathName);
					mCurrentRecordFilePathName = null;
				} catch (CameraAccessException | IOException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
			super.onCaptureStarted(session, request, timestamp, frameNumber);
			// Runs for every frame start, so the host is notified once per captured frame.
			mHost.onPreviewFrame2(null);
			if (mRecorder != null && mRecorder.isRecording()) {

				// Elapsed milliseconds are cast to int. For example, a start 2500 ms earlier
				// reports 2500.
				int currentTime = (int) (System.currentTimeMillis() - mRecordingStartTime);
				RecorderManager.getInstance().sendStatus(currentTime, 0);

			}
		}
	};

	String mCameraID;
	CameraCharacteristicsHelper cameraHelper;

	private Handler mHandler;

	private CaptureRequest.Builder mRequestBuilder;

	public CameraPreviewHost mHost;


	/**
	 * The handler thread is started here, before any camera call, because every open, session and
	 * capture call passes mHandler. The initial white-balance mode is taken from the host's
	 * settings.
	 */
	public CameraPreview(final CameraPreviewHost host) {


		mHost = host;
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());

		cameraHelper = new CameraCharacteristicsHelper(host);
		awbMode = getSettings().getWhiteBalance();

	}

	/**
	 * Set by closeCamera and cleared by reopenCamera. onOpened reads it to reject a device that
	 * opens after a close.
	 */
	private boolean mIsClosing = false;

	public void updateCameraId() {
		// The camera is chosen by the hardware-acceleration flag, and the facing of that id is
		// then cached for isFrontFacing and updateVideoConfig.
		mCameraID = CameraUtils.getCameraId(getContext(),
				getSettings().getVideoConfiguration().isHardwareAcceleration());
		mCameraFacing = CameraUtils.getCameraFacing(getContext(), mCameraID);
	}

	public void updateAfMode() {
		int model;
		// Continuous-video focus is used while a FileRecorder is recording, and continuous-picture
		// focus otherwise.
		if (mRecorder != null && mRecorder.isRecording()) {
			model = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
		} else {
			model = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
		}
		setRequestValue(CaptureRequest.CONTROL_AF_MODE, model);

	}

	/**
	 * Tears down the handler, the thread and the single-shot CaptureRecorder. The device and
	 * session are closed separately by closeCamera.
	 */
	public void release() {
		try {

			if (mHandler != null) {
				// Pending posts are cleared before the looper is asked to quit, so no queued work
				// runs after release.
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (mHandlerThread != null) {
				mHandlerThread.quitSafely();
				mHandlerThread = null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		cameraHelper = null;
	}


	public synchronized void closeCamera() {
		mIsClosing = true;
		// Clearing the helper's camera id first means no characteristics lookup is tied to the
		// device being closed.
		cameraHelper.setCameraId(null);
		if ( mSession != null) {
			try {
				// The session is closed before its device. Each close has its own try so that a
				// failure in one still lets the other run.
				mSession.close();
			} catch (Exception e) {
				LogUtil.w(TAG, "closeCamera: mCaptureSession:" + e.getMessage());
			}
			mSession = null;
		}
		if ( mCamera != null) {
			try {
				mCamera.close();
			} catch (Exception e) {
				LogUtil.w(TAG, "closeCamera: mCameraDevice:" + e.getMessage());
			}
			mCamera = null;
		}
		releaseRecorder();
		deleteTempFile();
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Only the high-speed placeholder file named by mRecordFilePathName is deleted. The path is
	 * cleared even when the file no longer exists.
	 */
	private void deleteTempFile() {

		if (!TextUtils.isEmpty(mRecordFilePathName)) {
			File mFile = new File(mRecordFilePathName);
			if (mFile.exists()) {
				mFile.delete();
			}
			mRecordFilePathName = null;

		}
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void openCamera() {
		CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);

		try {
			// The callback runs on mHandler and leads to onOpened, then createSession.
			manager.openCamera(mCameraID, mCameraDeviceCallback, mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

	}

	private void setupCamera() {
		CameraManager manager = (CameraManager) getContext().getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
		try {
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraID);

			// High speed is tried only for a configured frame rate of 60 or more on API 23+.
			// Otherwise the size comes from configureFromCharacteristics.
			final int fps = getSettings().getVideoFrameRate();
			mSupportHighSpeed = false;
			mHighSpeedFpsRange = null;

			if (fps >= 60 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Size newSize = null;

				final Size size = new Size(getSettings().getVideoWidth(),
						getSettings().getVideoHeight());
				StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

				final Range<Integer>[] rangeList = map.getHighSpeedVideoFpsRanges();

				// The while runs at most once, because every path breaks. Its body only runs on
				// API 24+ when the camera lists high-speed ranges, so on API 23 high speed stays
				// off.
				while (rangeList != null && rangeList.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

					Range<Integer> range = CameraUtils.selectHighSpeedFpsRange(rangeList, fps);
					Size[] options = map.getHighSpeedVideoSizesFor(range);
					// The selected range is kept even if no size matches. createFileRecorder and
					// createRequestBuilder read it later.
					mHighSpeedFpsRange = range;
					if (options != null) {
						final int targetSize = size.getWidth() * size.getHeight();
						for (Size option : options) {
							// Sizes are matched by pixel area, not by exact dimensions. For
							// example, a 1280x720 target has an area of 921600, so a listed
							// 1280x720 is accepted.
							if (option.getWidth() * option.getHeight() == targetSize) {
								newSize = option;
								mSupportHighSpeed = true;
								break;
							}
						}
						break;
					}
					break;
				}

				if (mSupportHighSpeed) {
					// When high speed is on, the matched size becomes both the preview size and
					// the configured output size.
					mPreviewSize = new Size(newSize.getWidth(), newSize.getHeight());
					getSettings().getVideoConfiguration().setOutputSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
				} else {
					configureFromCharacteristics(characteristics);
					mPreviewSize = new Size(getSettings().getVideoConfiguration().getOutputWidth(), getSettings().getVideoConfiguration().getOutputHeight());
				}

			} else {
				configureFromCharacteristics(characteristics);
				mPreviewSize = new Size(getSettings().getVideoConfiguration().getOutputWidth(), getSettings().getVideoConfiguration().getOutputHeight());

			}
			LogUtil.d(TAG, "setupCamera: " + mSupportHighSpeed + " mCameraId:" + mCameraID + " " + mPreviewSize);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

	}

	private void configureFromCharacteristics(CameraCharacteristics characteristics) {
		final Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
		// Selects the normal AE frame-rate range. It stays null when the camera lists none, and
		// applyFpsRange then skips it.
		this.ranges = ranges != null ? CameraUtils.selectFpsRange(ranges) : null;

		int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		int displayRotation = CameraUtils.getDisplayRotation(getContext(), sensorOrientation);
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

		final Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
		Size bestSize;
		final int width = mHost.getWidth();
		final int height = mHost.getHeight();

		if (getSettings().isEnableCameraAutoClip()) {
			// The host's aspect ratio is width over height. For example, 1080x1920 gives 0.5625,
			// and the ratio is 0 when either dimension is 0.
			float ratio = width != 0 && height != 0 ? (1.0f * width / height) : 0;
			bestSize = PreviewSizeUtils.chooseSizeForRatio(getSettings().getMaxConfiguredSize(),
					displayRotation, sizes, ratio);
		} else {
			bestSize = PreviewSizeUtils.chooseClosestSize(
					new Size(getSettings().getVideoConfiguration().getVideoWidth(),
							getSettings().getVideoConfiguration().getVideoHeight()),
					sizes);
		}

		// setupCamera reads this output size back as the preview size.
		getSettings().getVideoConfiguration().setOutputSize(bestSize.getWidth(), bestSize.getHeight());

	}

	public boolean isFrontFacing() {
		return mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT;
	}

	public boolean isRecording() {
		if (mRecorder != null) {
			return mRecorder.isRecording();
		}
		return false;
	}


	private VideoRecorderConfig getSettings() {
		return mHost.getRecordConfig();
	}


	private Context getContext() {
		return mHost.getContext();
	}

	public void reopenCamera() {
		// Clears the closing flag before opening, so the onOpened callback keeps the new device.
		mIsClosing = false;
		setupCamera();
		openCamera();
	}


	private void applyFpsRange(CaptureRequest.Builder builder) {
		// The normal fps range is written only outside high-speed mode. createRequestBuilder sets
		// the high-speed range instead.
		if (ranges != null && !mSupportHighSpeed) {
			builder.set(
					CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
					ranges
			);
		}
	}

	/**
	 * The mode, lock, exposure and zoom fields below hold the latest values from the setters.
	 * applyParameters writes them into every new request builder, so they survive session
	 * rebuilds.
	 */
	int flashMode = CaptureRequest.FLASH_MODE_OFF;
	int awbMode = CaptureRequest.CONTROL_AWB_MODE_AUTO;
	boolean awbLock = false;
	int exposureCompensation = RecorderConfig2.unsetExposure;
	boolean aeLock = false;
	float zoom = 1.0f;


	/**
	 * Copies the persisted fields into a builder. Auto-exposure is always on, and the crop region
	 * follows the current zoom.
	 */
	private void applyParameters(CaptureRequest.Builder builder) {

		builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
		builder.set(CaptureRequest.CONTROL_AWB_MODE, awbMode);
		builder.set(CaptureRequest.FLASH_MODE, flashMode);
		// unsetExposure marks "not set". Compensation is written only after a value has been chosen.
		if (exposureCompensation != RecorderConfig2.unsetExposure) {
			builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
		}

		Rect zoomRect = cameraHelper.getZoomRect(zoom);
		if (zoomRect != null) {
			builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
		}
		// Video stabilization is considered only for normal sessions, and only when the camera
		// lists more than one stabilization mode. Value 1 is the Camera2 ON mode.
		if (!mSupportHighSpeed) {


			CameraCharacteristics characteristic = cameraHelper.getCharacteristics();

			if (characteristic != null && getSettings().isToggleVideoStabilization()) {

				int[] cMV = characteristic.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
				if (cMV != null && cMV.length > 1) {
					builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 1);

				}
			}
		}
		applyFpsRange(builder);
	}


	/**
	 * Builds a preview request that targets only the preview surface. In high-speed mode it sets
	 * the chosen high-speed range, or [30, fps] as a fallback, so 120 fps gives [30,120]. If high
	 * speed is unsupported here, mSupportHighSpeed is forced to false.
	 */
	private CaptureRequest.Builder createRequestBuilder() {
		CaptureRequest.Builder builder = null;
		try {
			// mCamera must be open and mSurface must be created, which createSession ensures
			// before calling this.
			builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			builder.addTarget(mSurface);
			applyParameters(builder);
			if (mSupportHighSpeed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final int fps = getSettings().getVideoFrameRate();
				Range<Integer> mFrameRateRange = mHighSpeedFpsRange != null ? mHighSpeedFpsRange : new Range<>(30, fps);
				builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFrameRateRange);
			} else {
				mSupportHighSpeed = false;
			}

		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		return builder;
	}

	void startRecording(final String videoFileName) throws CameraAccessException, IOException {
		// The old recorder is released before its replacement takes the recording surface, because
		// a new session is built over the preview and recorder surfaces.
		releaseRecorder();
		mRecorder = createFileRecorder(videoFileName);

		List<Surface> surface = new ArrayList<>();
		surface.add(mSurface);
		surface.add(mRecorder.getSurface());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mCamera.createConstrainedHighSpeedCaptureSession(surface, new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					mSession = session;
					// The new high-speed session replaces mSession before the burst starts.
					startRecordingRequests();
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					Log.e(TAG, "startRecordSysImp:onConfigureFailed: " + session + " " + this);
				}
			}, mHandler);
		} else {
			try {
				mCamera.createCaptureSession(surface, mSessionStateCallback, mHandler);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void startRecordingRequests() {
		try {
			List<CaptureRequest> mBurstRequestBuilders = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final CameraConstrainedHighSpeedCaptureSession mSession = (CameraConstrainedHighSpeedCaptureSession) this.mSession;
				// The recorder builds the high-speed burst over the preview surface. Each request
				// passes through applyRequestSettings, so the stored modes and zoom carry over.
				mBurstRequestBuilders = mRecorder.createHighSpeedRequests(mSession, mSurface, CameraPreview.this::applyRequestSettings);
			}
			mSession.setRepeatingBurst(mBurstRequestBuilders, mCaptureCallback, mHandler);

			// The start time is taken just before the recorder starts, so the elapsed times sent
			// from onCaptureStarted count from this moment.
			mRecordingStartTime = System.currentTimeMillis();
			mRecorder.start();
			RecorderManager.getInstance().postRecordBegin(1, "");
		} catch (CameraAccessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void switchToFile(final String videoFileName) throws CameraAccessException, IOException {
		// The path is only stored here. Stopping the repeating burst makes
		// onCaptureSequenceCompleted start the new recording once the old sequence has ended.
		mCurrentRecordFilePathName = videoFileName;
		mSession.stopRepeating();

	}


	public void switchCamera() {
		// Advances to the next camera id, updates the cached facing, and then runs the full setup
		// and open path.
		mCameraID = CameraUtils.getNextCameraId(getContext(), mCameraID);
		mCameraFacing = CameraUtils.getCameraFacing(getContext(), mCameraID);

		reopenCamera();

	}

	/**
	 * The value is stored before it is applied, so it persists even if no session is ready. It
	 * then counts as set, which makes applyParameters include it.
	 */
	public boolean setExposureCompensation(final int value) {
		exposureCompensation = value;

		setRequestValue(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
		return true;
	}

	public boolean setAeLock(final boolean value) {
		aeLock = value;

		setRequestValue(CaptureRequest.CONTROL_AE_LOCK, value);
		return true;
	}

	public boolean setAwbLock(final boolean lock) {
		awbLock = lock;

		setRequestValue(CaptureRequest.CONTROL_AWB_LOCK, lock);
		return false;
	}

	public boolean applyEffect(int effectMode) {
		setRequestValue(CaptureRequest.CONTROL_EFFECT_MODE, effectMode);
		return true;
	}

	public boolean setAutoFocus(int afMode) {
		setRequestValue(CaptureRequest.CONTROL_AF_MODE, afMode);
		return true;
	}

	public boolean setAwbMode(int awbMode) {
		this.awbMode = awbMode;
		setRequestValue(CaptureRequest.CONTROL_AWB_MODE, awbMode);
		return false;
	}

	public boolean setFlashMode(int flashMode) {
		this.flashMode = flashMode;
		setRequestValue(CaptureRequest.FLASH_MODE, flashMode);

		return true;
	}

	/**
	 * The zoom factor is stored even when the helper returns no crop rectangle. The return value
	 * reports whether a crop region was applied.
	 */
	public boolean setZoom(float zoom) {
		this.zoom = zoom;
		final Rect rect = cameraHelper.getZoomRect(zoom);
		if (rect != null) {
			setRequestValue(CaptureRequest.SCALER_CROP_REGION, rect);
		}
		return rect != null;
	}

	/**
	 * Changes reach the camera only through the shared mRequestBuilder. The repeat is stopped, the
	 * key is set, and the repeat is restarted. Before a session exists and cameraReady is true,
	 * this does nothing.
	 */
	private <T> void setRequestValue(final CaptureRequest.Key<T> key, final T value) {
		if (mSession != null && mHost.cameraReady) {
			try {
				mSession.stopRepeating();
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
			mRequestBuilder.set(key, value);
			repeatPreview(mRequestBuilder);
		}

	}


	public void focusAt(final float x, final float y, final AutoFocusCallback autoFocusCallback) throws CameraAccessException {
		Integer sensorOrientation = cameraHelper.getCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
		// A missing sensor orientation is treated as 0 when the metering rectangles are mapped.
		int sensorOrientationValue = sensorOrientation == null ? 0 : sensorOrientation;
		Rect zoomRect = cameraHelper.getZoomRect(zoom);
		// The same metering rectangles, built from the tap point, the current crop and the
		// orientation, are used for both autofocus and auto-exposure regions.
		final MeteringRectangle[] value = MeteringRectangleUtil.createDefaultMeteringRects(x, y, zoomRect, sensorOrientationValue);
		// A fresh builder carries the stored parameters. The focus trigger is set only on this
		// one-off request and not on the repeating mRequestBuilder.
		CaptureRequest.Builder builder = createRequestBuilder();
		builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
		builder.set(CaptureRequest.CONTROL_AF_REGIONS, value);
		builder.set(CaptureRequest.CONTROL_AE_REGIONS, value);
		builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
		builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
		captureWithCallback(builder, autoFocusCallback);
	}

	/**
	 * Sends a single capture with the focus trigger, as a high-speed burst list or as one request
	 * depending on the session type. The repeating preview is not stopped.
	 */
	private void captureWithCallback(CaptureRequest.Builder builder, final AutoFocusCallback callback) {

		if (mSupportHighSpeed) {
			List mList = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					mList = ((CameraConstrainedHighSpeedCaptureSession) mSession).createHighSpeedRequestList(builder.build());
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}
			}
			try {
				mSession.captureBurst(mList, createFocusCallback(callback), mHandler);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		} else {

			try {
				mSession.capture(builder.build(), createFocusCallback(callback), mHandler);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

	}

	private CameraCaptureSession.CaptureCallback createFocusCallback(final AutoFocusCallback autoFocusCallback) {
		return new CameraCaptureSession.CaptureCallback() {
			@Override
			public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
				super.onCaptureCompleted(session, request, result);
				if (autoFocusCallback != null) {
					// Focus is reported as successful on any completed capture, without checking
					// the AF state in the result.
					autoFocusCallback.onFocus(true);
				}
			}

			@Override
			public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
				super.onCaptureFailed(session, request, failure);
				if (autoFocusCallback != null) {
					autoFocusCallback.onFocus(false);
				}
			}
		};
	}

	/**
	 * The repeating preview is stopped and a normal capture session is built over the preview and
	 * CaptureRecorder surfaces. One capture is taken into the recorder, and then the preview
	 * restarts as a repeating request.
	 */
	public void startPreviewSession(final Size previewSize, final PreviewCallback callback) {
		try {
			mSession.stopRepeating();
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		// The CaptureRecorder is kept in a field so that release() can free it later.
		recorder = new CaptureRecorder();
		recorder.prepare(previewSize.getWidth(), previewSize.getHeight(), callback);
		try {
			mCamera.createCaptureSession(Arrays.asList(mSurface, recorder.getSurface()), new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					try {
						mSession = session;

						session.capture(recorder
										.createCaptureRequest(session, recorder.getSurface(), cameraHelper.getSensorOrientation(),
												this::applyRequestSettings),
								new CameraCaptureSession.CaptureCallback() {
									@Override
									public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
										super.onCaptureCompleted(session, request, result);
										// Stores the session delivered with the capture result,
										// which is the session that now repeats the preview.
										mSession = session;
										try {
											// Resume the normal preview once the single capture is done
											CaptureRequest.Builder builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
											builder.addTarget(mSurface);
											applyRequestSettings(builder);
											session.setRepeatingRequest(builder.build(), mCaptureCallback, mHandler);
										} catch (CameraAccessException e) {
											e.printStackTrace();
										}
									}
								},
								mHandler);
					} catch (CameraAccessException | IOException e) {
						e.printStackTrace();
					}
				}

				// Forwards to the outer class so that the single capture gets the same stored
				// parameters as the preview.
				private void applyRequestSettings(CaptureRequest.Builder builder) {
					CameraPreview.this.applyRequestSettings(builder);
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					Objects.toString(session);
				}
			}, mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private CaptureRecorder recorder;

	/**
	 * Camera orientation computed when each session is configured. It is passed to the preview
	 * utility and the texture callback.
	 */
	int orientation;
}
