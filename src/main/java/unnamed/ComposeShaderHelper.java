/*
 * Builds an android.graphics.ComposeShader that blends shaderA with shaderB under the given
 * BlendMode, adding no other step.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.ComposeShader;
import android.graphics.Shader;

public abstract class ComposeShaderHelper {
    public static ComposeShader createComposeShader(Shader shaderA, Shader shaderB, BlendMode blendMode) {
        return new ComposeShader(shaderA, shaderB, blendMode);
    }
}
