package com.altavan.community.ui.personal;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement
public final class PersonalInfoViewModel_HiltModules {

    @dagger.Module
    @InstallIn
    public abstract static class BindsModule {
    }

    @dagger.Module
    @InstallIn
    public static final class KeyModule {
        /**
         * Always true; KeyModule_ProvideFactory reads this constant and returns it.
         */
        public static boolean provideValue() {
            return true;
        }
    }
}
