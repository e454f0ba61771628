/*
 * Builds a Watermark for an image path from a builder's settings. It copies either gravity with x
 * and y adjustments or a fixed show rectangle, depending on the builder's mode, and then copies
 * the start and end times.
 */
package timeline;

import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;

public class WatermarkFactory {

    public static Watermark create(String path, WatermarkBuilder config) {
        Watermark watermark = new Watermark(path);
        if (config.isGravityMode()) {
            watermark.setGravity(config.getGravity());
            watermark.setXAdj(config.getXAdj());
            watermark.setYAdj(config.getYAdj());
        } else {
            watermark.setShowRect(config.getShowRect());
        }
        watermark.setStartTime(config.getStartTime());
        watermark.setEndTime(config.getEndTime());
        return watermark;
    }
}
