/*
 * Records one doodle step in preview-relative coordinates and replays it as a native DoodleOp
 * scaled to a given preview. startPaint, painting and paintingShape build a stroke or a shape
 * point by point, while fillColor replaces all points with a single tap point. The points and
 * times lists stay parallel, with the same index and length, through add and through every clear
 * or removal, and the Parcel and JSON forms both write them pairwise. The item keeps its own copy
 * of the brush, so later changes to the caller's config leave it unchanged.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a doodle's history: a stroke (its points, in fractions of the preview), a shape
 * (its first and last point) or a colour fill, with the brush it was made with. It replays at any
 * preview size.
 */
public class DoodleItem implements Parcelable {
    /**
     * These values are written into parcels and JSON, so they must stay stable.
     */
    private static final int TYPE_PAINT = 0;
    private static final int TYPE_SHAPE = 1;
    private static final int TYPE_FILL = 2;

    private DoodleConfig config;
    private int type = TYPE_PAINT;
    private int fillColor;
    /**
     * Each entry is x, y and pressure; x and y are fractions of the preview width and height.
     */
    private final ArrayList<float[]> points = new ArrayList<>();
    /**
     * Event time of the point at the same index in points.
     */
    private final ArrayList<Long> times = new ArrayList<>();

    public DoodleItem(DoodleConfig config) {
        // A copy, so edits made to the caller's config afterwards don't change this recorded step.
        this.config = config == null ? null : config.copy();
    }

