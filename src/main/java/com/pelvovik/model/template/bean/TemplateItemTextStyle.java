/*
 * Holds one caption text style span: start and end plus the font and flower settings kept by
 * BaseTemplateTextStyle. It converts that span to JSON, to a CaptionTextStyle, and into a draft
 * folder. setBubblePath must run before moveFile: it flags font or flower paths that already lie
 * under the draft folder, so moveFile skips copying them and fixUnMovePath rewrites their prefix
 * instead. getData builds the CaptionTextStyle once using previewW, so previewW must be set before
 * the first call.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.caption.LabelStyleTag;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionTextStyle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class TemplateItemTextStyle extends BaseTemplateTextStyle implements BaseInfo<CaptionTextStyle> {

    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    int start;
    int end;
    private CaptionTextStyle mLabelTextStyle;
    private boolean mSuccess;
    public int previewW;
    /**
     * Set by setBubblePath and cleared by setData; true means the path already points inside the
     * draft.
     */
    private boolean unMoveFlower = false;
    private boolean unMoveFont = false;
    public boolean isAutoTextSize = false;

    public TemplateItemTextStyle() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            super.toJson(jsonObject);
            jsonObject.put(KEY_START, start);
            jsonObject.put(KEY_END, end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * String.replace swaps every occurrence of folderPath, e.g. fontPath "/d/tmp/a.ttf" with
     * folderPath "/d/tmp" and draftPath "/d/draft" becomes "/d/draft/a.ttf".
     */
    public void fixUnMovePath(String draftPath, String folderPath) {
        if (unMoveFont) {
            fontPath = fontPath.replace(folderPath, draftPath);
        }

        if (unMoveFlower) {
            flowerPath = flowerPath.replace(folderPath, draftPath);
        }
    }

    @Override
    public ResultInfo moveFile(String draftPath, String dirPath, String path) {
        // Raised before copying so the error callbacks can lower it; after a full success, repeat
        // calls do nothing.
        if (mSuccess) {
            return new ResultInfo();
        } else {
            mSuccess = true;
        }
        String fontFileName = null;
        if (!TextUtils.isEmpty(fontPath) && !unMoveFont) {
            File fontFile = new File(fontPath);
            if (fontFile.exists()) {
                fontFileName = fontFile.getName();
                File file = new File(dirPath, fontFile.getName());
                FileUtils.syncCopyFile(fontFile, file, new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }
                });
                // A font failure returns before the flower is tried; with mSuccess false, the next
                // call redoes both.
                if (!mSuccess) {
                    return new ResultInfo(fontPath + "move error");
                }
            } else {
                // A missing font file clears fontPath instead of failing the move.
                fontPath = null;
            }
            if (!TextUtils.isEmpty(fontFileName)) {
                fontPath = path + "/" + fontFileName;
            }
        }

        if (!TextUtils.isEmpty(flowerPath) && !unMoveFlower) {
            File folder = new File(flowerPath);
            String name = folder.getName();
            File file = new File(dirPath, name);
            File copyFile = folder;
            // listFiles returns null for a non-directory, and in that case the folder itself is
            // copied.
            File[] files = folder.listFiles();
            if (null != files && files.length > 0) {
                File tempFile = null;
                boolean notContainsJson = true;
                // Looks for any .json file at this level and remembers the first subdirectory. If
                // no .json is found, that subdirectory is copied instead, e.g. flower/ holding
                // only inner/ copies inner into dirPath/flower.
                for (File f : files) {
                    if (f.isDirectory() && tempFile == null) {
                        tempFile = f;
                    }

                    if (f.getName().endsWith(".json")) {
                        notContainsJson = false;
                        break;
                    }
                }

                if (notContainsJson && tempFile != null) {
                    copyFile = tempFile;
                }
            }

            FileUtils.syncCopyFolder(copyFile, file, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
            if (!mSuccess) {
                return new ResultInfo(flowerPath + "move error");
            }

            if (!TextUtils.isEmpty(name)) {
                // The new flower path keeps the outer folder's name, matching the copy target.
                flowerPath = path + "/" + name;
            }
        }

        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        super.readJson(jsonObject);
        // Missing keys read as 0; jsonObject must be non-null because its methods are called
        // directly.
        start = jsonObject.optInt(KEY_START);
        end = jsonObject.optInt(KEY_END);
        return true;
    }

    public void setBubblePath(String draftPath) {
        if (TextUtils.isEmpty(draftPath)) {
            return;
        }
        // startsWith compares plain string prefixes, so only paths that literally begin with
        // draftPath are flagged.
        if (!TextUtils.isEmpty(flowerPath) && flowerPath.startsWith(draftPath)) {
            unMoveFlower = true;
        }
        if (!TextUtils.isEmpty(fontPath) && fontPath.startsWith(draftPath)) {
            unMoveFont = true;
        }
    }

    @Override
    public CaptionTextStyle getData(String draftPath) {
        if (mLabelTextStyle == null) {
            mLabelTextStyle = new CaptionTextStyle(start, end);
            getData(mLabelTextStyle, draftPath, previewW);
        }
        return mLabelTextStyle;
    }


    @Override
    public boolean setData(CaptionTextStyle label) {
        // The flags are cleared first, even when label is null, so a new label never inherits skip
        // decisions from an earlier one.
        unMoveFont = unMoveFlower = false;
        if (label == null) {
            return false;
        }

        super.setData(label, isAutoTextSize);
        start = label.getStart();
        end = label.getEnd();

        // The label's tag must be a LabelStyleTag or null; when present, its flower is applied to
        // this style.
        LabelStyleTag labelStyleTag = (LabelStyleTag) label.getTag();
        if (labelStyleTag != null) {
            setFlower(labelStyleTag.flower);
        }
        return true;
    }
}
