/*
 * Writes the light and shadow tint settings into a FilterParameters map under four fixed keys. In
 * the keyframe variant, the two alpha keys get a start and an end value, while the two mode keys
 * get only the start value.
 */
package package_filter;

import com.alvaza.internal.editor.modal.VisualM;

public class LightShadowParams {

    public static void putLightShadowParams( VisualM.FilterParameters parameters, int lightMode, float tingeSptLightAlpha, int shadowMode, float tingeSptShadowAlpha) {
        parameters.put("lightMode", lightMode);
        parameters.put("tingeSptLightAlpha", tingeSptLightAlpha);
        parameters.put("shadowMode", shadowMode);
        parameters.put("tingeSptShadowAlpha", tingeSptShadowAlpha);
    }

    public static void putLightShadowKeyFrameParams(VisualM.FilterParameters parameters, int lightMode, float tingeSptLightAlpha, int shadowMode, float tingeSptShadowAlpha,
                                                            int lightModeEnd, float tingeSptLightAlphaEnd, int shadowModeEnd, float tingeSptShadowAlphaEnd) {
        parameters.put("lightMode", lightMode);
        parameters.put("tingeSptLightAlpha", tingeSptLightAlpha, tingeSptLightAlphaEnd);
        parameters.put("shadowMode", shadowMode);
        parameters.put("tingeSptShadowAlpha", tingeSptShadowAlpha, tingeSptShadowAlphaEnd);
    }
}
