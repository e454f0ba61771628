/*
 * Fills a MessagingActivity's navigator, view model factory, settings and two UserColors fields,
 * with one static method per field, each writing its argument straight into the matching field of
 * the given instance.
 */
package zendesk.messaging.android.internal.messagingscreen;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.android.messaging.model.UserColors;

@DaggerGenerated
@QualifierMetadata
public final class MessagingActivity_MembersInjector implements MembersInjector<MessagingActivity> {
  // Fields are set through the static inject methods below.
  @Override
  public void injectMembers(MessagingActivity instance) {
  }

  /**
   * Overwrites any navigator the activity already holds, and no null check is made on either
   * argument.
   */
  public static void injectNavigator(MessagingActivity instance, MessagingNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectViewModelFactory(MessagingActivity instance,
      MessagingScreenViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSettings(MessagingActivity instance, MessagingSettings settings) {
    instance.settings = settings;
  }

  /**
   * Primary and secondary colors share one type, so which field a value lands in depends only on
   * which of these two methods the caller picks.
   */
  public static void injectPrimaryUserColors(MessagingActivity instance,
      UserColors primaryUserColors) {
    instance.primaryUserColors = primaryUserColors;
  }

  public static void injectSecondaryUserColors(MessagingActivity instance,
      UserColors secondaryUserColors) {
    instance.secondaryUserColors = secondaryUserColors;
  }
}
