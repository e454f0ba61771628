/*
 * Cover entry fragment that lets the user pick an image, crop it and export it as the cover
 * background. onCreate registers two activity-result launchers and the inherited callback.
 * onPickMedia starts the picker, and the first picked path goes to openImportCrop, which opens the
 * crop page with the current aspectRatio. The cropped scene is then exported on a worker, and the
 * file path becomes the menu title. A cancelled pick, a cancelled crop or an unusable path falls
 * back to menuFragment.selectVideoFrame(). Template choices are forwarded to coverCallback, which
 * setCoverCallback must have set first.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.contracts.ImportEditContact;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.utils.CoverUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * 封面主 Fragment
 * 作为封面功能的入口，继承自 CoverRootBaseFragment
 * 负责从相册选图、裁剪并导出封面背景
 */
public class CoverRootFragment extends CoverRootBaseFragment {

    // 媒体选择回调
    public ActivityResultLauncher<SelectMediaContract.IParam> mediaPickerLauncher;
    // 导入编辑回调
    public ActivityResultLauncher<ImportEditContact.ICrop> importEditLauncher;
    // 封面操作回调
    public CoverCallback coverCallback;


    // 创建新的实例
    public static CoverRootFragment newInstance() {
        // An empty argument bundle is attached, so getArguments() is non-null.
        Bundle args = new Bundle();
        CoverRootFragment fragment = new CoverRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_fragment_cover_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launchers are registered in onCreate because AndroidX requires activity-result
        // registration before the fragment is started.
        mediaPickerLauncher = registerForActivityResult(new SelectMediaContract(), paths -> {
            // An empty or null pick falls back to the video-frame cover option.
            if (paths == null || paths.isEmpty()) {
                menuFragment.selectVideoFrame();
                return;
            }
            // 打开裁剪页面
            openImportCrop(paths.get(0));
        });

        importEditLauncher = registerForActivityResult(new ImportEditContact(), scene -> {
            if (scene == null) {
                menuFragment.selectVideoFrame();
                return;
            }
            // 裁剪完成后导出封面背景
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // Written in onBackground and read in onEnd; when it stays null, the menu title is
                // left unchanged.
                String filePath = null;
                @Override
                public void onBackground() {
                    // 场景旋转角度时同步修正 showRectF
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    // Only the first media of the returned scene gets its show rect corrected for
                    // rotation.
                    mediaObject.setShowRectF(computeRotatedRect(mediaObject.getShowAngle()));
                    // The lambda adds the cropped scene to the export video; aspectRatio and 0.1f
                    // are passed as is.
                    filePath = CoverUtils.exportCover(getContext(), aspectRatio, 0.1f, virtualVideo -> virtualVideo.addScene(scene));
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (filePath != null) {
                        setMenuTitle(filePath);
                    }
                }
            });
        });

        // Template selections go straight to coverCallback, so setCoverCallback must be called
        // before any template is selected.
        callback = new CoverCallback() {
            @Override
            public void onPickMedia() {
                mediaPickerLauncher.launch(new SelectMediaContract.IParam(2, false));
            }
            @Override
            public void onCoverSelected(MediaCoverInfo info) {
                coverCallback.onCoverSelected(info);
            }
        };
    }

    @Override
    public void setCoverCallback(CoverCallback callback) {
        this.coverCallback = callback;
    }

    /**
     * An invalid path is logged and the menu is reset as on cancel; the crop page does not open.
     */
    public final void openImportCrop(String path) {
        try {
            // An unusable path makes this constructor throw InvalidArgumentException, which is
            // handled below.
            MediaObject mediaObject = new MediaObject(getContext(), path);
            mediaObject.setClearImageDefaultAnimation(true);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            importEditLauncher.launch(new ImportEditContact.ICrop(scene, aspectRatio));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            menuFragment.selectVideoFrame();
        }
    }

    /**
     * 根据旋转角度计算对应的 showRectF 归一化矩形
     * 0°/180°：全屏不变；90°/270°：宽高对调
     */
    public final RectF computeRotatedRect(int angle) {
        // Any angle other than 90 or 270, including 0 and 180, keeps the full frame.
        if (angle != 90 && angle != 270) {
            return new RectF(0, 0, 1, 1);
        }
        // 1080 is only a reference width, because the result is normalized afterwards; h is
        // truncated to an int.
        float w = 1080;
        float h = (int) (w / aspectRatio);
        RectF rect = new RectF(0, 0, w, h);
        Matrix matrix = new Matrix();
        // Rotating about the centre swaps the extents. For example, aspectRatio 16/9 gives
        // 1080x607, which becomes 607 wide by 1080 tall around the same centre.
        matrix.postRotate(angle, w / 2, h / 2);
        RectF rotated = new RectF();
        matrix.mapRect(rotated, rect);
        // The result is divided by the unrotated w and h. The 16/9 example gives about (0.219,
        // -0.390, 0.781, 1.390), which extends past 0..1 vertically.
        rotated.set(rotated.left / w, rotated.top / h,
                rotated.right / w, rotated.bottom / h);
        return rotated;
    }
}
