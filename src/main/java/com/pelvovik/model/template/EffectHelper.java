/*
 * Converts effect uniform parameters and key frames between org.json structures and the
 * UniformParam and EffectKeyFrame models. Reading starts at readKF, which builds one
 * EffectKeyFrame per entry and passes each nested "uniformParam" array to init. init turns each
 * entry into a UniformParam and spreads array values into one Frame per component. Writing goes
 * the other way: toKFJson and toJson both hand their lists to uniformArray, which folds a
 * parameter's frames back into a single JSON frame. The class keeps no state, and every method is
 * static and works only on its arguments.
 */
package com.pelvovik.model.template;

import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.ItemEffectRepeat;
import com.pelvovik.model.template.bean.TemplateColor;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特效时间轴需要的序列化的类
 */
public class EffectHelper {
    private static final String TAG = "EffectHelper";

    /**
     * Returns null for a null or empty array, otherwise a list with one UniformParam per entry
     * that produced one. An entry with a missing or empty "frameArray" is skipped, as is a color
     * entry in which no frame has exactly four values; any other entry still gets a UniformParam,
     * possibly with no frames.
     */
    public static ArrayList<UniformParam> init(JSONArray jsonArray) {
        if (null != jsonArray && jsonArray.length() > 0) {
            ArrayList<UniformParam> uniformParams = new ArrayList<>();
            String paramName, type;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Reset for each entry so that a skipped entry adds nothing at the end of the
                // loop.
                UniformParam uniformParam = null;
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                JSONArray frameArr = jsonObject.optJSONArray("frameArray");
                if (null != frameArr && frameArr.length() > 0) {
                    paramName = jsonObject.optString("paramName");
                    type = jsonObject.optString("type");
                    // Color parameters are matched by name, ignoring case, so "bgColor" with type
                    // floatArray takes this branch; each frame's four values are read as red,
                    // green, blue and alpha.
                    if (paramName.toLowerCase().contains("color") && "floatArray".equals(type)) {
                        for (int j = 0; j < frameArr.length(); j++) {
                            JSONObject jsonObj = frameArr.optJSONObject(j);
                            // optDouble yields NaN when "time" is missing, and the cast keeps it
                            // as NaN.
                            float time = (float) jsonObj.optDouble("time");
                            float[] fs = initUniformValueFloatArr(jsonObj.optJSONArray("value"));
                            if (null != fs && fs.length == 4) {
                                TemplateColor templateColor = new TemplateColor();
                                templateColor.red = fs[0];
                                templateColor.green = fs[1];
                                templateColor.blue = fs[2];
                                templateColor.alpha = fs[3];
                                // The packed color is used only to build the UniformParam at the
                                // first four-valued frame; later frames add to that same object.
                                int colorValue = templateColor.getData(null);
                                if (null == uniformParam) {
                                    uniformParam = new UniformParam(paramName, type, colorValue);
                                }
                                // Each component becomes its own Frame sharing the frame's time,
                                // so {time 0.5, value [1,0,0,1]} adds four frames at 0.5 with
                                // values 1, 0, 0 and 1; uniformArray later folds them back into
                                // one array.
                                for (float f : fs) {
                                    UniformParam.Frame frame = new UniformParam.Frame(time, f);
                                    uniformParam.addFrame(frame);
                                }
                            }
                        }
                    } else {
                        // Non-color parameters always get an object here, even when the type is
                        // neither float nor floatArray and no frame is added.
                        uniformParam = new UniformParam(paramName, type);
                        if ("float".equals(type)) {
                            for (int j = 0; j < frameArr.length(); j++) {
                                JSONObject jsonObj = frameArr.optJSONObject(j);
                                float time = (float) jsonObj.optDouble("time");
                                float value = (float) jsonObj.optDouble("value");
                                UniformParam.Frame frame = new UniformParam.Frame(time, value);
                                uniformParam.addFrame(frame);
                            }
                        } else if ("floatArray".equals(type)) {
                            for (int j = 0; j < frameArr.length(); j++) {
                                JSONObject jsonObj = frameArr.optJSONObject(j);
                                float time = (float) jsonObj.optDouble("time");
                                float[] vs = initUniformValueFloatArr(jsonObj.optJSONArray("value"));
                                // Only two-valued arrays are kept, and each value becomes a Frame
                                // at the same time, in order, as with colors.
                                if (null != vs && vs.length == 2) {
                                    for (float f : vs) {
                                        UniformParam.Frame frame = new UniformParam.Frame(time, f);
                                        uniformParam.addFrame(frame);
                                    }
                                }
                            }
                        }
                    }
                }
                if (null != uniformParam) {
                    uniformParams.add(uniformParam);
                }
            }
            return uniformParams;
        }
        return null;
    }

    /**
     * Reads every element as a double and narrows it to float. Returns null for a null array. If
     * an element cannot be read as a number, the JSONException is printed and the array is
     * returned as filled so far, with the remaining slots left at 0.
     */
    private static float[] initUniformValueFloatArr(JSONArray jsonArray) {
        float[] floats = null;
        if (null != jsonArray) {
            try {
                int length = jsonArray.length();
                floats = new float[length];
                for (int i = 0; i < length; i++) {
                    floats[i] = (float) jsonArray.getDouble(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return floats;
    }

    /**
     * Builds one EffectKeyFrame per entry from "atTime", "speed" and the nested "uniformParam"
     * array. Returns null for a null or empty array, and a key frame without "uniformParam" gets a
     * null parameter list from init.
     */
    public static List<EffectKeyFrame> readKF(JSONArray keyFrames) {
        if (null != keyFrames && keyFrames.length() > 0) {
            List<EffectKeyFrame> effectKeyFrames = new ArrayList<>();
            JSONObject jsonObject;
            EffectKeyFrame frame;
            for (int i = 0, size = keyFrames.length(); i < size; i++) {
                jsonObject = keyFrames.optJSONObject(i);
                frame = new EffectKeyFrame((float) jsonObject.optDouble("atTime"));
                frame.setSpeed((float) jsonObject.optDouble("speed"));
                frame.setUniformParamList(init(jsonObject.optJSONArray("uniformParam")));
                effectKeyFrames.add(frame);
            }
            return effectKeyFrames;
        }
        return null;
    }

    /**
     * Writes "uniformParam" into jsonObject, leaving out every parameter whose name
     * EffectManager.containsParam reports as present in effects. Filtering runs on a copy, so the
     * caller's list is unchanged, and nothing is written when the copy ends up empty.
     */
    public static void toJson(ArrayList<UniformParam> uniformParams, ArrayList<ItemEffectRepeat> effects, JSONObject jsonObject) throws JSONException {
        ArrayList<UniformParam> list = new ArrayList<>();
        if (null != uniformParams && uniformParams.size() > 0) {
            list.addAll(uniformParams);
            for (int i = 0; i < list.size(); i++) {
                UniformParam uniformParam = list.get(i);
                if (EffectManager.containsParam(effects, uniformParam.getParamName())) {
                    list.remove(uniformParam);
                    // Removing shifts later elements down by one, so the index steps back to visit
                    // the element that moved into this slot.
                    i--;
                }
            }
        }
        if (list.size() > 0) {
            jsonObject.put("uniformParam", uniformArray(list));
        }
    }

    /**
     * Writes the key frames as an "animates" array under jsonParent; for a null or empty list the
     * key is left absent.
     */
    public static void toKFJson(List<EffectKeyFrame> effectKeyFrames, JSONObject jsonParent) throws JSONException {
        if (null != effectKeyFrames && effectKeyFrames.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0, size = effectKeyFrames.size(); i < size; i++) {
                EffectKeyFrame effectKeyFrame = effectKeyFrames.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("atTime", effectKeyFrame.getAtTime());
                // Speed is written only when positive, so a zero, negative or NaN speed is left
                // out of the output.
                if (effectKeyFrame.getSpeed() > 0) {
                    jsonObject.put("speed", effectKeyFrame.getSpeed());
                }
                if (null != effectKeyFrame.getUniformParamList() && effectKeyFrame.getUniformParamList().size() > 0) {
                    jsonObject.put("uniformParam", uniformArray(effectKeyFrame.getUniformParamList()));
                }
                jsonArray.put(jsonObject);
            }
            jsonParent.put("animates", jsonArray);
        }
    }

    /**
     * Each parameter with at least one frame becomes {paramName, type, frameArray}, and its
     * frameArray always holds a single entry; parameters with no frames are dropped.
     */
    private static JSONArray uniformArray(ArrayList<UniformParam> uniformParams) throws JSONException {
        JSONArray array = new JSONArray();
        for (UniformParam uniformParam : uniformParams) {
            ArrayList<UniformParam.Frame> frames = uniformParam.getFrameArray();
            if (null != frames && frames.size() > 0) {
                JSONObject obj = new JSONObject();
                JSONArray arr = new JSONArray();
                // Several frames are folded into one entry timed by the first frame, with all
                // frame values as an array, the reverse of how init spreads arrays; four color
                // frames at time 0 become {"time":0,"value":[r,g,b,a]}.
                if (frames.size() > 1) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", frames.get(0).time);
                    JSONArray values = new JSONArray();
                    for (UniformParam.Frame frame : frames) {
                        values.put(frame.value);
                    }
                    jsonObject.put("value", values);
                    arr.put(jsonObject);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", frames.get(0).time);
                    jsonObject.put("value", frames.get(0).value);
                    arr.put(jsonObject);
                }
                obj.put("paramName", uniformParam.getParamName());
                obj.put("type", uniformParam.getType());
                obj.put("frameArray", arr);
                array.put(obj);
            }
        }
        return array;
    }
}
