/*
 * Supplies an ImageViewerViewModelFactory by reading a SavedStateRegistryOwner and a Bundle from
 * their providers. Both go to the ConversationScreenModule's providesImageViewerViewModelFactory,
 * and the result passes through Preconditions.d before it is returned.
 */
package zendesk.messaging.android.internal.conversationscreen.di;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistryOwner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.messaging.android.internal.conversationscreen.ImageViewerViewModelFactory;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ConversationScreenModule_ProvidesImageViewerViewModelFactoryFactory implements Factory<ImageViewerViewModelFactory> {
    /**
     * These public fields have no constructor to set them. The module and both providers must be
     * assigned before get(), or it throws NullPointerException.
     */
    public ConversationScreenModule conversationScreenModule;
    public Provider<SavedStateRegistryOwner> savedStateRegistryOwnerProvider;
    public Provider<Bundle> bundleProvider;
    @Override
    public ImageViewerViewModelFactory get() {
        return providesImageViewerViewModelFactory(conversationScreenModule, savedStateRegistryOwnerProvider.get(), bundleProvider.get());
    }

    /**
     * The Bundle arrives as defaultArgs and is handed to the module unchanged, together with the
     * registry owner.
     */
    public static ImageViewerViewModelFactory providesImageViewerViewModelFactory(
            ConversationScreenModule instance, SavedStateRegistryOwner savedStateRegistryOwner,
            Bundle defaultArgs) {
        return Preconditions.d(instance.providesImageViewerViewModelFactory(savedStateRegistryOwner, defaultArgs));
    }
}
