/*
 * Holds one clip's colour-adjustment settings and moves them between three forms: a template JSON
 * object, a VisualFilterConfig or IMediaParamImp source, and an IMediaParamImp target. Twelve
 * scalar sliders plus vignette are read with optDouble, so a key missing from the JSON becomes
 * NaN. toJsonToing writes NaN as 0, and toParam treats a NaN vignette as off. Three optional
 * sub-configs (RGB curves, per-hue HSL, highlight/shadow) live in mRgb, mHsl and mHighLightShadow,
 * have their own read and write helpers, and are written or applied only when non-null and
 * isValid(). upgrade() rescales saturation, contrast and vignette at most once per instance.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BaseToning {
    /**
     * 锐度
     */
    private static final String KEY_FILTER_SHARPNESS = "sharpness";
    /**
     * 控制饱和度
     */
    private static final String KEY_FILTER_SATURATION = "saturation";
    /**
     * 对比度
     */
    private static final String KEY_FILTER_CONTRAST = "contrast";
    /**
     * 亮度
     */
    private static final String KEY_FILTER_BRIGHTNESS = "brightness";
    /**
     * 调节色温
     */
    private static final String KEY_FILTER_TEMPERATURE = "whiteBalance";
    /**
     * 调节色调
     */
    private static final String KEY_FILTER_TINT = "tint";
    /**
     * 明亮度
     */
    private static final String KEY_FILTER_HIGHLIGHT = "highlight";
    /**
     * 控制阴影的值
     */
    private static final String KEY_FILTER_SHADOW = "shadows";
    /**
     * 颗粒度
     */
    private static final String KEY_FILTER_GRAININESS = "graininess";
    /**
     * 光感度
     */
    private static final String KEY_FILTER_LIGHT_SENSATION = "lightSensation";

    /**
     * Vignette strength key; unlike the other sliders its field is public, and neither
     * readConfigValue overload copies it.
     */
    private static final String KEY_FILTER_VIGNETTE = "vignette";

    /**
     * 渐变
     */
    private static final String KEY_FILTER_FADE = "fade";
    /**
     * 曝光
     */
    private static final String KEY_FILTER_EXPOSURE = "exposure";
    /**
     * 三原色
     */
    private static final String KEY_FILTER_RGB = "rgb";
    /**
     * Hsl: Hue(色相), Saturation（饱和度）, Lightness(亮度)
     */
    private static final String KEY_FILTER_HSL = "hsl";
    /**
     * High light 和 shadow
     */
    private static final String KEY_FILTER_HS = "highLight_shadow";

    /**
     * 红色
     */
    private final String KEY_HSL_RED = "hsl_red";
    /**
     * 橙色
     */
    private final String KEY_HSL_ORANGE = "hsl_orange";
    /**
     * 黄色
     */
    private final String KEY_HSL_YELLOW = "hsl_yellow";
    /**
     * 绿色
     */
    private final String KEY_HSL_GREEN = "hsl_green";
    /**
     * 青色
     */
    private final String KEY_HSL_CYAN = "hsl_cyan";
    /**
     * 蓝色
     */
    private final String KEY_HSL_BLUE = "hsl_blue";
    /**
     * 紫色
     */
    private final String KEY_HSL_PURPLE = "hsl_purple";
    /**
     * 品红
     */
    private final String KEY_HSL_MAGENTA = "hsl_magenta";

    /**
     * getBrightPoints and setBrightPoints go under this key, while the red, green and blue curves
     * use their own keys below.
     */
    private final String KEY_RGB_YELLOW = "rgb_yellow";
    private final String KEY_RGB_RED = "rgb_red";

    /**
     * Keys inside the highlight/shadow sub-object: each side has an int mode and a float value.
     */
    private final String KEY_LIGHT_MODE = "light_mode";
    private final String KEY_LIGHT_VALUE = "light_value";
    private final String KEY_SHADOW_MODE = "shadow_mode";
    private final String KEY_SHADOW_VALUE = "shadow_value";

    private final String KEY_RGB_GREEN = "rgb_green";
    private final String KEY_RGB_BLUE = "rgb_blue";

    /**
     * NaN when the JSON lacks the key; toJsonToing writes that as 0 and toParam treats it as
     * disabled.
     */
    public float vignette;
    /**
     * These 0 defaults hold only until readJsonToning runs, which overwrites every scalar and
     * leaves NaN, not 0, for any key missing from the JSON.
     */
    private float sharpness = 0.0f;
    private float saturation = 0.0f;
    private float contrast = 0.0f;
    private float brightness = 0.0f;
    private float temperature = 0.0f;
    private float tint = 0.0f;
    private float highlight = 0.0f;
    private float shadows = 0.0f;
    private float graininess = 0.0f;
    private float lightSensation = 0.0f;
    private float fade = 0.0f;
    private float exposure = 0.0f;

    /**
     * Null until read from JSON, copied from a param or set through a setter; a null or invalid
     * one is skipped when writing JSON or applying to a param.
     */
    private VisualFilterConfig.RGB mRgb;
    private VisualFilterConfig.Hsl mHsl;
    private VisualFilterConfig.HighLightShadow mHighLightShadow;

    /**
     * Makes upgrade() act once per instance, so a second call cannot shift saturation or contrast
     * by a further -1.
     */
    private boolean bUpgraded = false;

    /**
     * Reads every scalar first, then the three sub-objects. If a sub-object key is absent or is
     * not an object, its helper returns early, so the existing mRgb, mHsl or mHighLightShadow is
     * kept rather than cleared.
     */
    public void readJsonToning(JSONObject object) {
        sharpness = (float) object.optDouble(KEY_FILTER_SHARPNESS);
        vignette = (float) object.optDouble(KEY_FILTER_VIGNETTE);
        saturation = (float) object.optDouble(KEY_FILTER_SATURATION);
        contrast = (float) object.optDouble(KEY_FILTER_CONTRAST);
        brightness = (float) object.optDouble(KEY_FILTER_BRIGHTNESS);
        temperature = (float) object.optDouble(KEY_FILTER_TEMPERATURE);
        tint = (float) object.optDouble(KEY_FILTER_TINT);
        highlight = (float) object.optDouble(KEY_FILTER_HIGHLIGHT);
        shadows = (float) object.optDouble(KEY_FILTER_SHADOW);
        graininess = (float) object.optDouble(KEY_FILTER_GRAININESS);
        lightSensation = (float) object.optDouble(KEY_FILTER_LIGHT_SENSATION);
        fade = (float) object.optDouble(KEY_FILTER_FADE);
        exposure = (float) object.optDouble(KEY_FILTER_EXPOSURE);
        rgbReadJson(object.optJSONObject(KEY_FILTER_RGB));
        hslReadJson(object.optJSONObject(KEY_FILTER_HSL));
        lsReadJson(object.optJSONObject(KEY_FILTER_HS));
    }

    /**
     * Writes every scalar with integer 0 in place of NaN, because JSONObject.put rejects NaN. If a
     * put throws, the remaining puts are skipped and the exception is printed, not rethrown.
     * Sub-objects are added only when present and valid, so reading the result back leaves those
     * fields untouched.
     */
    public void toJsonToing( JSONObject object){
        try {
            // Writing 0 for NaN means an absent key in the source JSON comes back as 0, not NaN,
            // after one write and read.
            object.put(KEY_FILTER_VIGNETTE, Float.isNaN(vignette) ?  0 :   vignette  );
            object.put(KEY_FILTER_SHARPNESS, Float.isNaN(sharpness) ? 0 : sharpness);
            object.put(KEY_FILTER_SATURATION, Float.isNaN(saturation) ? 0 : saturation);
            object.put(KEY_FILTER_CONTRAST, Float.isNaN(contrast) ? 0 : contrast);
            object.put(KEY_FILTER_BRIGHTNESS, Float.isNaN(brightness) ? 0 : brightness);
            object.put(KEY_FILTER_TEMPERATURE, Float.isNaN(temperature) ? 0 : temperature);
            object.put(KEY_FILTER_TINT, Float.isNaN(tint) ? 0 : tint);
            object.put(KEY_FILTER_HIGHLIGHT, Float.isNaN(highlight) ? 0 : highlight);
            object.put(KEY_FILTER_SHADOW, Float.isNaN(shadows) ? 0 : shadows);
            object.put(KEY_FILTER_GRAININESS, Float.isNaN(graininess) ? 0 : graininess);
            object.put(KEY_FILTER_LIGHT_SENSATION, Float.isNaN(lightSensation) ? 0 : lightSensation);
            object.put(KEY_FILTER_FADE, Float.isNaN(fade) ? 0 : fade);
            object.put(KEY_FILTER_EXPOSURE, Float.isNaN(exposure) ? 0 : exposure);

            if( mHighLightShadow != null && mHighLightShadow.isValid() ) {
                object.put(KEY_FILTER_HS, lsToJson());
            }

            if( mRgb != null && mRgb.isValid() ) {
                object.put(KEY_FILTER_RGB, rgbToJson());
            }

            if( mHsl != null && mHsl.isValid() ) {
                object.put(KEY_FILTER_HSL,  hslToJson());
            }

        } catch ( JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the twelve scalars to the param unchanged, NaN included. It then maps vignette to a
     * kind and default-value pair and sets each sub-config that is non-null and valid.
     */
    public void toParam( IMediaParamImp param ){
        param.setBrightness( brightness );
        param.setContrast( contrast );
        param.setSaturation( saturation );
        param.setSharpen( sharpness );
        param.setTemperature( temperature );
        param.setTint( tint );
        param.setHighlights( highlight );
        param.setShadows( shadows );
        param.setGraininess( graininess );
        param.setLightSensation( lightSensation );
        param.setFade( fade );
        param.setExposure( exposure );

        // A nonzero vignette enables the vignette filter with that strength. Zero or NaN clears it
        // with kind -1 and default 0.
        if( vignette != 0 && !Float.isNaN(vignette) ) {
            param.setDefaultValue(vignette);
            // vignette filter kind
            param.setKind(65553);
        }else{
            param.setDefaultValue(0);
            param.setKind(-1);
        }

        // A sub-config that is null or invalid is not set, so whatever the param already holds for
        // it stays in place.
        if( mRgb != null && mRgb.isValid() )
        {
            param.setRgb( mRgb );
        }

        if( mHsl != null && mHsl.isValid() )
        {
            param.setHsl( mHsl );
        }

        if( mHighLightShadow != null && mHighLightShadow.isValid() )
        {
            param.setHighLightShadow( mHighLightShadow );
        }
    }

    /**
     * Stores only left, top and right as a three-element array; bottom is not written. hslReadJson
     * reads them back as indexes 0, 1 and 2 of the matching setter. Example: RectF(0.1, -0.2, 0.3,
     * b) becomes [0.1, -0.2, 0.3].
     */
    private void putJson(String key, RectF rect, JSONObject object) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(rect.left);
        array.put(rect.top);
        array.put(rect.right);
        object.put( key, array );
    }

    /**
     * Serializes the eight hue ranges through putJson and needs mHsl non-null, which toJsonToing
     * checks before calling. If a put throws, the later hues are skipped and the partial object is
     * returned.
     */
    public JSONObject hslToJson(){
        JSONObject hs = new JSONObject();
        try {
            putJson(KEY_HSL_RED, mHsl.getRed(),hs);
            putJson(KEY_HSL_ORANGE,mHsl.getOrange(),hs);
            putJson(KEY_HSL_YELLOW, mHsl.getYellow(),hs);
            putJson(KEY_HSL_CYAN, mHsl.getCYan(),hs);
            putJson(KEY_HSL_GREEN, mHsl.getGreen(),hs);
            putJson(KEY_HSL_BLUE, mHsl.getBlue(),hs);
            putJson(KEY_HSL_PURPLE, mHsl.getPurple(),hs);
            putJson( KEY_HSL_MAGENTA , mHsl.getMagenta() ,hs);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hs;
    }

    /**
     * Returns false and leaves mHsl as it was when the object is null. Otherwise mHsl is replaced
     * by a new instance, so a hue that is missing or not an array keeps the new instance's
     * default, not an earlier value. Missing array elements read as NaN.
     */
    private boolean hslReadJson(JSONObject object){
        if( object == null ){
            return false;
        }

        mHsl = new VisualFilterConfig.Hsl();
        if (object.has(KEY_HSL_RED)) {
            JSONArray array = object.optJSONArray(KEY_HSL_RED);
            if (array != null) {
                mHsl.setRed((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }

        if (object.has(KEY_HSL_ORANGE)) {
            JSONArray array = object.optJSONArray(KEY_HSL_ORANGE);
            if (array != null) {
                mHsl.setOrange((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }

        if (object.has(KEY_HSL_YELLOW)) {
            JSONArray array = object.optJSONArray(KEY_HSL_YELLOW);
            if (array != null) {
                mHsl.setYellow((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }

        if (object.has(KEY_HSL_CYAN)) {
            JSONArray array = object.optJSONArray(KEY_HSL_CYAN);
            if (array != null) {
                mHsl.setCYan((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }

        if (object.has(KEY_HSL_GREEN)) {
            JSONArray array = object.optJSONArray(KEY_HSL_GREEN);
            if (array != null) {
                mHsl.setGreen((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }

        if (object.has(KEY_HSL_BLUE)) {
            JSONArray array = object.optJSONArray(KEY_HSL_BLUE);
            if (array != null) {
                mHsl.setBlue((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }

        if (object.has(KEY_HSL_PURPLE)) {
            JSONArray array = object.optJSONArray(KEY_HSL_PURPLE);
            if (array != null) {
                mHsl.setPurple((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }

        if (object.has(KEY_HSL_MAGENTA)) {
            JSONArray array = object.optJSONArray(KEY_HSL_MAGENTA);
            if (array != null) {
                mHsl.setMagenta((float) array.optDouble(0), (float) array.optDouble(1), (float) array.optDouble(2));
            }
        }
        return true;
    }

    /**
     * Writes the two int modes and two float values; needs mHighLightShadow non-null, which
     * toJsonToing checks first.
     */
    private JSONObject lsToJson(){
        JSONObject ls = new JSONObject();
        try {
            ls.put(KEY_LIGHT_MODE, mHighLightShadow.getLightMode() );
            ls.put(KEY_LIGHT_VALUE, mHighLightShadow.getLightValue() );
            ls.put(KEY_SHADOW_MODE, mHighLightShadow.getShadowMode() );
            ls.put(KEY_SHADOW_VALUE, mHighLightShadow.getShadowValue() );
        } catch ( JSONException e) {
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Replaces mHighLightShadow whenever the object exists. A missing mode reads as 0 (the optInt
     * default) and a missing value reads as NaN.
     */
    private boolean lsReadJson(JSONObject object){
        if( object == null ){
            return false ;
        }
        mHighLightShadow = new VisualFilterConfig.HighLightShadow();
        mHighLightShadow.setLightMode(object.optInt(KEY_LIGHT_MODE));
        mHighLightShadow.setLightValue( (float) object.optDouble(KEY_LIGHT_VALUE) );
        mHighLightShadow.setShadowMode( object.optInt(KEY_SHADOW_MODE) );
        mHighLightShadow.setShadowValue( (float) object.optDouble(KEY_SHADOW_VALUE) );

        return true;
    }
    /**
     * Each channel becomes an array of [x, y] pairs in the order its getter returns them; for
     * example, points (0,0) and (1,1) give [[0,0],[1,1]]. Needs mRgb non-null.
     */
    private JSONObject rgbToJson(){
        JSONObject rgbJsonObject = new JSONObject();
        try {
            JSONArray rgbYellow = new JSONArray();
            for(PointF pointF : mRgb.getBrightPoints()){
                JSONArray pointArr = new JSONArray();
                pointArr.put(pointF.x);
                pointArr.put(pointF.y);
                rgbYellow.put(pointArr);
            }
            rgbJsonObject.put(KEY_RGB_YELLOW, rgbYellow);

            JSONArray rgbRed = new JSONArray();
            for(PointF pointF : mRgb.getRedPoints()){
                JSONArray pointArr = new JSONArray();
                pointArr.put(pointF.x);
                pointArr.put(pointF.y);
                rgbRed.put(pointArr);
            }
            rgbJsonObject.put(KEY_RGB_RED, rgbRed);

            JSONArray rgbGreen = new JSONArray();
            for(PointF pointF : mRgb.getGreenPoints()){
                JSONArray pointArr = new JSONArray();
                pointArr.put(pointF.x);
                pointArr.put(pointF.y);
                rgbGreen.put(pointArr);
            }
            rgbJsonObject.put(KEY_RGB_GREEN, rgbGreen);

            JSONArray rgbBlue = new JSONArray();
            for(PointF pointF : mRgb.getBluePoints()){
                JSONArray pointArr = new JSONArray();
                pointArr.put(pointF.x);
                pointArr.put(pointF.y);
                rgbBlue.put(pointArr);
            }
            rgbJsonObject.put(KEY_RGB_BLUE, rgbBlue);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rgbJsonObject;
    }

    /**
     * Follows the same rule as hslReadJson: a new RGB replaces mRgb, and each channel key present
     * as an array is rebuilt point by point from [x, y] pairs. Missing coordinates read as NaN,
     * and a channel key that is absent keeps the new instance's default points.
     */
    private boolean rgbReadJson( JSONObject rgbJsonObject ){
        if( rgbJsonObject == null ){
            return false;
        }
        mRgb = new VisualFilterConfig.RGB();
        if( rgbJsonObject.has(KEY_RGB_YELLOW)){
            JSONArray rgbYellow = rgbJsonObject.optJSONArray(KEY_RGB_YELLOW);
            if( rgbYellow != null ) {
                List<PointF> rgbYellowList = new ArrayList<>();
                for( int i=0;i<rgbYellow.length();i++ ) {
                    JSONArray pointArr = rgbYellow.optJSONArray(i);
                    PointF pointF = new PointF();
                    pointF.set((float) pointArr.optDouble(0), (float) pointArr.optDouble(1));
                    rgbYellowList.add( pointF );
                }
                mRgb.setBrightPoints(rgbYellowList.toArray(new PointF[rgbYellowList.size()]));
            }
        }

        if( rgbJsonObject.has(KEY_RGB_RED)){
            JSONArray rgbRed = rgbJsonObject.optJSONArray(KEY_RGB_RED);
            if( rgbRed != null ){
                List<PointF> redList = new ArrayList<>();
                for( int i=0;i<rgbRed.length();i++ ) {
                    JSONArray pointArr = rgbRed.optJSONArray(i);
                    PointF pointF = new PointF();
                    pointF.set((float) pointArr.optDouble(0), (float) pointArr.optDouble(1));
                    redList.add( pointF );
                }
                mRgb.setRedPoints(redList.toArray(new PointF[redList.size()]));
            }
        }

        if( rgbJsonObject.has(KEY_RGB_GREEN)){
            JSONArray rgbGreen = rgbJsonObject.optJSONArray(KEY_RGB_GREEN);
            if( rgbGreen != null ) {
                List<PointF> rgbGreenList = new ArrayList<>();
                for( int i=0;i<rgbGreen.length();i++ ) {
                    JSONArray pointArr = rgbGreen.optJSONArray(i);
                    PointF pointF = new PointF();
                    pointF.set((float) pointArr.optDouble(0), (float) pointArr.optDouble(1));
                    rgbGreenList.add( pointF );
                }
                mRgb.setGreenPoints(rgbGreenList.toArray(new PointF[rgbGreenList.size()]));
            }
        }

        if( rgbJsonObject.has(KEY_RGB_BLUE)){
            List<PointF> rgbBlueList = new ArrayList<>();
            JSONArray rgbBlue = rgbJsonObject.optJSONArray(KEY_RGB_BLUE);
            if( rgbBlue != null ) {
                for( int i=0;i<rgbBlue.length();i++ ){
                    JSONArray pointArr = rgbBlue.optJSONArray(i);
                    PointF pointF = new PointF();
                    pointF.set((float) pointArr.optDouble(0), (float) pointArr.optDouble(1));
                    rgbBlueList.add( pointF );
                }
                mRgb.setBluePoints(rgbBlueList.toArray(new PointF[rgbBlueList.size()]));
            }
        }
        return true;
    }

    /**
     * Moves saturation and contrast from the 0..2 range to -1..1 and remaps vignette from 0..1
     * with 0.5 as neutral. Values outside those ranges, and NaN (every comparison with NaN is
     * false), are left as they are. Example: saturation 1.5 becomes 0.5 and contrast 0 becomes -1.
     */
    public void upgrade() {
        if (!bUpgraded) {
            bUpgraded = true;
            if (0 <= saturation && saturation <= 2)
                saturation -= 1;
            if (0 <= contrast && contrast <= 2)
                contrast -= 1;
            // Both 0 and 0.5 map to 0; the formula alone would send 0 to -0.75. Other values
            // become (v - 0.5) / 0.5 * 0.75, so 1 gives 0.75, 0.75 gives 0.375 and 0.1 gives -0.6.
            if( 0 <= vignette && vignette <= 1 ){
                if( vignette == 0.5f || vignette == 0f )
                    vignette = 0;
                else {
                    vignette = (vignette - 0.5f)/0.5f * 0.75f;
                }
            }
        }
    }

    /**
     * Copies only the twelve scalars; vignette and the three sub-configs keep their current
     * values.
     */
    public void readConfigValue(VisualFilterConfig config) {
        brightness = config.getBrightness();
        contrast = config.getContrast();
        saturation = config.getSaturation();
        sharpness = config.getSharpen();
        temperature = config.getTemperature();
        tint = config.getTint();
        highlight = config.getHighlights();
        shadows = config.getShadows();
        graininess = config.getGraininess();
        lightSensation = config.getLightSensation();
        fade = config.getFade();
        exposure = config.getExposure();
    }

    /**
     * Copies the same twelve scalars and also replaces all three sub-configs with whatever the
     * param returns, null included; vignette is not read back.
     */
    public void readConfigValue( IMediaParamImp param ){
        brightness = param.getBrightness();
        contrast = param.getContrast();
        saturation= param.getSaturation();
        sharpness = param.getSharpen();
        temperature = param.getTemperature();
        tint = param.getTint();
        highlight = param.getHighlights();
        shadows = param.getShadows();
        graininess = param.getGraininess();
        lightSensation = param.getLightSensation();
        fade = param.getFade();
        exposure = param.getExposure();

        mHsl = param.getHsl();
        mHighLightShadow = param.getHighLightShadow();
        mRgb = param.getRgb();
    }

    /**
     * Each setter stores the object as given; toJsonToing and toParam still check isValid() before
     * using it.
     */
    public void setRgb(VisualFilterConfig.RGB mRgb) {
        this.mRgb = mRgb;
    }

    public void setHsl(VisualFilterConfig.Hsl mHsl) {
        this.mHsl = mHsl;
    }

    public void setHighLightShadow(VisualFilterConfig.HighLightShadow mHighLightShadow) {
        this.mHighLightShadow = mHighLightShadow;
    }
}
