package com.pelvovik.mvp.model;

import android.graphics.RectF;

import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;

/**
 * The kinds of area the OSD panel adds (blur, mosaic, watermark removal, in that order), each with
 * its default place: a square of a third of the preview's width in its middle, as fractions of
 * the preview.
 */
public class MOFragmentModel {

    private final ArrayList<MOModel> modelList = new ArrayList<>();

    public MOFragmentModel(int width, int height) {
        float w = 1 / 3f;
        float h = width > 0 && height > 0 ? w * width / height : w;
        RectF rect = new RectF(0.5f - w / 2, 0.5f - h / 2, 0.5f + w / 2, 0.5f + h / 2);
        for (DewatermarkObject.Type type : DewatermarkObject.Type.values()) {
            modelList.add(new MOModel(type, rect));
        }
    }

    public ArrayList<MOModel> getModelList() {
        return modelList;
    }

    public static class MOModel {

        private final DewatermarkObject.Type type;
        private final RectF rectF;

        public MOModel(DewatermarkObject.Type type, RectF rectF) {
            this.type = type;
            this.rectF = rectF;
        }

        public DewatermarkObject.Type getType() {
            return type;
        }

        /**
         * A copy of the default place.
         */
        public RectF getRectF() {
            return new RectF(rectF);
        }
    }
}
