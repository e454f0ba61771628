/*
 * Converts the eight hue-band rectangles of an HSL config into filter parameters named
 * "Hue_<Color>". scaleRect multiplies each rect's left, top and right by 100 and sets its bottom
 * to 0. putHslParams writes one value per band, and putHslKeyFrameParams writes a pair of values
 * per band taken from two keyframes.
 */
package package_filter;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

public class HslParams {

    /**
     * For example, (0.1, -0.2, 0.5, 0.9) becomes (10, -20, 50, 0). A new RectF is returned, so the
     * input rect is left unchanged.
     */
    public static RectF scaleRect(RectF rect){
        return new RectF(rect.left * 100, rect.top * 100, rect.right* 100, 0);
    }

    public static void putHslParams(VisualM.FilterParameters parameters, VisualFilterConfig.Hsl config) {
        RectF red = scaleRect(config.getRed());
        RectF orange = scaleRect(config.getOrange());
        RectF yellow = scaleRect(config.getYellow());
        RectF green = scaleRect(config.getGreen());
        RectF cyan = scaleRect(config.getCYan());
        RectF blue = scaleRect(config.getBlue());
        RectF purple = scaleRect(config.getPurple());
        RectF magenta = scaleRect(config.getMagenta());

        parameters.put("Hue_Red", red);
        parameters.put("Hue_Orange", orange);
        parameters.put("Hue_Yellow", yellow);
        parameters.put("Hue_Green", green);
        parameters.put("Hue_Cyan", cyan);
        parameters.put("Hue_Blue", blue);
        parameters.put("Hue_Purple", purple);
        parameters.put("Hue_Magenta", magenta);
    }
    /**
     * For each band, the rect from config1 is passed first and the rect from config2 second, with
     * the same keys and order as putHslParams.
     */
    public static void putHslKeyFrameParams(VisualM.FilterParameters parameters, VisualFilterConfigKeyFrame config1, VisualFilterConfigKeyFrame config2) {
        RectF red1 = scaleRect(config1.getHslRed());
        RectF orange1 = scaleRect(config1.getHslOrange());
        RectF yellow1 = scaleRect(config1.getHslYellow());
        RectF green1 = scaleRect(config1.getHslGreen());
        RectF cyan1 = scaleRect(config1.getHslCYan());
        RectF blue1 = scaleRect(config1.getHslBlue());
        RectF purple1 = scaleRect(config1.getHslPurple());
        RectF magenta1 = scaleRect(config1.getHslMagenta());

        RectF red2 = scaleRect(config2.getHslRed());
        RectF orange2 = scaleRect(config2.getHslOrange());
        RectF yellow2 = scaleRect(config2.getHslYellow());
        RectF green2 = scaleRect(config2.getHslGreen());
        RectF cyan2 = scaleRect(config2.getHslCYan());
        RectF blue2 = scaleRect(config2.getHslBlue());
        RectF purple2 = scaleRect(config2.getHslPurple());
        RectF magenta2 = scaleRect(config2.getHslMagenta());


        parameters.put("Hue_Red", red1, red2);
        parameters.put("Hue_Orange", orange1, orange2);
        parameters.put("Hue_Yellow", yellow1, yellow2);
        parameters.put("Hue_Green", green1, green2);
        parameters.put("Hue_Cyan", cyan1, cyan2);
        parameters.put("Hue_Blue", blue1, blue2);
        parameters.put("Hue_Purple", purple1, purple2);
        parameters.put("Hue_Magenta", magenta1, magenta2);

    }
}
