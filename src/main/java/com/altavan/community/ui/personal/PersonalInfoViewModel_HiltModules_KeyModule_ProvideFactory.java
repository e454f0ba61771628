/*
 * Exposes the key module's flag as a Factory<Boolean>: get() boxes the value of provideValue(),
 * which reads KeyModule.isEnabled().
 */
package com.altavan.community.ui.personal;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PersonalInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {

    /**
     * Holder-class idiom: the JVM creates INSTANCE only when InstanceHolder is first used, giving
     * one lazily built factory without explicit locking.
     */
    public static final class InstanceHolder {
        public static final PersonalInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PersonalInfoViewModel_HiltModules_KeyModule_ProvideFactory();
    }

    public static boolean provideValue() {
        return PersonalInfoViewModel_HiltModules.KeyModule.isEnabled();
    }

    @Override
    public Boolean get() {
        // Boolean.valueOf returns the cached Boolean constants instead of allocating a new object
        // on each call.
        return Boolean.valueOf(provideValue());
    }
}
