/*
 * Registration stub: ignores both the RecomposerInfo and the observer and always returns null, so
 * it never produces a CompositionObserverHandle.
 */
package unnamed;

import androidx.compose.runtime.RecomposerInfo;
import androidx.compose.runtime.tooling.CompositionObserverHandle;
import androidx.compose.runtime.tooling.CompositionRegistrationObserver;

public abstract class CompositionObserverRegistry {
    public static CompositionObserverHandle registerCompositionObserver(RecomposerInfo recomposerInfo, CompositionRegistrationObserver compositionRegistrationObserver) {
        return null;
    }
}
