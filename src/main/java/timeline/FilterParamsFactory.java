package timeline;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.UniformParam;

import java.util.List;

/**
 * Filter parameters of an effect with no key frames: its length and its uniform values.
 */
public final class FilterParamsFactory {
    private FilterParamsFactory() {
    }

    public static final class FilterParamsProvider {
        private FilterParamsProvider() {
        }

        /**
         * A length of 0 or less leaves the parameters' own duration.
         */
        public static VisualM.FilterParameters build(int durationMs, List<UniformParam> uniformParams) {
            VisualM.FilterParameters parameters = new VisualM.FilterParameters();
            if (durationMs > 0) {
                parameters.setDuration(durationMs);
            }
            if (uniformParams != null) {
                for (UniformParam param : uniformParams) {
                    param.build(parameters);
                }
            }
            return parameters;
        }
    }
}
