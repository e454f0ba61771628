/*
 * Supplies the storage side of the analytics graph. The serializer is wrapped in a complex
 * StorageType, and Storage is built from that type under a fixed directory, keyed by the
 * integration id. A plain String binding is also exposed to the rest of the component.
 */
package zendesk.analyticskit.android.internal.di

import android.content.Context
import dagger.Module
import dagger.Provides
import zendesk.analyticskit.android.internal.storage.AnalyticsStorageSerializer
import zendesk.analyticskit.android.model.AnalyticsSettings
import zendesk.storage.android.Storage
import zendesk.storage.android.StorageFactory
import zendesk.storage.android.StorageType

@Module(includes = [AnalyticsKitModule.AnalyticsBindModule::class])
internal class AnalyticsKitModule {

    @Module
    interface AnalyticsBindModule {
    }

    @Provides
    @AnalyticsKitScope
    fun createStorage(
        settings: AnalyticsSettings,
        storageType: StorageType,
        context: Context,
    ): Storage = StorageFactory.create(
        baseDirectory = STORAGE_DIR,
        context = context,
        type = storageType,
        storageKey = settings.integrationId
    )

    /**
     * Despite its name, this binds the base URL, and it is the String that provideRetrofit
     * receives as baseUrl.
     */
    @Provides
    @AnalyticsKitScope
    fun provideStorageKey(settings: AnalyticsSettings): String = settings.baseUrl

    @Provides
    @AnalyticsKitScope
    fun provideStorageType(analyticsStorageSerializer: AnalyticsStorageSerializer): StorageType = StorageType.Complex(analyticsStorageSerializer)

    internal companion object {
        // The same base directory is used for every component; only the integration id passed as
        // storageKey differs between them.
        private const val STORAGE_DIR = "zendesk.analyticskit"
    }
}
