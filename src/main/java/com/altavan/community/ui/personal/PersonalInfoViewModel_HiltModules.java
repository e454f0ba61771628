/*
 * Groups the two modules for PersonalInfoViewModel: an empty binds module installed in the
 * ViewModelComponent and a key module installed in the ActivityRetainedComponent.
 */
package com.altavan.community.ui.personal;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = PersonalInfoViewModel.class
)
public final class PersonalInfoViewModel_HiltModules {

    @dagger.Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class BindsModule {
    }

    @dagger.Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class KeyModule {
        /**
         * Constant true, supplied to the container through the key module's provide factory.
         */
        public static boolean isEnabled() {
            return true;
        }
    }
}
