/*
 * Builds BrandsInMemoryDataSource objects for Dagger; the factory takes no dependencies, so one
 * shared factory serves all callers.
 */
package zendesk.guidekit.android.internal.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BrandsInMemoryDataSource_Factory implements Factory<BrandsInMemoryDataSource> {
  @Override
  public BrandsInMemoryDataSource get() {
    return newInstance();
  }

  public static BrandsInMemoryDataSource_Factory create() {
    // Hands out the single instance from InstanceHolder rather than allocating a factory per call.
    return InstanceHolder.INSTANCE;
  }

  public static BrandsInMemoryDataSource newInstance() {
    // Each call creates a fresh data source, so get() returns a new object every time even though
    // the factory is shared.
    return new BrandsInMemoryDataSource();
  }

  /**
   * The JVM initialises this nested class on first access, which creates INSTANCE lazily and once.
   */
  public static final class InstanceHolder {
    public static final BrandsInMemoryDataSource_Factory INSTANCE = new BrandsInMemoryDataSource_Factory();
  }
}
