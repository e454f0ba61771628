/*
 * Turns a bodymovin JSON template into a Composition. parse reads the top-level size, rate and
 * span first, then the assets. Assets with their own layers become pre-compositions and the others
 * become image resources; the top-level layers are read last. Each layer gets visibility keyframes
 * from its in and out frames and the composition span, plus keyframes for position, scale,
 * rotation, opacity and its first mask path. Missing fields mostly fall back to defaults, but a
 * non-object entry in a layers or assets array throws JSONException.
 */
package composition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import imagelayer.LayerData;
import keyframe.Keyframe;
import param.ParamSource;
import param.PointArrayParamSource;

/**
 * Reads an AE template (bodymovin JSON): size, frame rate and span, image assets,
 * pre-compositions and layers with their time spans and animated transforms.
 */
public final class CompositionLoader {
    /**
     * No instances are made; every entry point is static.
     */
    private CompositionLoader() {
    }

    /**
     * The composition, or the failure that stopped reading it.
     */
    public static final class Result {
        /**
         * parse sets exactly one of the composition and the exception.
         */
        private final Composition result;
        private final Exception exception;

        Result(Composition result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        public Composition getResult() {
            return result;
        }

        public Exception getException() {
            return exception;
        }
    }

    /**
     * Reads the whole stream into a string before parsing, and returns IO and JSON errors inside
     * the Result instead of throwing them. Closing the stream is left to the caller.
     */
    public static Result parse(InputStream inputStream, String cacheKey) {
        try {
            return new Result(parse(readAll(inputStream)), null);
        } catch (IOException | JSONException e) {
            return new Result(null, e);
        }
    }

    public static Composition parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Missing w and h give 0; a missing fr gives 30, and Composition also turns a rate at or
        // below zero into 30. Missing ip and op give 0.
        Composition composition = new Composition(root.optInt("w"), root.optInt("h"),
                (float) root.optDouble("fr", 30), (float) root.optDouble("ip", 0), (float) root.optDouble("op", 0));
        JSONArray assets = root.optJSONArray("assets");
        // The loop condition also covers a template with no assets array.
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            String id = asset.optString("id");
            JSONArray precompLayers = asset.optJSONArray("layers");
            // An asset with a layers array is a pre-composition keyed by its id; any other asset
            // becomes an image resource with its size and its p and u strings.
            if (precompLayers != null) {
                // Pre-composition layers are parsed against the same composition, so their default
                // in and out frames come from the top-level span.
                composition.getPrecomps().put(id, parseLayers(precompLayers, composition));
            } else {
                composition.getResources().put(id, new ResourceRequest(id, asset.optInt("w"), asset.optInt("h"),
                        asset.optString("p"), asset.optString("u")));
            }
        }
        JSONArray layers = root.optJSONArray("layers");
        if (layers != null) {
            composition.getLayers().addAll(parseLayers(layers, composition));
        }
        return composition;
    }

    private static List<LayerData> parseLayers(JSONArray array, Composition composition) throws JSONException {
        List<LayerData> layers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an entry is not an object, which fails the whole parse.
            layers.add(parseLayer(array.getJSONObject(i), composition));
        }
        return layers;
    }

    private static LayerData parseLayer(JSONObject layer, Composition composition) throws JSONException {
        // Missing ip and op default to the composition's span, so such a layer is visible
        // throughout.
        float in = (float) layer.optDouble("ip", composition.getStartFrame());
        float out = (float) layer.optDouble("op", composition.getEndFrame());
        List<Keyframe> visibility = new ArrayList<>();
        // With a span of 0..100 and a layer at 20..80, this gives hidden 0..20, shown 20..80 and
        // hidden 80..100. A layer that starts at the span's start gets no leading hidden key.
        if (in > composition.getStartFrame()) {
            visibility.add(new Keyframe(composition.getStartFrame(), in, 0f));
        }
        visibility.add(new Keyframe(in, out, 1f));
        // The trailing hidden key is always added; when out is at or past the end, it spans no
        // frames.
        visibility.add(new Keyframe(out, Math.max(out, composition.getEndFrame()), 0f));
        JSONObject transform = layer.optJSONObject("ks");
        ParamSource shape = null;
        JSONArray masks = layer.optJSONArray("masksProperties");
        // Only the first mask's path becomes the shape; with no masks, the shape stays null.
        if (masks != null && masks.length() > 0) {
            shape = new PointArrayParamSource(keyframes(masks.getJSONObject(0).optJSONObject("pt")));
        }
        LayerData.Properties properties = new LayerData.Properties(
                new ParamSource(keyframes(position(transform))),
                new ParamSource(keyframes(transform == null ? null : transform.optJSONObject("s"))),
                new ParamSource(keyframes(transform == null ? null : transform.optJSONObject("r"))),
                new ParamSource(keyframes(transform == null ? null : transform.optJSONObject("o"))),
                shape);
        // refId is null unless the key is present; a missing st gives 0, and a missing ty gives
        // -1, which maps to UNKNOWN.
        return new LayerData(composition, layer.optString("nm"), layer.has("refId") ? layer.optString("refId") : null,
                layerType(layer.optInt("ty", -1)), in, out, (float) layer.optDouble("st", 0), visibility, properties);
    }

    /**
     * A position split into x and y is animated by its x.
     */
    private static JSONObject position(JSONObject transform) {
        if (transform == null) {
            return null;
        }
        JSONObject p = transform.optJSONObject("p");
        // When the position is split into separate x and y, only x is returned and y is not read.
        if (p != null && p.optBoolean("s") && p.optJSONObject("x") != null) {
            return p.optJSONObject("x");
        }
        return p;
    }

    /**
     * Key frame i spans from its time to the next one's; the last spans no frames.
     */
    private static List<Keyframe> keyframes(JSONObject property) throws JSONException {
        List<Keyframe> list = new ArrayList<>();
        // Only a property whose a is 1 yields keyframes; an absent or static property gives an
        // empty list.
        if (property == null || property.optInt("a") != 1) {
            return list;
        }
        JSONArray k = property.optJSONArray("k");
        for (int i = 0; k != null && i < k.length(); i++) {
            JSONObject frame = k.optJSONObject(i);
            // Non-object entries are skipped without a key of their own.
            if (frame == null) {
                continue;
            }
            float start = (float) frame.optDouble("t", 0);
            JSONObject next = i + 1 < k.length() ? k.optJSONObject(i + 1) : null;
            // Times 0, 12 and 30 give spans 0..12, 12..30 and 30..30. When the next entry is not
            // an object, the span ends at its own start, and every key carries the value 0.
            float end = next != null ? (float) next.optDouble("t", start) : start;
            list.add(new Keyframe(start, end, 0f));
        }
        return list;
    }

    private static LayerData.LayerType layerType(int ty) {
        // Maps the template's layer-type numbers; anything outside 0..5 gives UNKNOWN.
        switch (ty) {
            case 0:
                return LayerData.LayerType.PRE_COMP;
            case 1:
                return LayerData.LayerType.SOLID;
            case 2:
                return LayerData.LayerType.IMAGE;
            case 3:
                return LayerData.LayerType.NULL;
            case 4:
                return LayerData.LayerType.SHAPE;
            case 5:
                return LayerData.LayerType.TEXT;
            default:
                return LayerData.LayerType.UNKNOWN;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream; a zero return also ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded only after the whole stream is read, so a multi-byte UTF-8
        // character split across two buffers still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
