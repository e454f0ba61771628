/*
 * A plain holder for output media settings: MIME type, width, height and bitrate, held in public
 * fields, with a toString that prints all four.
 */
package com.altavan.supersteady;

import java.io.Serializable;

public class OutputParams implements Serializable {
    public String mimeType;
    public int width;
    public int height;
    public int bitrate;

    @Override
    public String toString() {
        return "OutputParams{" +
                "mime='" + mimeType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                '}';
    }
}
