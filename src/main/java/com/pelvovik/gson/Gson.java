/*
 * Builds one shared Gson set up for the app's project models, along with the custom serializers
 * and deserializers it needs. getInstance hands out a single instance whose Gson reads "" as zero
 * for all four number types, stores VideoOb and ExtSceneParam as parcel strings, and uses an
 * adapter for SparseArray<FrameInfo>. It also picks VisualFilterConfig subclasses by a "type"
 * name, rewrites an older key in AnimationGroup data, and double-encodes PipSortList items
 * together with their class names. The adapters that delegate do so to their own inner Gson, which
 * leaves out the adapter's own type, so delegation never calls back into the same adapter.
 * restoreTransition and fixRestoreEffectList run after parsing to turn tags that Gson left as
 * LinkedTreeMap back into typed tag objects.
 */
package com.pelvovik.gson;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.ParcelableUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.FrameInfo;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@SuppressWarnings("ALL")
public class Gson {
    private static final String TAG = "Gson";
    /**
     * Built once per Gson object in the constructor; every serialize and parse call through
     * getGson uses it.
     */
    private com.google.gson.Gson gson;

    /**
     * Gson matches registerTypeAdapter entries by exact type, so only values declared as
     * SparseArray<FrameInfo> use the SparseArrayTypeAdapter; other SparseArray element types fall
     * back to default handling.
     */
    private static final Type sparseArrayType = new TypeToken<SparseArray<FrameInfo>>() {
    }.getType();

    /**
     * The holder class is initialized on first access, so the shared instance is built lazily and
     * only once, with the JVM's class-initialization locking guarding it across threads.
     */
    public static Gson getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final Gson instance = new Gson();

