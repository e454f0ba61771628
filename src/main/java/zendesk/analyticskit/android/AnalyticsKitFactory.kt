package zendesk.analyticskit.android

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import zendesk.analyticskit.android.internal.di.DaggerAnalyticsKitComponent
import zendesk.analyticskit.android.model.AnalyticsSettings

/**
 * Factory class for [AnalyticsKit].
 */
public object AnalyticsKitFactory {

    /**
     * Create an instance of AnalyticsKit
     *
     * @param context Application context needed for storage.
     * @param analyticsSettings [AnalyticsSettings] for configuration of the analytics.
     * @param coroutineScope [CoroutineScope] for background work.
     * @return Instance of [AnalyticsKit].
     */
    public fun create(
        context: Context,
        analyticsSettings: AnalyticsSettings,
        coroutineScope: CoroutineScope
    ): AnalyticsKit {
        // Each call builds a new component, so scoped objects such as storage and the HTTP client
        // are not shared between instances returned by separate calls.
        return DaggerAnalyticsKitComponent.factory()
            .create(
                context = context,
                settings = analyticsSettings,
                scope = coroutineScope
            ).getAnalyticsKit()
    }
}
