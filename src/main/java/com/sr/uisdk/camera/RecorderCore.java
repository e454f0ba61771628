/*
 * Runs a camera2 preview inside a texture view that it places in a caller-supplied container,
 * through one shared instance. attachToContainer or resetPreview adds a fresh AutoFitTextureView;
 * when its surface becomes available, the listener picks a camera and a preview size and opens the
 * device. onOpened leads to createPreviewSession, which adds a JPEG ImageReader beside the preview
 * surface. Once the session is configured, callBack is told and the repeating preview request
 * starts. Callbacks are registered with null handlers, so they run on the calling thread's looper.
 */
package com.sr.uisdk.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.sr.uisdk.R;
import com.alvaza.base.lib.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RecorderCore {


    public static RecorderCore instance;
    /**
     * Replaced by each attachToContainer and resetPreview call; selectCamera, configureTransform
     * and createPreviewSession act on whichever view is current.
     */
    public AutoFitTextureView textureView;

    public boolean isClosing = false;

    /**
     * When null or empty, automatic selection takes the first front camera. attachToContainer
     * clears it, while resetPreview keeps it so the same camera reopens.
     */
    public String cameraId;
    public CameraCaptureSession captureSession;
    public CameraDevice cameraDevice;
    public Size previewSize;

    public CaptureRequest.Builder previewRequestBuilder;
    public CaptureRequest previewRequest;

    public ImageReader imageReader;

    // 预览视图
    public Surface previewSurface;
    public Context context;
    public RelativeLayout container;
    public IRecorderCallBack callBack;

    /**
     * When true, selectCamera keeps the current camera or finds a front one; when false, it skips
     * the current one. switchCamera sets it to false, and only attachToContainer or resetPreview
     * set it back to true.
     */
    public boolean autoSelectCamera = true;

    /**
     * Selection must come first, because it sets previewSize and cameraId, which
     * configureTransform and openCamera read.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            selectCamera(width, height);
            configureTransform(width, height);
            openCamera();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the view release the SurfaceTexture; the preview Surface built
            // from it is released here.
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        // A size change neither picks a new preview size nor reopens the camera.
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

    };


    public static RecorderCore getInstance() {
        if (instance == null) {
            instance = new RecorderCore();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The listener is set before the view is added, so the availability callback fires once the
     * view is attached to a window and drawn.
     */
    public void attachToContainer(RelativeLayout container, IRecorderCallBack callBack) {
        this.container = container;
        container.removeAllViews();
        this.callBack = callBack;
        cameraId = null;
        autoSelectCamera = true;
        textureView = new AutoFitTextureView(container.getContext());
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        container.addView(textureView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * Walks the camera ids and stops at the first one that passes the filter, storing it with its
     * preview size and updating the view's ratio. If none passes, nothing changes. On first use
     * cameraId then stays null and openCamera fails; during a switch the old id remains and the
     * same camera is reopened.
     */
    public final void selectCamera(int width, int height) {

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {

                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                int facing = characteristics.get(CameraCharacteristics.LENS_FACING);

                if (autoSelectCamera) {
                    if (TextUtils.isEmpty(this.cameraId)) {
                        if (facing != CameraCharacteristics.LENS_FACING_FRONT) {
                            continue;
                        }
                    } else {
                        if (!cameraId.equals(this.cameraId)) {
                            continue;
                        }
                    }
                } else {
                    // 切换镜头时跳过当前正在使用的镜头
                    if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        // In switch mode, a front or back camera with the current id is skipped,
                        // so the first other front or back camera wins. Cameras with any other
                        // facing are not filtered.
                        if (TextUtils.equals(cameraId, this.cameraId)) {
                            continue;
                        }
                    } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        if (TextUtils.equals(cameraId, this.cameraId)) {
                            continue;
                        }
                    }
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                // In portrait the pair is swapped so the view's ratio is height over width. For
                // example, a 1280x720 preview gives 720:1280 = 0.5625.
                if (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                }
                this.cameraId = cameraId;
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first size whose ratio is within 0.001 of 16:9 and whose width is at most 1280;
     * otherwise it returns the first listed size. Example: 1920x1080 fails the width test and
     * 1280x720 (1.7778) is taken. The order of choices decides which qualifying size wins, and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public final Size chooseOptimalSize(Size[] choices, int width, int height) {
        for(Size size:choices){
            float asp= size.getWidth()*1.0f/size.getHeight();
            if(Math.abs(asp-1.7777778f)<=0.001){
                if(size.getWidth()<=1280){
                    return size;
                }
            }
        }
        return choices[0];
    }


    public final void openCamera() {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // stateCallback receives the result; because the handler is null, it runs on this
            // thread's looper.
            manager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            // An access error is only printed, and the window stays open with no preview.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // No camera matched, so cameraId is null. The window is torn down as on a camera
            // error, posted because this runs inside the texture view's draw pass.
            FloatCameraHelper.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    FloatCameraHelper.getInstance().dismiss();
                    Toast.makeText(context, R.string.float_sr_camera_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sets an identity matrix on the view, which clears any earlier transform. It does nothing
     * until both a view and a preview size exist.
     */
    public final void configureTransform(int viewWidth, int viewHeight) {
        if (textureView == null || previewSize == null) {
            return;
        }

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        textureView.setTransform(matrix);
    }

    /**
     * Before any view exists, this falls back to 9:16, the same default the view uses.
     */
    public float getAspectRatio() {
        if (textureView != null) {
            return textureView.getAsp();
        }
        return 9f / 16;
    }

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened( CameraDevice cameraDevice) {
            LogUtil.i("RecorderCore","onOpened: "+cameraDevice);
            // Stored before the session is built, because createPreviewSession and closeCamera
            // read this field.
            RecorderCore.this.cameraDevice = cameraDevice;
            createPreviewSession();
        }

        @Override
        public void onError( CameraDevice cameraDevice, int error) {
            Objects.toString(cameraDevice);
            // The failing device is closed directly. dismiss then releases whatever the fields
            // still hold and removes the window.
            cameraDevice.close();
            FloatCameraHelper.getInstance().dismiss();
            Toast.makeText(context, R.string.float_sr_camera_error, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onDisconnected( CameraDevice cameraDevice) {
            LogUtil.i("RecorderCore","onDisconnected: "+cameraDevice);
            FloatCameraHelper.getInstance().dismiss();
            Toast.makeText(context, R.string.float_sr_camera_ondisconnected, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Closes the session, the device and the reader in that order and clears each field, so
     * repeated calls do nothing more.
     */
    public void closeCamera() {
        if (null != captureSession) {
            captureSession.close();
            captureSession = null;
        }
        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }
    }

    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Creates one JPEG buffer at the preview size. With maxImages set to 1, the next image can be
     * acquired only after ImageSaver closes this one. The listener hands each image to a new
     * thread; acquireLatestImage may return null, which ImageSaver ignores.
     */
    public final void setupImageReader() {
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.JPEG, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imgReader) {
                // 获取捕获的照片数据
                Image image = imgReader.acquireLatestImage();

                // 保存照片到本地
                new Thread(new ImageSaver(image, context)).start();
            }
        }, null);
    }

    /**
     * Requires onOpened to have stored the device and the texture view's surface to exist. The
     * reader is set up first because its surface is one of the session outputs. The buffer size is
     * set to the preview size so frames arrive at that resolution.
     */
    public final void createPreviewSession() {
        setupImageReader();
        SurfaceTexture surfacetexture = textureView.getSurfaceTexture();
        surfacetexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        previewSurface = new Surface(surfacetexture);
        try {
            createPreviewRequest();
            // If the request could not be built, no session is created and the preview stays
            // blank; the reader remains until closeCamera.
            if (previewRequestBuilder == null) {
                return;
            }
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured( CameraCaptureSession session) {
                    LogUtil.i("RecorderCore","onConfigured: "+session);
                    // The callback is told before captureSession is stored and before the
                    // repeating request begins.
                    callBack.onResult(-1);
                    captureSession = session;
                    startRepeatingRequest();
                }

                @Override
                public void onConfigureFailed( CameraCaptureSession session) {
                    Objects.toString(session);
                    // On failure captureSession stays null, and only the callback learns of it.
                    callBack.onResult(-100);
                }
            }, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }


    /**
     * On an access failure the builder is set to null so createPreviewSession can stop. Only the
     * preview surface is a target; the reader's surface is not.
     */
    public final void createPreviewRequest() {
        try {
            previewRequestBuilder = cameraDevice
                    .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            previewRequestBuilder = null;
            return;
        }
        previewRequestBuilder.addTarget(previewSurface);
        MeteringRectangle[] aeRegions=previewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS);
        if(aeRegions!=null&&aeRegions.length>0){
            aeRegions[0].getRect().toString();
        }

        // 自动模式。
        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO);
        // CONTROL_MODE_AUTO lets the device run its own exposure, focus and white-balance
        // routines, and the idle trigger starts no focus scan.
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Both overrides are empty, so capture results are never read.
     */
    public CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(
                CameraCaptureSession session,
                CaptureRequest request,
                CaptureResult partialResult
        ) {
        }

        @Override
        public void onCaptureCompleted(
                CameraCaptureSession session,
                CaptureRequest request,
                TotalCaptureResult result
        ) {
        }
    };

    /**
     * Requires captureSession and previewRequestBuilder from the session setup. Any exception,
     * such as one from a closed session, is dropped and leaves the preview blank or frozen.
     */
    public final void startRepeatingRequest() {
        previewRequestBuilder.setTag("预览");
        previewRequest = previewRequestBuilder.build();
        try {
            // 重复显示捕获图像。
            captureSession.setRepeatingRequest(previewRequest,
                    captureCallback, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike attachToContainer, this keeps cameraId and callBack, so the new surface reopens the
     * camera last used. It depends on container having been set by an earlier attachToContainer
     * call.
     */
    public void resetPreview() {

        autoSelectCamera = true;
        container.removeAllViews();
        textureView = new AutoFitTextureView(container.getContext());
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        container.addView(textureView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Uses the current view's size, so the view must already be laid out. The new preview size
     * also resets the view's ratio, and callBack fires again once the new session is configured.
     */
    public void switchCamera() {
        closeCamera();
        autoSelectCamera = false;
        selectCamera(textureView.getWidth(), textureView.getHeight());
        configureTransform(textureView.getWidth(), textureView.getHeight());
        openCamera();
    }

    /**
     * Removing the texture view detaches it, and its destroyed callback then releases
     * previewSurface.
     */
    public void release() {
        closeCamera();
        container.removeAllViews();
    }


    /**
     * Runs on its own thread and writes the JPEG bytes to a fixed cache file. It closes the image
     * in every case except when the image is null.
     */
    public static class ImageSaver implements Runnable {

        /**
         * JPEG图像
         */
        public Image image;
        public Context context;

        public ImageSaver(Image image, Context context) {
            this.image = image;
            this.context = context;
        }

        @Override
        public void run() {
            if (image == null) {
                return;
            }
            // A JPEG image has a single plane that holds the whole compressed file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            final byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FileOutputStream output = null;
            if (context != null) {
                // Each save overwrites the same file. Without a context nothing is written, but
                // the image is still closed.
                String filePath = context.getCacheDir() + "/myPicture.jpg";
                File myPicture = new File(filePath);
                try {
                    output = new FileOutputStream(myPicture);
                    output.write(bytes, 0, bytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != output) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            // Closing returns the buffer to the reader. With maxImages set to 1, no later image
            // can be acquired until this runs, even if writing failed.
            image.close();


        }
    }


}
