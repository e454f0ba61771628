/*
 * Builds one shared Gson set up for the editor's models and hands it out through a singleton that
 * is created on first use. Boxed and primitive int, long, float and double read an empty JSON
 * string as zero. VideoOb and ExtSceneParam travel as Base64 strings of their Parcel form, and
 * SparseArray<FrameInfo> goes through its own adapter. VisualFilterConfig is read and written as
 * the concrete subclass named by its type field. VisualFilterConfigAdapter builds a second Gson
 * with the same adapters except itself and delegates to it after choosing the class. The adapters
 * are inner classes, so each one is created from a Gson instance.
 */
package com.dalrivio.publik.gson;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.FrameInfo;
import com.pelvovik.model.ExtSceneParam;
import com.dalrivio.publik.model.VideoOb;
import com.dalrivio.publik.utils.ParcelableUtils;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class Gson {

    /**
     * Gson matches registered adapters by exact type, so only fields and calls declared as
     * SparseArray<FrameInfo> use this key. The anonymous TypeToken subclass keeps the generic
     * argument that erasure would otherwise drop.
     */
    public static final Type sparseFrameInfoType = new TypeToken<SparseArray<FrameInfo>>() {
    }.getType();

    public static Type getSparseFrameInfoType() {
        return sparseFrameInfoType;
    }

    /**
     * The configured instance that every getInstance caller shares; it is built once, in the
     * constructor.
     */
    public com.google.gson.Gson gson;

    public Gson() {
        IntegerDefault0Adapter integerDefault0Adapter = new IntegerDefault0Adapter();
        LongDefault0Adapter longDefault0Adapter = new LongDefault0Adapter();
        FloatDefault0Adapter floatDefault0Adapter = new FloatDefault0Adapter();
        DoubleDefault0Adapter doubleDefault0Adapter = new DoubleDefault0Adapter();
        VideoObAdapter videoObAdapter = new VideoObAdapter();
        ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();
        VisualFilterConfigAdapter visualFilterConfigAdapter = new VisualFilterConfigAdapter();

        // serializeSpecialFloatingPointValues lets NaN and the infinities in float and double
        // fields be written instead of throwing, and setLenient lets the reader accept loosely
        // formed JSON. Primitive and boxed classes are registered separately because Gson looks
        // them up as distinct types.
        gson = new GsonBuilder().serializeSpecialFloatingPointValues()
                .registerTypeAdapter(sparseFrameInfoType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                .registerTypeAdapter(VideoOb.class, videoObAdapter)
                .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                .registerTypeAdapter(Integer.class, integerDefault0Adapter)
                .registerTypeAdapter(int.class, integerDefault0Adapter)
                .registerTypeAdapter(Long.class, longDefault0Adapter)
                .registerTypeAdapter(long.class, longDefault0Adapter)
                .registerTypeAdapter(Float.class, floatDefault0Adapter)
                .registerTypeAdapter(float.class, floatDefault0Adapter)
                .registerTypeAdapter(Double.class, doubleDefault0Adapter)
                .registerTypeAdapter(double.class, doubleDefault0Adapter)
                .registerTypeAdapter(VisualFilterConfig.class, visualFilterConfigAdapter)
                .setLenient()
                .create();
    }

    /**
     * Holder idiom: the JVM creates instance when this class is first initialized, normally at the
     * first getInstance call, and class initialization runs that creation once even across
     * threads.
     */
    public static class SingletonHolder {
        public static final Gson instance = new Gson();

        public static Gson getInstance() {
            return instance;
        }
    }

    /**
     * Returns the same object as SingletonHolder.instance; the first call here triggers its
     * creation.
     */
    public static Gson getInstance() {
        return SingletonHolder.getInstance();
    }

    public com.google.gson.Gson getGson() {
        return gson;
    }

    public class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Any exception from getAsString is swallowed, so the numeric read below decides the
            // outcome. Example: "" gives 0 and "42" gives 42, while "abc" makes getAsInt throw
            // NumberFormatException, which is rethrown as JsonSyntaxException.
            try {
                if (json.getAsString().equals(""))
                    return 0;
            } catch (Exception ignored) {
            }

            try {
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the number as it is; an empty string that was read earlier is not restored,
            // so a round trip turns "" into 0.
            return new JsonPrimitive(src);
        }
    }

    /**
     * Mirrors the integer adapter for long: an empty string reads as 0L, and a non-numeric string
     * ends in JsonSyntaxException.
     */
    public class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals(""))
                    return (long) 0;
            } catch (Exception ignored) {
            }

            try {
                return json.getAsLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * Float version of the same rule; serialize passes values through unchanged, so NaN is written
     * as NaN because of the builder setting.
     */
    public class FloatDefault0Adapter implements JsonSerializer<Float>, JsonDeserializer<Float> {
        @Override
        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals(""))
                    return 0f;
            } catch (Exception ignored) {
            }

            try {
                return json.getAsFloat();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Float src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }


    /**
     * Double version of the same rule: an empty string gives 0.0, and a non-numeric string gives
     * JsonSyntaxException.
     */
    public class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals(""))
                    return 0.00;
            } catch (Exception ignored) {
            }

            try {
                return json.getAsDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * Stores a VideoOb as a single JSON string holding its Parcel bytes in Base64, the same format
     * used for ExtSceneParam.
     */
    public class VideoObAdapter implements JsonSerializer<VideoOb>, JsonDeserializer<VideoOb> {
        @Override
        public VideoOb deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // An object or array is rejected with JsonParseException before any decoding.
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The value error ");
            }
            String base64String = json.getAsString();
            if (typeOfT != null) {
                // This token's type is the VideoOb class itself, so the identity check passes when
                // Gson asks for VideoOb. Any other requested type, or an empty string, yields
                // null.
                Type mapType = new TypeToken<VideoOb>() {
                }.getType();
                if (typeOfT == mapType && !TextUtils.isEmpty(base64String)) {
                    // Rebuilds the object from the decoded Parcel through its CREATOR.
                    return (VideoOb) ParcelableUtils.fromBase64(base64String, VideoOb.CREATOR);
                }
            }

            return null;
        }

        @Override
        public JsonElement serialize(VideoOb src, Type typeOfSrc, JsonSerializationContext context) {
            // A null source yields null instead of a primitive.
            if (src == null) return null;
            String base64String = ParcelableUtils.marshallToBase64(src);
            return new JsonPrimitive(base64String);
        }
    }

    /**
     * ExtSceneParam is stored as a Base64 string of its Parcel bytes, not as a JSON object.
     */
    public class ExtSceneParamAdapter implements JsonSerializer<ExtSceneParam>, JsonDeserializer<ExtSceneParam> {
        @Override
        public ExtSceneParam deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Unlike VideoObAdapter, this makes no primitive check before reading the string; an
            // empty string gives null.
            String base64String = json.getAsString();
            if (TextUtils.isEmpty(base64String)) return null;
            return (ExtSceneParam) ParcelableUtils.fromBase64(base64String, ExtSceneParam.CREATOR);
        }

        @Override
        public JsonElement serialize(ExtSceneParam src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) return null;
            String base64String = ParcelableUtils.marshallToBase64(src);
            return new JsonPrimitive(base64String);
        }
    }

    /**
     * Picks the concrete VisualFilterConfig class from a class-name string, then hands parsing or
     * writing to a private Gson.
     */
    public class VisualFilterConfigAdapter implements JsonSerializer<VisualFilterConfig>, JsonDeserializer<VisualFilterConfig> {
        /**
         * Second Gson without this adapter registered; asking the outer Gson for
         * VisualFilterConfig itself would call back into this adapter without end.
         */
        public com.google.gson.Gson gson;
        /**
         * Maps Class.getName() strings to the classes this adapter accepts; it is filled once, in
         * the constructor.
         */
        public Map classMap;

        public VisualFilterConfigAdapter() {
            IntegerDefault0Adapter integerDefault0Adapter = new IntegerDefault0Adapter();
            LongDefault0Adapter longDefault0Adapter = new LongDefault0Adapter();
            FloatDefault0Adapter floatDefault0Adapter = new FloatDefault0Adapter();
            DoubleDefault0Adapter doubleDefault0Adapter = new DoubleDefault0Adapter();
            VideoObAdapter videoObAdapter = new VideoObAdapter();
            ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();
            gson = new GsonBuilder().serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(getSparseFrameInfoType(), new SparseArrayTypeAdapter<>(FrameInfo.class))
                    .registerTypeAdapter(VideoOb.class, videoObAdapter)
                    .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                    .registerTypeAdapter(Integer.class, integerDefault0Adapter)
                    .registerTypeAdapter(int.class, integerDefault0Adapter)
                    .registerTypeAdapter(Long.class, longDefault0Adapter)
                    .registerTypeAdapter(long.class, longDefault0Adapter)
                    .registerTypeAdapter(Float.class, floatDefault0Adapter)
                    .registerTypeAdapter(float.class, floatDefault0Adapter)
                    .registerTypeAdapter(Double.class, doubleDefault0Adapter)
                    .registerTypeAdapter(double.class, doubleDefault0Adapter)
                    .setLenient()
                    .create();

            // Keys are Class.getName() values, so nested classes use '$', as in
            // com.alvaza.models.VisualFilterConfig$ChromaKey. Only these four classes can be read
            // or written, so a new subclass must be added here.
            classMap = new TreeMap();
            classMap.put(VisualFilterConfig.class.getName(), VisualFilterConfig.class);
            classMap.put(VisualFilterConfig.ChromaKey.class.getName(), VisualFilterConfig.ChromaKey.class);
            classMap.put(VisualFilterConfig.SkinBeauty.class.getName(), VisualFilterConfig.SkinBeauty.class);
            classMap.put(VisualFilterConfig.FaceAdjustment.class.getName(), VisualFilterConfig.FaceAdjustment.class);
        }

        @Override
        public VisualFilterConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Requires a JSON object with a string "type" member. Example: a type of
            // com.alvaza.models.VisualFilterConfig$SkinBeauty finds SkinBeauty.class, and the
            // whole object, with its fields, is read as that subclass.
            String type = json.getAsJsonObject().get("type").getAsString();
            Class clazz = (Class) classMap.get(type);
            if (clazz == null) {
                // A name outside classMap fails the whole parse with a RuntimeException.
                throw new RuntimeException("Unknow class: " + type);
            }
            return (VisualFilterConfig) gson.fromJson(json, clazz);
        }

        @Override
        public JsonElement serialize(VisualFilterConfig src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) return null;

            // The class comes from the src.type string, not from src.getClass(), so the fields
            // that get written follow that string.
            Class clazz = (Class) classMap.get(src.type);
            if (clazz == null) {
                throw new RuntimeException("Unknow class: " + src.type);
            }
            // Passing the class to toJsonTree makes the inner Gson write that class's fields.
            return gson.toJsonTree(src, clazz);
        }
    }
}
