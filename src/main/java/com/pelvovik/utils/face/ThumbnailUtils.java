/*
 * Finds faces in one rendered video frame. init adds each scene's copy to a VirtualVideo with show
 * angle 0 and sets up both detectors; extractFaces renders a snapshot at the given time on a pool
 * thread and passes it to processFrame. That runs MLFaceDetector in a second pool task, crops each
 * box lying inside the frame, registers the crop with VEFaceDetector, saves it to a temp file and
 * records a square normalized box in a FaceInfo. When the task ends, Callback receives the
 * registered names and the FaceInfo. init must run before extractFaces, and again after reset.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailUtils {

    public VEFaceDetector veFaceDetector;
    public VirtualVideo virtualVideo;
    /**
     * Built with the object and released only in finalize.
     */
    public MLFaceDetector faceDetector = new MLFaceDetector();
    public Context context;
    public ArrayList paths = new ArrayList();
    public float aspectRatio;
    public Callback callback;

    public int outputWidth;
    public int outputHeight;


    @Override
    public void finalize() throws Throwable {
        super.finalize();

        reset();
        faceDetector.release();
        paths = null;
        context = null;
    }

    public void init(Context context, float ratio, int outputWidth, int outputHeight, List<Scene> scene, Callback etCallback) {
        this.context = context;
        faceDetector.init(context);
        this.callback = etCallback;
        // Created only if absent, so a second init adds its scenes to the same VirtualVideo.
        if (virtualVideo == null)
            virtualVideo = new VirtualVideo();

        if (veFaceDetector == null)
            veFaceDetector = new VEFaceDetector(this.context);

        virtualVideo.setPreviewAspectRatio(ratio);
        for (Scene sc : scene) {
            // Show angle 0 is set on the first media of each copy before it is added.
            Scene copy = sc.copy();
            ((MediaObject) copy.getAllMedia().get(0)).setShowAngle(0);
            virtualVideo.addScene(copy);
        }
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        // Example: 1080 by 1920 gives 0.5625; the frame rendered in extractFaces has this same
        // size, which the box reshaping below relies on.
        aspectRatio = outputWidth * 1.0f / outputHeight;
    }

    public String recognizeFace(Bitmap crop) {
        return veFaceDetector.recognize(crop);
    }

    /**
     * Leaves virtualVideo and veFaceDetector null; init must run again before extractFaces or
     * recognizeFace.
     */
    public void reset() {
        this.veFaceDetector = null;
        this.virtualVideo = null;
        paths.clear();
    }

    public void extractFaces(float time) {
        // Cleared here, before the background tasks refill it.
        paths.clear();
        ThreadPoolUtils.executeEx(() -> {
            Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            // If rendering fails, the video is reset and no callback follows for this time.
            boolean snapshot = virtualVideo.getSnapshot(this.context, time, bitmap, true);
            if (snapshot)
                processFrame(time, bitmap);
            else
                virtualVideo.reset();
        });
    }

    public final void processFrame(float time, Bitmap frameBuffer) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Blocks this pool thread until ML Kit answers.
                int[] result = faceDetector.detectFaces(frameBuffer);
                if (result != null && result.length > 0 ) {
                    // A non-null result always has result[0]; zero faces just skips the loop.
                    int count = result[0];
                    int outputWidth = frameBuffer.getWidth();
                    int outputHeight = frameBuffer.getHeight();
                    for (int i = 0; i < count; i++) {
                        RectF rectF = new RectF(result[4 * i + 1], result[4 * i + 2], result[4 * i + 3], result[4 * i + 4]);
                        // Boxes that are empty or reach past any frame edge are skipped, so the
                        // crop below stays inside the bitmap.
                        if(rectF.isEmpty())continue;
                        if(result[4 * i + 1]<0||result[4 * i + 2]<0) continue;
                        if(rectF.right>outputWidth||rectF.bottom>outputHeight) continue;

                        Bitmap crop = Bitmap.createBitmap(frameBuffer, result[4 * i + 1], result[4 * i + 2], (int) rectF.width(), (int) rectF.height());
                        if (veFaceDetector != null) {
                            // The name is a nano-time suffix plus the face index; register returns
                            // it unchanged and it also keys the temp file path.
                            String s = veFaceDetector.register(Utils.getNanoSuffix() + "_" + i, crop);
                            paths.add(s);
                            String path = PathUtils.getTempFacePath(s);
                            try {
                                BitmapUtils.saveBitmapToFile(crop, true, 100, path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Normalizes to fractions of the frame size.
                            RectF rect = new RectF(rectF.left / frameBuffer.getWidth(), rectF.top / frameBuffer.getHeight(), rectF.right / frameBuffer.getWidth(), rectF.bottom / frameBuffer.getHeight());
                            float centerX = rect.centerX();
                            float centerY = rect.centerY();
                            // Grows the shorter side so the box is square in frame pixels, keeping
                            // its center. Example: a 1000 by 2000 frame has aspectRatio 0.5; a 200
                            // by 100 px face gives normalized width 0.2 and height 0.2 times 0.5,
                            // which is 0.1 or 200 px. Near an edge the result can fall outside 0
                            // to 1.
                            if (rectF.width() > rectF.height()) {
                                float width = rect.width() / 2f;
                                float height = rect.width() * aspectRatio / 2f;
                                rect.set(centerX - width, centerY - height, centerX + width, centerY + height);
                            } else {
                                float width = rect.height() / aspectRatio / 2.0f;
                                float height = rect.height() / 2f;
                                rect.set(centerX - width, centerY - height, centerX + width, centerY + height);
                            }
                            FaceInfo.FaceKey key = new FaceInfo.FaceKey(s, rect, path);
                            faceInfo.addFaceKey(key);
                        }
                        // Each crop is recycled once registered and saved.
                        crop.recycle();
                    }
                } else {
                    // Reached only when detection failed and returned null.
                    virtualVideo.reset();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Runs after onBackground; paths and faceInfo hold whatever was collected,
                // possibly nothing.
                callback.onFacesReady(paths,faceInfo);
            }

            // One FaceInfo per frame task, keyed by the time converted through
            // Utils.floatToMillis.
            public FaceInfo faceInfo = new FaceInfo(Utils.floatToMillis(time));
        });
    }


    public interface Callback {
        void onFacesReady(ArrayList paths,FaceInfo lNext);
    }
}
