/*
 * Builds splice layout modes from bundled JSON assets. loadModes creates six mode entries for one
 * layout group, each with two image paths, and fills each one through parseLayout. parseLayout
 * turns every cell of the chosen style into a GridInfo carrying its normalised rectangle, mask
 * paths, edge flags, inner offsets, drag and align index lists, optional points and a mask
 * material. The finished cell list is then handed to the mode together with the fixed gap.
 * bindMedia only attaches a media object to a grid cell.
 */
package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.demo.splice.bean.GridInfo;
import com.pelvovik.demo.splice.bean.MaskMaterial;
import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;
import com.pelvovik.demo.splice.bean.SpliceModeInfo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpliceModel {
    /**
     * Inset applied to each flagged edge of a cell when its inner offsets are built.
     */
    public final float minRatio = 0.01F;
    /**
     * Passed with every parsed layout to setLayout.
     */
    public final float gap = 0.02F;
    public String tag = "SpliceModel";

    public SpliceModel() {
    }

    public List<SpliceModeInfo> loadModes(Context context, int position) {
        List<SpliceModeInfo> modes = new ArrayList<>();
        // Builds styles 1 to 6. For position 3 and i = 2 the image paths are
        // "deluxe_mix2/3-2-n.png" and "deluxe_mix2/3-2-p.png".
        for (int i = 1; i < 7; i++) {
            String mix = CoreUtils.read(context.getAssets(), "deluxe_mix2/" + "mix.json");
            String maskContent = CoreUtils.read(context.getAssets(), "deluxe_mix2/mask.json");
            String assetDir = "deluxe_mix2/";
            String path = assetDir + position + "-" + i + "-";
            SpliceModeInfo modeInfo = new SpliceModeInfo(path + "n.png", path + "p.png");
            // Position 2 selects the first group in the data array, and i = 1 selects its first
            // style. An index outside the array raises a JSONException, which parseLayout catches,
            // leaving that mode with an empty layout.
            parseLayout(mix, assetDir, position - 2, i - 1, modeInfo, maskContent);
            modes.add(modeInfo);
        }
        return modes;
    }

    public final void parseLayout(String content, String assetDir, int price, int style, SpliceModeInfo modeInfo, String maskContent) {
        List<GridInfo> layout = new ArrayList<>();
        try {
            // The path followed is data[price].data[style].Layout, and each Layout entry describes
            // one cell.
            JSONObject jsonObject = new JSONObject(content);
            JSONArray data_array = jsonObject.getJSONArray("data");
            JSONObject obj_array2 = data_array.getJSONObject(price);
            JSONArray data_array2 = obj_array2.getJSONArray("data");
            JSONObject styleJson = data_array2.getJSONObject(style);
            JSONArray layouts = styleJson.getJSONArray("Layout");
            int layoutsLength = layouts.length();
            for (int i = 0; i < layoutsLength; i++) {
                JSONObject layoutInfo = layouts.getJSONObject(i);
                // The JSON gives the origin and the size, which are turned into edges: x=0, y=0,
                // w=0.5, h=1 gives (0,0,0.5,1).
                RectF gridRect = new RectF((float) layoutInfo.getDouble("x"), (float) layoutInfo.getDouble("y")
                        , (float) layoutInfo.getDouble("x") + (float) layoutInfo.getDouble("w")
                        , (float) layoutInfo.getDouble("y") + (float) layoutInfo.getDouble("h"));
                String mask = layoutInfo.optString("mask");
                if (!TextUtils.isEmpty(mask)) {
                    // Only non-empty mask names get the asset folder prefix, so an absent mask
                    // stays an empty string.
                    mask = assetDir + mask;
                }
                String maskShadow = layoutInfo.optString("maskShadow");
                if (!TextUtils.isEmpty(maskShadow)) {
                    maskShadow = assetDir + maskShadow;
                }
                boolean left = false;
                boolean top = false;
                boolean right = false;
                boolean bottom = false;
                // The mere presence of an "l", "t", "r" or "b" object sets the matching edge flag;
                // its contents are read further down.
                JSONObject outRanges = layoutInfo.optJSONObject("l");
                if (outRanges != null) {
                    left = true;
                }
                JSONObject outRanges_t = layoutInfo.optJSONObject("t");
                if (outRanges_t != null) {
                    top = true;
                }
                JSONObject outRanges_r = layoutInfo.optJSONObject("r");
                if (outRanges_r != null) {
                    right = true;
                }
                JSONObject outRanges_b = layoutInfo.optJSONObject("b");
                if (outRanges_b != null) {
                    bottom = true;
                }
                // Each flagged edge is inset by minRatio; a cell that has only "l" gets
                // (0.01,0,0,0).
                RectF innerOffsets = new RectF(left ? minRatio : 0, top ? minRatio : 0, right ? minRatio : 0, bottom ? minRatio : 0);
                // The mask JSON is parsed again for each cell, so no two cells share a
                // MaskMaterial instance.
                JSONObject jsonObject2 = new JSONObject(maskContent);
                MaskMaterial maskMaterial = new MaskMaterial();
                maskMaterial.setPath(jsonObject2.optString("name"));
                maskMaterial.readFromJson(jsonObject2);
                GridInfo gridInfo = new GridInfo(gridRect, mask, maskShadow, innerOffsets, maskMaterial);
                gridInfo.setL(left);
                gridInfo.setT(top);
                gridInfo.setR(right);
                gridInfo.setB(bottom);
                if (left) {
                    // An edge object without "drag" or "align" arrays leaves the matching value
                    // null, through toIntArray.
                    gridInfo.setDragL(toIntArray(outRanges.optJSONArray("drag")));
                    gridInfo.setSameDirectionL(toIntArray(outRanges.optJSONArray("align")));
                }
                if (top) {
                    gridInfo.setDragT(toIntArray(outRanges_t.optJSONArray("drag")));
                    gridInfo.setSameDirectionT(toIntArray(outRanges_t.optJSONArray("align")));
                }
                if (right) {
                    gridInfo.setDragR(toIntArray(outRanges_r.optJSONArray("drag")));
                    gridInfo.setSameDirectionR(toIntArray(outRanges_r.optJSONArray("align")));
                }
                if (bottom) {
                    gridInfo.setDragB(toIntArray(outRanges_b.optJSONArray("drag")));
                    gridInfo.setSameDirectionB(toIntArray(outRanges_b.optJSONArray("align")));
                }
                // Points are optional; when "pointF" is absent, the cell's point list is not set.
                JSONArray points = layoutInfo.optJSONArray("pointF");
                if (points != null) {
                    List<PointF> ps = new ArrayList<>();
                    int length = points.length();
                    for (int j = 0; j < length; j++) {
                        JSONObject pointF = points.getJSONObject(j);
                        ps.add(new PointF((float) pointF.getDouble("x")
                                , (float) pointF.getDouble("y")));
                    }
                    gridInfo.setPointList(ps);
                }
                layout.add(gridInfo);
            }
        } catch (JSONException e) {
            // Cells parsed before the failure stay in the list, and setLayout still runs with
            // them.
            e.printStackTrace();
        }
        modeInfo.setLayout(layout, gap);
    }

    public void bindMedia(MediaObject mediaObject, SpliceGridMediaInfo mediaInfo) {
        mediaInfo.setMediaObject(mediaObject);
    }

    /**
     * Returns null for a null array; any element that cannot be read as an int throws, and the
     * exception reaches parseLayout's catch.
     */
    public final int[] toIntArray(JSONArray layouts) throws JSONException {
        if (layouts == null) {
            return null;
        }
        int[] drags = new int[layouts.length()];
        int dragLength = drags.length;
        for (int j = 0; j < dragLength; j++) {
            drags[j] = layouts.getInt(j);
        }
        return drags;
    }


}
