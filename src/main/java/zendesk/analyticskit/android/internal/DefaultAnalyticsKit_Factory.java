/*
 * Builds a DefaultAnalyticsKit from an AnalyticsRepository: get() pulls a repository from the held
 * provider on each call and hands it to newInstance, while create and newInstance let callers
 * build the factory or the kit directly.
 */
package zendesk.analyticskit.android.internal;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.analyticskit.android.internal.data.AnalyticsRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultAnalyticsKit_Factory implements Factory<DefaultAnalyticsKit> {
  /**
   * Queried once per get() call; whether the same repository comes back each time depends on the
   * provider passed in.
   */
  public final Provider<AnalyticsRepository> repositoryProvider;

  public DefaultAnalyticsKit_Factory(Provider<AnalyticsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DefaultAnalyticsKit get() {
    return newInstance(repositoryProvider.get());
  }

  public static DefaultAnalyticsKit_Factory create(
      Provider<AnalyticsRepository> repositoryProvider) {
    return new DefaultAnalyticsKit_Factory(repositoryProvider);
  }

  public static DefaultAnalyticsKit newInstance(AnalyticsRepository repository) {
    return new DefaultAnalyticsKit(repository);
  }
}
