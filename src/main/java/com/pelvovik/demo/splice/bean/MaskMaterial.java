/*
 * Describes one mask: the unpacked folder path, an id obtained by registering that folder with
 * MaskManager, a centre, a relative size, angle, corner radius, feather, invert, an edge size and
 * colour, and four corner points. readFromJson fills the fields from a template object, copy
 * duplicates them with fresh point and size objects, and toMaskObject builds the engine-side
 * MaskObject from the current values. maskId stays 0 until initMask runs, and initMask uses path,
 * so setPath or a direct assignment must come first.
 */
package com.pelvovik.demo.splice.bean;

import android.content.Context;
import android.graphics.PointF;

import com.pelvovik.manager.MaskManager;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.model.template.bean.TemplateColor;
import com.alvaza.BaseVirtual;
import com.alvaza.models.MaskObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 模板相关信息
 */
public class MaskMaterial {
    public String name;
    public String path;//解压后位置

    /**
     * 蒙板使用
     */
    public void initMask(Context context) {
        // The folder registered here is the one at path, so path has to be set before this call.
        maskId = MaskManager.getInstance().registerMaskFolder(context, path);

    }


    public int maskId = 0;//蒙板id
    public String mediaPath = null;

    /**
     * readFromJson stores the centre in signed form, where (0, 0) is the middle.
     */
    public PointF center = new PointF(0, 0);

    /**
     * 相对尺寸，范围0~1
     */
    public BaseVirtual.SizeF size = new BaseVirtual.SizeF(0.5f, 0.5f);
    /**
     * Filled from the template's "degrees" key.
     */
    public float angle = 0;
    public float cornerRadius = 0;

    /**
     * 羽化
     */
    public float feather = 0;

    public boolean invert = false;

    /**
     * 描边半径，归一化，0~1
     */
    public float edgeSize = 0;
    //描边颜色
    public int edgeColor = 0;
    //四个角点
    public List pointFList = new ArrayList();


    /**
     * 映射带符号模式
     */
    public final PointF mapToSignedPoint(PointF pointF) {
        // Maps the 0..1 range to -1..1 with v*2-1: 0 gives -1, 0.5 gives 0, and 0.75 gives 0.5.
        return new PointF(pointF.x * 2 - 1, pointF.y * 2 - 1);
    }

    public MaskMaterial() {
    }

    /**
     * Centre, size and each corner point get new objects, so editing the copy's geometry leaves
     * this mask unchanged; the strings are shared as they are.
     */
    public MaskMaterial copy() {
        MaskMaterial mediaMaterial = new MaskMaterial();
        mediaMaterial.path = path;
        mediaMaterial.name = name;
        mediaMaterial.size = new BaseVirtual.SizeF(size);
        mediaMaterial.maskId = maskId;
        mediaMaterial.mediaPath = mediaPath;
        mediaMaterial.edgeColor = edgeColor;
        mediaMaterial.feather = feather;
        mediaMaterial.edgeSize = edgeSize;
        mediaMaterial.invert = invert;
        if (pointFList != null) {
            mediaMaterial.pointFList = new ArrayList();
            for (Object obj : this.pointFList) {
                PointF f = (PointF) obj;
                mediaMaterial.pointFList.add(new PointF(f.x, f.y));
            }
        }
        mediaMaterial.angle = angle;
        mediaMaterial.center = new PointF(center.x, center.y);
        mediaMaterial.size = new BaseVirtual.SizeF(size);
        mediaMaterial.cornerRadius = cornerRadius;
        return mediaMaterial;
    }

    /**
     * Builds a new MaskObject from the fields on every call, so it has to be called again after
     * any change to this mask.
     */
    public MaskObject toMaskObject() {
        MaskObject maskObject = new MaskObject();
        maskObject.setMaskId(maskId);
        maskObject.setMediaPath(mediaPath);
        maskObject.setEdgeColor(edgeColor);
        maskObject.setFeather(feather);
        maskObject.setEdgeSize(edgeSize);
        maskObject.setInvert(invert);
        maskObject.setPointFList(this.pointFList);
        maskObject.setAngle(this.angle);
        maskObject.setCenter(this.center);
        maskObject.setSize(this.size);
        maskObject.setCornerRadius(this.cornerRadius);
        return maskObject;
    }


    /**
     * optDouble returns NaN for a missing key and optBoolean returns false. An absent featherStep,
     * cornerRadius, degrees or edgeSize keeps its old value.
     * size and center are changed only when their objects are present.
     */
    public void readFromJson(JSONObject o) {
        JSONObject sizeF = o.optJSONObject("sizeF");
        if (sizeF != null) {
            size = TemplateUtils.json2Size(sizeF);
        }
        feather = (float) o.optDouble("featherStep", feather);
        cornerRadius = (float) o.optDouble("cornerRadius", cornerRadius);
        angle = (float) o.optDouble("degrees", angle);
        // Unlike the numeric fields, invert is not kept when its key is absent: it becomes false.
        invert = o.optBoolean("invert");
        JSONObject center = o.optJSONObject("centerF");
        if (center != null) {
            // The JSON point is read in 0..1 units and converted to signed form, and set()
            // overwrites the existing PointF instead of replacing it.
            this.center.set(mapToSignedPoint(TemplateUtils.json2PointF(center)));
        }
        edgeSize = (float) o.optDouble("edgeSize", edgeSize);
        JSONObject edgeColor1 = o.optJSONObject("edgeColor");
        if (edgeColor1 != null) {
            TemplateColor templateColor = new TemplateColor();
            templateColor.readJson(edgeColor1);
            edgeColor = templateColor.getData(null);
        }
        // The whole corner list is replaced only when "topLeft" is present, and the four points
        // are appended clockwise starting at the top-left.
        if (o.has("topLeft")) {
            pointFList.clear();
            pointFList.add(TemplateUtils.json2PointF(o.optJSONObject("topLeft")));
            pointFList.add(TemplateUtils.json2PointF(o.optJSONObject("topRight")));
            pointFList.add(TemplateUtils.json2PointF(o.optJSONObject("bottomRight")));
            pointFList.add(TemplateUtils.json2PointF(o.optJSONObject("bottomLeft")));
        }
    }


    public void setPath(String path) {
        this.path = path;
    }
}
