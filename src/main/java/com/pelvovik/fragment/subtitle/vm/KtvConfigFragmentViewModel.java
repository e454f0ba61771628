/*
 * Holds the settings for a custom KTV caption animation: highlight color, outline color and an
 * enlarge flag. Each color setter posts a preview config string with the intensity fixed at 0.2.
 * loadAnim must run first: it sets category, finds or unpacks the bundled animation and registers
 * it with CaptionAnimManager. After that, readAnimFromItem can load an existing caption's
 * settings, and buildAnimInfo writes the current settings into the shared animInfo.
 */
package com.pelvovik.fragment.subtitle.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.fragment.subtitle.effect.helper.KtvAnimHelper;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.manager.CaptionAnimManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimBean;
import com.alvaza.models.ScriptParam;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class KtvConfigFragmentViewModel extends ViewModel {

    public int ktvColor = 0;
    public int outlineColor;
    public boolean enabled;
    public MutableLiveData<String> previewLiveData = new MutableLiveData<>();

    public final String animName = "anim_kok";
    public AnimInfo animInfo;
    public String category;

    public KtvConfigFragmentViewModel() {
    }


    public void setKtvColor(int color) {
        ktvColor = color;
        updatePreview();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        updatePreview();
    }

    /**
     * Unlike the color setters, this does not post a new preview.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 更新预览ui
     */
    public final void updatePreview() {
        String config = KtvAnimHelper.buildKtvConfigJson(true, ktvColor, 0.2f, outlineColor);
        previewLiveData.postValue(config);

    }

    public int getKtvColor() {
        return ktvColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public float getIntensity() {
        return 0.2f;
    }


    public MutableLiveData<String> getPreviewLiveData() {
        return previewLiveData;
    }

    public void loadAnim(Context context, String category) {
        this.category = category;
        String path = null;
        String zipPath = PathUtils.getAssetFile(animName + ".zip");

        File cationAnim = new File(PathUtils.getAnimDir(), animName);
        // There are three cases. An unpacked folder in the anim directory is used directly. With
        // no zip, the asset is copied out, unzipped into the asset directory and the zip deleted.
        // If the zip exists but the folder does not, path stays null.
        if (cationAnim.exists()) {
            path = cationAnim.getAbsolutePath();
        } else if (!PathUtils.fileExists(zipPath)) {//未解析
            CoreUtils.assetRes2File(context.getAssets(), "anim_caption/" + animName + ".zip", zipPath);
            try {
                path = FileUtils.unzip(zipPath, PathUtils.getAssetDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
            new File(zipPath).delete();
        }
        animInfo = new AnimInfo(animName, "", "");
        animInfo.setNetworkId(category, "custom_ktv");
        animInfo.setDownloaded(true);
        animInfo.setLocalFilePath(path);
        // The manager's stored record replaces the fresh object; an anim id of -1 means no record
        // exists yet, so one is inserted.
        animInfo = CaptionAnimManager.getInstance().query(animInfo);
        if (animInfo.getAnimId() == -1) {
            CaptionAnimManager.getInstance().insert(animInfo);
        }

    }

    public AnimInfo buildAnimInfo() {
        // Changes the shared animInfo in place and returns it, so every call returns the same
        // object.
        KtvAnimHelper.addKtvConfig(animInfo, ktvColor, 0, outlineColor, true, 0.2F);
        KtvAnimHelper.addEnlargeChar(enabled, animInfo);
        return animInfo;
    }

    /**
     * 从字幕中读取KTV动画配置
     */
    public AnimInfo readAnimFromItem(CaptionItem captionItem) {
        // Only AnimInfo tags in the loaded category, with resource id custom_ktv and isKok true,
        // count. If several match, the last one wins; if none match, the animInfo from loadAnim is
        // returned.
        List<AnimBean> animBeans = captionItem.getAnimBeans();
        if (animBeans != null && !animBeans.isEmpty()) {
            for (AnimBean animBean : animBeans) {
                Object obj = animBean.getTag();
                if (obj instanceof AnimInfo) {
                    AnimInfo animInfo = (AnimInfo) obj;
                    if (animInfo.getCategory().equals(category) && "custom_ktv".equals(animInfo.getResourceId()) && animInfo.isKok()) {
                        // A copy is kept so later changes leave the caption's own anim info alone;
                        // the colors come from its kokConfig param when that param is present.
                        this.animInfo = animInfo.copy();
                        ScriptParam param = this.animInfo.getParam("kokConfig");
                        if (param != null) {
                            KtvConfigFragmentViewModel.this.ktvColor = param.getKtvColor();
                            KtvConfigFragmentViewModel.this.outlineColor = param.getKtvOutlineColor();
                        }
                    }
                }
            }
        }
        return animInfo;
    }
}
