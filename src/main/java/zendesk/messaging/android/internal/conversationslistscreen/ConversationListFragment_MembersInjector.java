/*
 * Writes dependencies into a ConversationListFragment, with one static method for each field: the
 * view model factory, the feature flag manager, the messaging navigator, the messaging settings
 * and two UserColors values. Each method stores its argument in the fragment field with no check,
 * so a null argument leaves that field null. The methods share no state and can be called in any
 * order.
 */
package zendesk.messaging.android.internal.conversationslistscreen;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.android.messaging.model.UserColors;
import zendesk.core.android.internal.app.FeatureFlagManager;
import zendesk.messaging.android.internal.messagingscreen.MessagingNavigator;

@QualifierMetadata
@DaggerGenerated
public final class ConversationListFragment_MembersInjector implements MembersInjector<ConversationListFragment> {
    // Fields are set through the static inject methods below.
    @Override
    public void injectMembers(ConversationListFragment instance) {
    }

    /**
     * Assigns the field directly, so the fragment field must be visible from this class, which
     * sits in the fragment's package.
     */
    public static void injectViewModelFactory(ConversationListFragment instance,
            ConversationsListScreenViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectFeatureFlagManager(ConversationListFragment instance,
            FeatureFlagManager featureFlagManager) {
        instance.featureFlagManager = featureFlagManager;
    }

    public static void injectMessagingNavigator(ConversationListFragment instance,
            MessagingNavigator messagingNavigator) {
        instance.messagingNavigator = messagingNavigator;
    }

    public static void injectMessagingSettings(ConversationListFragment instance,
            MessagingSettings messagingSettings) {
        instance.messagingSettings = messagingSettings;
    }

    /**
     * The primary and secondary colors share the UserColors type, so only the choice of method
     * tells them apart. Swapping this call with injectSecondaryUserColors still compiles but
     * stores each color set in the other field.
     */
    public static void injectPrimaryUserColors(ConversationListFragment instance,
            UserColors primaryUserColors) {
        instance.primaryUserColors = primaryUserColors;
    }

    public static void injectSecondaryUserColors(ConversationListFragment instance,
            UserColors secondaryUserColors) {
        instance.secondaryUserColors = secondaryUserColors;
    }
}
