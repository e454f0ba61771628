/*
 * Declares the record that VEFaceDetector keeps per registered face: an id, a display title, an
 * optional distance and an untyped extra slot, which VEFaceDetector fills with the embedding
 * array.
 */
package com.pelvovik.utils.face;

public interface SimilarityClassifier {


    /**
     * 识别
     */
    public static class Recognition {
        public final String id;

        /**
         * Display name for the recognition.
         */
        public final String title;

        /**
         * Nullable; toString prints it as a percentage with one decimal, so 0.25 gives "(25.0%)".
         */
        public final Float distance;

        /**
         * Starts null and is set later through setExtra.
         */
        public Object extra;

        public Recognition(
                final String id, final String title, final Float distance) {
            this.id = id;
            this.title = title;
            this.distance = distance;
            this.extra = null;
        }

        public Object getExtra() {
            return this.extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        @Override
        public String toString() {
            // Null fields are left out and trim drops the trailing space; id "0", title "a" and
            // distance -1 give "[0] a (-100.0%)".
            String resultString = "";
            if (id != null) {
                resultString += "[" + id + "] ";
            }

            if (title != null) {
                resultString += title + " ";
            }

            if (distance != null) {
                resultString += String.format("(%.1f%%) ", distance * 100.0f);
            }

            return resultString.trim();
        }
    }
}