    protected DoodleItem(Parcel in) {
        config = in.readParcelable(DoodleConfig.class.getClassLoader());
        type = in.readInt();
        fillColor = in.readInt();
        // A count followed by that many groups of x, y, pressure and time, as writeToParcel writes
        // them.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            points.add(new float[]{in.readFloat(), in.readFloat(), in.readFloat()});
            times.add(in.readLong());
        }
    }

    public DoodleConfig getConfig() {
        return config;
    }

    public void startPaint(float x, float y, float pressure, long time) {
        // Both lists are reset so the new gesture starts from this single point.
        points.clear();
        times.clear();
        add(x, y, pressure, time);
    }

    public void painting(float x, float y, float pressure, long time) {
        type = TYPE_PAINT;
        add(x, y, pressure, time);
    }

    /**
     * A shape keeps its start point and the latest point.
     */
    public void paintingShape(float x, float y, float pressure, long time) {
        type = TYPE_SHAPE;
        // With only the start point nothing is removed; after that the last point is replaced, so
        // a pure shape gesture holds two points: moving to B and then to C leaves the start point
        // and C.
        if (points.size() > 1) {
            points.remove(points.size() - 1);
            times.remove(times.size() - 1);
        }
        add(x, y, pressure, time);
    }

    public void fillColor(float x, float y, int color) {
        type = TYPE_FILL;
        fillColor = color;
        points.clear();
        times.clear();
        // Pressure and time are zero for a fill; only the position is used.
        add(x, y, 0, 0);
    }

    private void add(float x, float y, float pressure, long time) {
        points.add(new float[]{x, y, pressure});
        times.add(time);
    }

    /**
     * The native op at a preview size; null for an item with no points.
     */
    public DoodleObject.DoodleOp getDoodleOp(float width, float height) {
        if (points.isEmpty()) {
            return null;
        }
        if (type == TYPE_FILL) {
            // A fill uses only its first point and its colour, not the brush.
            float[] p = points.get(0);
            return new DoodleObject.DoodleOp.FillColor(p[0] * width, p[1] * height, fillColor);
        }
        List<DoodleObject.EventInfo> events = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            // Points are scaled back to pixels, while pressure and time pass through unchanged.
            events.add(new DoodleObject.EventInfo(p[0] * width, p[1] * height, p[2], times.get(i)));
        }
        DoodleObject.DoodleOp.PaintBrush op = new DoodleObject.DoodleOp.PaintBrush();
        op.setEventInfoList(events);
        // Without a config the op carries only the events, with no brush, colour or size.
        if (config != null) {
            DoodleParam param = config.getDoodleParam();
            op.setBrush(config.createBrushConfig());
            op.setPaintColor(param.getColor());
            // Size is relative to a sixth of the shorter side: 0.1 on a 1080×1920 preview gives
            // 0.1 × 1080 / 6 = 18.
            op.setPaintSize(param.getSize() * Math.min(width, height) / 6f);
            op.setOpacityValue(param.getOpacity());
        }
        return op;
    }

    public DoodleItem copy() {
        // A deep copy through a Parcel, config included; the config's mask source is not carried,
        // since DoodleConfig doesn't parcel it.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DoodleItem item = new DoodleItem(parcel);
        parcel.recycle();
        return item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeParcelable(config, flags);
        dest.writeInt(type);
        dest.writeInt(fillColor);
        dest.writeInt(points.size());
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            dest.writeFloat(p[0]);
            dest.writeFloat(p[1]);
            dest.writeFloat(p[2]);
            dest.writeLong(times.get(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleItem> CREATOR = new Creator<DoodleItem>() {
        @Override
        public DoodleItem createFromParcel(Parcel in) {
            return new DoodleItem(in);
        }

        @Override
        public DoodleItem[] newArray(int size) {
            return new DoodleItem[size];
        }
    };

    /**
     * The item for a draft or template: its kind, fill colour, points (x, y, pressure, time) and
     * brush parameters; the brush itself is saved by its folder with the step.
     */
    public org.json.JSONObject toJson() throws org.json.JSONException {
        org.json.JSONObject json = new org.json.JSONObject();
        json.put("type", type);
        json.put("fillColor", fillColor);
        org.json.JSONArray array = new org.json.JSONArray();
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            // Each point becomes a four-element array [x, y, pressure, time]; fromJson skips
            // arrays shorter than four.
            array.put(new org.json.JSONArray().put(p[0]).put(p[1]).put(p[2]).put(times.get(i)));
        }
        json.put("points", array);
        if (config != null) {
            DoodleParam param = config.getDoodleParam();
            json.put("color", param.getColor());
            json.put("size", param.getSize());
            json.put("opacity", param.getOpacity());
            if (param.getHardness() != null) {
                json.put("hardness", param.getHardness());
            }
            json.put("shapeMode", param.getShapeMode());
        }
        return json;
    }

    /**
     * The item saved by toJson, drawn with a copy of the given brush set to the saved parameters.
     */
    public static DoodleItem fromJson(org.json.JSONObject json, DoodleConfig config) {
        // The constructor copies config, so the saved parameters set below change the item's own
        // copy and not the caller's.
        DoodleItem item = new DoodleItem(config);
        // A missing type defaults to a stroke.
        item.type = json.optInt("type", TYPE_PAINT);
        item.fillColor = json.optInt("fillColor");
        org.json.JSONArray array = json.optJSONArray("points");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONArray p = array.optJSONArray(i);
                // Malformed point entries are skipped rather than failing the whole item.
                if (p != null && p.length() >= 4) {
                    item.add((float) p.optDouble(0), (float) p.optDouble(1), (float) p.optDouble(2), p.optLong(3));
                }
            }
        }
        if (item.config != null) {
            DoodleParam param = item.config.getDoodleParam();
            param.setColor(json.optInt("color", param.getColor()));
            param.setSize((float) json.optDouble("size", param.getSize()));
            param.setOpacity((float) json.optDouble("opacity", param.getOpacity()));
            // Hardness is set only when it was saved; otherwise the brush's own hardness, possibly
            // null, stays.
            if (json.has("hardness")) {
                param.setHardness((float) json.optDouble("hardness"));
            }
            param.setShapeMode(json.optInt("shapeMode", param.getShapeMode()));
        }
        return item;
    }
}
