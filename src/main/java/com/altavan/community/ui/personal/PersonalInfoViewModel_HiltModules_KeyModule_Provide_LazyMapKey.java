package com.altavan.community.ui.personal;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@DaggerGenerated
@IdentifierNameString
public final class PersonalInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
    // Class name used as the map key for this view model.
    public static String viewModelName = "com.altavan.community.ui.personal.PersonalInfoViewModel";
}
