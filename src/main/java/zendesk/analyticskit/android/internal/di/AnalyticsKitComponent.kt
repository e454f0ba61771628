/*
 * Dagger component that builds the analytics graph from both modules, taking context, settings and
 * scope at creation. Scoped providers yield one instance per component, so each create call builds
 * a separate graph.
 */
package zendesk.analyticskit.android.internal.di

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import kotlinx.coroutines.CoroutineScope
import zendesk.analyticskit.android.AnalyticsKit
import zendesk.analyticskit.android.model.AnalyticsSettings

@AnalyticsKitScope
@Component(modules = [AnalyticsKitModule::class, AnalyticsKitNetworkModule::class])
internal interface AnalyticsKitComponent {

    fun getAnalyticsKit(): AnalyticsKit

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance context: Context,
            @BindsInstance settings: AnalyticsSettings,
            @BindsInstance scope: CoroutineScope,
        ): AnalyticsKitComponent
    }
}
