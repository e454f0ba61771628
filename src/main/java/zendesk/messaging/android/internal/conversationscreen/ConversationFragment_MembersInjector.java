/*
 * Sets dependencies on a ConversationFragment by writing directly into its fields, one static
 * method per field. The fragment's fields must therefore be reachable from this package. The class
 * keeps no state and does not control the order of injection, so callers decide which fields get
 * set and when.
 */
package zendesk.messaging.android.internal.conversationscreen;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.android.messaging.model.UserColors;
import zendesk.core.android.internal.app.FeatureFlagManager;
import zendesk.guidekit.android.GuideKit;
import zendesk.messaging.android.internal.messagingscreen.BackNavigationResolver;
import zendesk.messaging.android.internal.messagingscreen.MessagingNavigator;

@QualifierMetadata
@DaggerGenerated
public final class ConversationFragment_MembersInjector implements MembersInjector<ConversationFragment> {
  // Members are injected through the static methods below.
  @Override
  public void injectMembers(ConversationFragment instance) {
    // Any call here throws UnsupportedOperationException, so this path sets no field.
    throw new UnsupportedOperationException();
  }

  /**
   * Each inject method overwrites the field with whatever is passed, including null, and does not
   * check the value.
   */
  public static void injectBackNavigationResolver(ConversationFragment instance,
      BackNavigationResolver backNavigationResolver) {
    instance.backNavigationResolver = backNavigationResolver;
  }

  public static void injectViewModelFactory(ConversationFragment instance,
      ConversationScreenViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectFeatureFlagManager(ConversationFragment instance,
      FeatureFlagManager featureFlagManager) {
    instance.featureFlagManager = featureFlagManager;
  }

  public static void injectGuideKit(ConversationFragment instance, GuideKit guideKit) {
    instance.guideKit = guideKit;
  }

  public static void injectMessagingNavigator(ConversationFragment instance,
      MessagingNavigator messagingNavigator) {
    instance.messagingNavigator = messagingNavigator;
  }

  public static void injectMessagingSettings(ConversationFragment instance,
      MessagingSettings messagingSettings) {
    instance.messagingSettings = messagingSettings;
  }

  /**
   * This setter and injectOtherUserColors both take UserColors, so the compiler cannot catch the
   * two being swapped; callers must pass the right value to each.
   */
  public static void injectUserColors(ConversationFragment instance, UserColors userColors) {
    instance.userColors = userColors;
  }

  public static void injectOtherUserColors(ConversationFragment instance,
      UserColors otherUserColors) {
    instance.otherUserColors = otherUserColors;
  }
}