        public static Gson getInstance() {
            return instance;
        }
    }

    /**
     * Each construction builds several Gson objects: the one here, plus inner ones owned by the
     * PipListAdapter, the VisualFilterConfigAdapter and the AnimationGroupAdapter. Sharing the
     * singleton avoids repeating that work.
     */
    public Gson() {

        PipListAdapter pipListAdapter = new PipListAdapter();

        // PipSortList is registered only here, outside init(), so the PipListAdapter's own Gson,
        // which also comes from init(), has no adapter for PipSortList and cannot re-enter itself.
        gson = init().registerTypeAdapter(PipSortList.class, pipListAdapter)
                .setLenient().create();
    }

    /**
     * Returns a fresh builder on every call, so each caller can add its own registrations before
     * create() without affecting the others.
     */
    private static GsonBuilder init() {

        IntegerDefault0Adapter intD0Adapter = new IntegerDefault0Adapter();
        LongDefault0Adapter longD0Adapter = new LongDefault0Adapter();
        FloatDefault0Adapter floatD0Adapter = new FloatDefault0Adapter();
        DoubleDefault0Adapter doubleD0Adapter = new DoubleDefault0Adapter();
        VideoObAdapter videoObAdapter = new VideoObAdapter();
        ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();
        VisualFilterConfigAdapter visualFilterConfigAdapter = new VisualFilterConfigAdapter();
        AnimationGroupAdapter animationGroupAdapter = new AnimationGroupAdapter();

        // serializeSpecialFloatingPointValues lets NaN and Infinity be written instead of making
        // Gson throw. Boxed and primitive number classes are registered separately because Gson
        // looks adapters up by exact type, so an int field would not use an adapter registered
        // only for Integer.
        return new GsonBuilder().serializeSpecialFloatingPointValues()
                .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                .registerTypeAdapter(VideoOb.class, videoObAdapter)
                .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                .registerTypeAdapter(Integer.class, intD0Adapter)
                .registerTypeAdapter(int.class, intD0Adapter)
                .registerTypeAdapter(Long.class, longD0Adapter)
                .registerTypeAdapter(long.class, longD0Adapter)
                .registerTypeAdapter(Float.class, floatD0Adapter)
                .registerTypeAdapter(float.class, floatD0Adapter)
                .registerTypeAdapter(Double.class, doubleD0Adapter)
                .registerTypeAdapter(double.class, doubleD0Adapter)
                .registerTypeAdapter(VisualFilterConfig.class, visualFilterConfigAdapter)
                .registerTypeAdapter(AnimationGroup.class, animationGroupAdapter);
    }

    public com.google.gson.Gson getGson() {
        return gson;
    }

    /**
     * Serializes a pip list as a JSON string of {class name, data} entries.
     */
    public static class PipListAdapter implements JsonSerializer<PipSortList>, JsonDeserializer<PipSortList> {
        /**
         * Key naming the runtime class of each stored item; the read side uses it as the lookup
         * key in classMap.
         */
        public final String classKey = "_cls";
        /**
         * Key holding the item's own JSON, stored as a string rather than as a nested object.
         */
        public final String dataKey = "_data";
        /**
         * Maps class names to classes for reading. An item whose stored name is not a key here is
         * silently dropped, so a new IPip type must be added here to survive a save and load.
         */
        public Map classMap;
        /**
         * Inner Gson from init(). It has no PipSortList adapter, so it reads and writes each
         * item's fields by reflection, with the shared number and parcel adapters still applied.
         */
        public com.google.gson.Gson gson;

        public PipListAdapter() {

            gson = init().setLenient()
                    .create();

            classMap = new TreeMap();
            classMap.put(CollageInfo.class.getName(), CollageInfo.class);
            classMap.put(WordInfoExt.class.getName(), WordInfoExt.class);
            classMap.put(WordTemplateInfo.class.getName(), WordTemplateInfo.class);
            classMap.put(StickerInfo.class.getName(), StickerInfo.class);
            classMap.put(GraffitiInfo.class.getName(), GraffitiInfo.class);
            classMap.put(DoodleInfo.class.getName(), DoodleInfo.class);
            classMap.put(MOInfo.class.getName(), MOInfo.class);
            classMap.put(ExtEffectInfo.class.getName(), ExtEffectInfo.class);
            classMap.put(FilterInfo.class.getName(), FilterInfo.class);
            classMap.put(ParticleInfo.class.getName(), ParticleInfo.class);
            classMap.put(MagnifierEffectInfo.class.getName(), MagnifierEffectInfo.class);
            classMap.put(WordCaptionInfoExt.class.getName(), WordCaptionInfoExt.class);
            classMap.put(WordPagCaptionInfoExt.class.getName(), WordPagCaptionInfoExt.class);
        }

        @Override
        public PipSortList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The list is stored double-encoded, as one JSON string holding an array such as
            // [{"_cls":"com.pelvovik.model.StickerInfo","_data":"{...}"}]. Each "_data" is
            // itself a JSON string, so anything other than a string primitive is rejected.
            if (!(json instanceof JsonPrimitive)) {
                // The serializer below only ever produces a string primitive, so an object or
                // array here means the stored data has a different format.
                throw new JsonParseException("The value error ");
            }
            JsonPrimitive jobj = (JsonPrimitive) json;
            String objJson = jobj.getAsString();
            PipSortList list = new PipSortList();
            // For a non-generic class the TypeToken's type is the Class object itself, so == holds
            // when Gson passes PipSortList.class. An empty string yields an empty list, not null.
            if (typeOfT != null && typeOfT == new TypeToken<PipSortList>() {
            }.getType() && !TextUtils.isEmpty(objJson)) {

                try {
                    // The outer array is read with org.json, so the "_data" strings come back as
                    // plain text for a second parse.
                    JSONArray array = new JSONArray(objJson);

                    if (array.length() > 0) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {

                            JSONObject jObj = array.getJSONObject(i);

                            // getString throws JSONException when either key is missing. That ends
                            // the whole loop, and items read before it stay in the list.
                            String cls = jObj.getString(classKey);
                            String data = jObj.getString(dataKey);

                            // Unknown class names give null here, and the item is skipped without
                            // any error.
                            Class clz = (Class) classMap.get(cls);
                            if (clz != null) {
                                // The cast requires every class in classMap to implement IPip. The
                                // item's text is parsed a second time, now as its concrete class.
                                IPip obj = (IPip) gson.fromJson(data, clz);
                                list.add(obj);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Parse errors are printed, not rethrown, so the caller gets a partial or
                    // empty list instead of an exception.
                    e.printStackTrace();
                }

            }
            return list;
        }

        @Override
        public JsonElement serialize(PipSortList src, Type typeOfSrc, JsonSerializationContext context) {

            // A null or empty list returns null, which Gson records as JSON null, so nothing is
            // stored for it.
            if (src != null && src.size() > 0) {
                JSONArray array = new JSONArray();
                int length = src.size();

                for (int i = 0; i < length; i++) {
                    IPip obj = src.get(i);
                    // toJson(Object) serializes by the runtime class, so fields declared only in
                    // the concrete pip type are included.
                    String data = gson.toJson((obj));
                    JSONObject jObj = new JSONObject();
                    try {

                        // The name written is the runtime class. If that class is missing from
                        // classMap, this item is written but dropped on the next read.
                        jObj.put(classKey, obj.getClass().getName());
                        jObj.put(dataKey, data);
                        array.put(jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The whole array becomes one string value, e.g. two stickers give
                // "[{\"_cls\":\"...StickerInfo\",\"_data\":\"{...}\"},{...}]". This is why
                // deserialize accepts only primitives.
                return new JsonPrimitive(array.toString());
            }
            return null;
        }
    }

    /**
     * Reads an empty string as 0.
     */
    public static class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        /**
         * Gson's registered adapters are null-safe by default, so JSON null becomes null before
         * this runs. For objects, getAsString throws, and the error is ignored so the numeric read
         * below decides the result.
         */
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // The empty string is the only special case: "" gives 0, while "42" or 42 gives 42
                // through getAsInt.
                if (json.getAsString().equals("")) {
                    return 0;
                }
            } catch (Exception ignore) {
            }

            try {
                // A text value that does not parse, such as "abc", raises NumberFormatException,
                // which is rethrown as JsonSyntaxException. Other failures, such as an object
                // given where a number belongs, propagate unchanged.
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            // Boxed values are written as plain JSON numbers, so the empty-string tolerance
            // applies only when reading.
            return new JsonPrimitive(src);
        }
    }

    /**
     * Reads an empty string as 0.
     */
    public static class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
        /**
         * Works like the integer adapter: "" gives 0L, other text is read with getAsLong, and
         * parse errors become JsonSyntaxException.
         */
        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals("")) {
                    return 0L;
                }
            } catch (Exception ignore) {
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
     * Reads an empty string as 0.
     */
    public static class FloatDefault0Adapter implements JsonSerializer<Float>, JsonDeserializer<Float> {
        /**
         * Works like the integer adapter, reading with getAsFloat. NaN and Infinity written by the
         * outer builder come back through the same call.
         */
        @Override
        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals("")) {
                    return 0.0F;
                }
            } catch (Exception ignore) {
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
     * Reads an empty string as 0.
     */
    public static class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {
        /**
         * Works like the integer adapter: "" gives 0.0D, other values are read with getAsDouble.
         */
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals("")) {
                    return 0.0D;
                }
            } catch (Exception ignore) {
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
     * Stores a VideoOb as its parcel string.
     */
    public static class VideoObAdapter implements JsonSerializer<VideoOb>, JsonDeserializer<VideoOb> {
        @Override
        public VideoOb deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // serialize writes a single string primitive, so any other JSON shape is rejected
            // here.
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The value error ");
            }
            JsonPrimitive jobj = (JsonPrimitive) json;
            String objJson = jobj.getAsString();
            VideoOb obj = null;
            // Returns null unless the declared type is exactly VideoOb and the string is
            // non-empty. A field declared as a subclass therefore reads back as null.
            if (typeOfT != null && typeOfT == new TypeToken<VideoOb>() {
            }.getType() && !TextUtils.isEmpty(objJson)) {
                // Rebuilds the object through VideoOb.CREATOR, so the stored string depends on how
                // VideoOb writes and reads its parcel.
                obj = (VideoOb) ParcelableUtils.unmarshall(objJson, VideoOb.CREATOR);

            }
            return obj;
        }

        @Override
        public JsonElement serialize(VideoOb src, Type typeOfSrc, JsonSerializationContext context) {

            if (src == null) {
                return null;
            }
            // The parcel-derived string is stored as a JSON string primitive, which is the shape
            // deserialize requires.
            String json = ParcelableUtils.marshall(src);
            return new JsonPrimitive(json);
        }
    }

    /**
     * Stores an ExtSceneParam as its parcel string.
     */
    public static class ExtSceneParamAdapter implements JsonSerializer<ExtSceneParam>, JsonDeserializer<ExtSceneParam> {
        @Override
        public ExtSceneParam deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Unlike VideoObAdapter, there is no declared-type check here; the only checks are
            // that the value is a primitive and the string is non-empty.
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The value error ");
            }
            String objJson = json.getAsString();
            // An empty string reads back as null rather than as a default ExtSceneParam.
            if (TextUtils.isEmpty(objJson)) {
                return null;
            }
            return (ExtSceneParam) ParcelableUtils.unmarshall(objJson, ExtSceneParam.CREATOR);
        }

        @Override
        public JsonElement serialize(ExtSceneParam src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            String json = ParcelableUtils.marshall(src);
            return new JsonPrimitive(json);
        }
    }

    /**
     * Reads and writes VisualFilterConfig values as the concrete class named by the object's
     * "type" member.
     */
    public static class VisualFilterConfigAdapter implements JsonSerializer<VisualFilterConfig>,
            JsonDeserializer<VisualFilterConfig> {
        /**
         * Keys are Class.getName() values, so nested classes appear with a dollar sign; e.g.
         * "type" equal to the name of VisualFilterConfig$Pixelate selects Pixelate.
         */
        public Map classMap;
        /**
         * Inner Gson without a VisualFilterConfig adapter, so delegating to it uses reflection
         * instead of calling back into this adapter.
         */
        public com.google.gson.Gson gson;

        public VisualFilterConfigAdapter() {

            IntegerDefault0Adapter intD0Adapter = new IntegerDefault0Adapter();
            LongDefault0Adapter longD0Adapter = new LongDefault0Adapter();
            FloatDefault0Adapter floatD0Adapter = new FloatDefault0Adapter();
            DoubleDefault0Adapter doubleD0Adapter = new DoubleDefault0Adapter();
            VideoObAdapter videoObAdapter = new VideoObAdapter();
            ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();
            gson = new GsonBuilder().serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                    .registerTypeAdapter(VideoOb.class, videoObAdapter)
                    .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                    .registerTypeAdapter(Integer.class, intD0Adapter)
                    .registerTypeAdapter(int.class, intD0Adapter)
                    .registerTypeAdapter(Long.class, longD0Adapter)
                    .registerTypeAdapter(long.class, longD0Adapter)
                    .registerTypeAdapter(Float.class, floatD0Adapter)
                    .registerTypeAdapter(float.class, floatD0Adapter)
                    .registerTypeAdapter(Double.class, doubleD0Adapter)
                    .registerTypeAdapter(double.class, doubleD0Adapter)
                    .setLenient().create();

            classMap = new TreeMap();
            classMap.put(VisualFilterConfig.class.getName(), VisualFilterConfig.class);
            classMap.put(VisualFilterConfig.ChromaKey.class.getName(), VisualFilterConfig.ChromaKey.class);
            classMap.put(VisualFilterConfig.SkinBeauty.class.getName(), VisualFilterConfig.SkinBeauty.class);
            classMap.put(VisualFilterConfig.FaceAdjustment.class.getName(), VisualFilterConfig.FaceAdjustment.class);
            classMap.put(VisualFilterConfig.Pixelate.class.getName(), VisualFilterConfig.Pixelate.class);
            classMap.put(VisualFilterConfig.AutoKeying.class.getName(), VisualFilterConfig.AutoKeying.class);
            classMap.put(VisualFilterConfig.BlurConfig.class.getName(), VisualFilterConfig.BlurConfig.class);
            classMap.put(VisualFilterConfig.AntiShake.class.getName(), VisualFilterConfig.AntiShake.class);
            classMap.put(VisualFilterConfig.Panorama.class.getName(), VisualFilterConfig.Panorama.class);
            classMap.put(VisualFilterConfig.Hsl.class.getName(), VisualFilterConfig.Hsl.class);
            classMap.put(VisualFilterConfig.HighLightShadow.class.getName(), VisualFilterConfig.HighLightShadow.class);
            classMap.put(VisualFilterConfig.RGB.class.getName(), VisualFilterConfig.RGB.class);
        }

        @Override
        public VisualFilterConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Requires a JSON object with a "type" member. A non-object fails in getAsJsonObject,
            // and a missing "type" fails before the map lookup.
            JsonObject jsonObject = json.getAsJsonObject();
            String classKey = jsonObject.get("type").getAsString();
            Class clz = (Class) classMap.get(classKey);
            if (clz == null) {
                throw new RuntimeException("Unknow class: " + classKey);
            }
            // Parsed as the concrete class, so fields that exist only in that subclass are filled.
            return (VisualFilterConfig) gson.fromJson(json, clz);
        }

        @Override
        public JsonElement serialize(VisualFilterConfig src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            // The "type" field decides the output class, so it must hold one of the names in
            // classMap for the value to be written.
            Class clz = (Class) classMap.get(src.type);
            if (clz == null) {
                throw new RuntimeException("Unknow class: " + src.type);
            }
            // toJsonTree with the chosen class writes that class's fields, including "type", so
            // deserialize can pick the same class again.
            return gson.toJsonTree(src, clz);
        }
    }

    /**
     * Only reading is customized; Gson writes AnimationGroup by reflection because no serializer
     * is registered for it.
     */
    public static class AnimationGroupAdapter implements JsonDeserializer<AnimationGroup> {

        /**
         * Inner Gson without an AnimationGroup adapter, so parsing here does not re-enter this
         * adapter. It also has no VideoOb or ExtSceneParam adapters.
         */
        public com.google.gson.Gson gson;

        public AnimationGroupAdapter() {

            IntegerDefault0Adapter intD0Adapter = new IntegerDefault0Adapter();
            LongDefault0Adapter longD0Adapter = new LongDefault0Adapter();
            FloatDefault0Adapter floatD0Adapter = new FloatDefault0Adapter();
            DoubleDefault0Adapter doubleD0Adapter = new DoubleDefault0Adapter();
            gson = new GsonBuilder().serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                    .registerTypeAdapter(Integer.class, intD0Adapter)
                    .registerTypeAdapter(int.class, intD0Adapter)
                    .registerTypeAdapter(Long.class, longD0Adapter)
                    .registerTypeAdapter(long.class, longD0Adapter)
                    .registerTypeAdapter(Float.class, floatD0Adapter)
                    .registerTypeAdapter(float.class, floatD0Adapter)
                    .registerTypeAdapter(Double.class, doubleD0Adapter)
                    .registerTypeAdapter(double.class, doubleD0Adapter)
                    .setLenient().create();
        }

        @Override
        public AnimationGroup deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Stays null for non-object input and when a JSONException or IllegalStateException is
            // caught, so callers must handle a null group.
            AnimationGroup animationGroup = null;
            try {
                if (json.isJsonObject()) {
                    // The tree is turned back into text so org.json can inspect it and the key can
                    // be rewritten as a plain string replacement.
                    String data = json.toString();
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        JSONArray array = obj.optJSONArray("I");
                        // Older data uses the "yet" key where "there" is now expected
                        if (array != null && array.length() > 0) {
                            // Only the first element of the "I" array decides whether the data is
                            // in the older form. The replacement then applies to every "yet" in
                            // the whole text.
                            if (!array.optJSONObject(0).has("there")) {
                                data = data.replace("yet", "there");
                            }
                        }

                        // The possibly rewritten text is parsed by the inner Gson, with the shared
                        // number and SparseArray adapters applied.
                        animationGroup = gson.fromJson(data, AnimationGroup.class);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            return animationGroup;

        }
    }

    /**
     * Rebuilds the transition tag from the map Gson restored it as.
     */
    public static void restoreTransition(Transition transition) {
        // A null transition is ignored.
        if (transition != null) {
            Object obj = transition.getTag();
            // A tag declared as Object comes back from Gson as a LinkedTreeMap, with numbers read
            // as Double.
            if (obj instanceof LinkedTreeMap) {
                LinkedTreeMap<String, Object> tagMap = (LinkedTreeMap<String, Object>) obj;
                TransitionTagInfo tag = new TransitionTagInfo();
                // String concatenation turns a missing key into the text "null" rather than a null
                // field.
                tag.setSortId(tagMap.get("mSortId") + "");
                tag.setResourceId(tagMap.get("mResourceId") + "");
                tag.setPath(tagMap.get("mPath") + "");
                tag.setUrl(tagMap.get("mUrl") + "");
                // Numbers arrive as Double text such as "3.0", so they are parsed as double and
                // then cast; e.g. 3.0 gives 3. A missing mType or mThemeId yields "null", and
                // parseDouble throws on it.
                tag.setType((int) Double.parseDouble(tagMap.get("mType") + ""));
                tag.setThemeId((int) Double.parseDouble(tagMap.get("mThemeId") + ""));

                transition.setTag(tag);
            } else if (obj instanceof String) {
                String path = (String) obj;
                transition.setTag(path);
            } else {
                // Any other tag type is cleared, so only TransitionTagInfo, String or null remain.
                transition.setTag(null);
            }
        }
    }

    /**
     * Rebuilds the effect tag from the map Gson restored it as.
     *
     * @return false if the effect has no tag
     */
    public static boolean fixRestoreEffectList(EffectInfo info) {
        // info must be non-null; its tag is read without a check.
        Object tag = info.getTag();
        if (tag instanceof LinkedTreeMap) {
            LinkedTreeMap<String, Object> tagMap = (LinkedTreeMap<String, Object>) tag;
            int nId;
            try {
                String nIdText = tagMap.get("nId") + "";
                // A missing nId becomes "null", which fails to parse. The catch then assigns a
                // value from Utils.getNanoSuffix instead.
                nId = (int) Double.parseDouble(nIdText);
            } catch (Exception e) {
                e.printStackTrace();
                nId = Utils.getNanoSuffix();
            }
            EffectsTag effectsTag = new EffectsTag(tagMap.get("url") + "", tagMap.get("mName") + "",
                    tagMap.get("mEffectType") + "",
                    nId);
            effectsTag.setCategory(tagMap.get("mCategory") + "");
            effectsTag.setResourceId(tagMap.get("mResourceId") + "");
            effectsTag.setLocalPath(tagMap.get("mLocalPath") + "");
            Object value;
            // mPipId, mDuration and mThemeId are optional: each is set only when its key exists,
            // otherwise the EffectsTag keeps its own default.
            if ((value = tagMap.get("mPipId")) != null) {
                int pipId=(int) Double.parseDouble(value+"");
                effectsTag.setPipId(pipId);
            }

            if ((value = tagMap.get("mDuration")) != null) {
                effectsTag.setDuration((int) Double.parseDouble(value+""));
            }
            // mLevel and nIndex are required; if either is missing, parseDouble throws and the
            // error is not caught.
            effectsTag.setLevel((int) Double.parseDouble(tagMap.get("mLevel") + ""));
            effectsTag.setIndex((int) Double.parseDouble(tagMap.get("nIndex") + ""));

            if ((value = tagMap.get("mThemeId")) != null) {
                effectsTag.setThemeId((int) Double.parseDouble(value+""));
            }
            info.setTag(effectsTag);
        } else {
            // Tags of other non-null types are left unchanged and still return true; only a null
            // tag returns false.
            if (tag == null) {
                return false;
            }
        }
        return true;
    }
}
