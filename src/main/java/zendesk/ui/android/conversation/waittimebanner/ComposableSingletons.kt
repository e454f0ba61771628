/*
 * Builds preview content for the wait time banner as composable lambdas held in a nested object.
 * Each column preview stacks waitTimeBanner calls in a Column spaced 20 dp apart and aligned to
 * the start. Each surface preview wraps the matching column lambda in a Material 3 Surface so the
 * banners sit on the themed background. The public vals are the entry points, and the private
 * functions are reached only through them. Every banner gets the same theme colours, a fixed
 * green, false and an empty callback, so the banner type is the only argument that varies between
 * them.
 */
package zendesk.ui.android.conversation.waittimebanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Provides composables used for preview purposes.
 */
internal object ComposableSingletons {
    /**
     * Each val holds a lambda rather than a call result, so the content is a value that can be
     * passed straight into a Surface content slot or handed to a preview host.
     */
    internal object WaitTimeBannerKt {
        /** Provides a preview composable of the wait time banners for the assigned and queued states. */
        val queuedColumnComposable: @Composable () -> Unit =
            { queuedBannersPreview() }

        /** Provides a preview surface holding the wait time banners for the assigned and queued states. */
        val surfaceQueuedComposable: @Composable () -> Unit =
            { surfaceQueuedPreview() }

        /** Provides a preview composable of the wait time banner for cleared state. */
        val clearedColumnComposable: @Composable () -> Unit =
            { clearedBannerPreview() }

        /** Provides a preview surface holding the wait time banner for cleared state. */
        val surfaceClearedComposable: @Composable () -> Unit =
            { surfaceClearedPreview() }

        /**
         * Reads clearedColumnComposable at composition time, so the bare column preview and this
         * surface preview always show the same cleared content.
         */
        @Composable
        private fun surfaceClearedPreview() {
            Surface(content = clearedColumnComposable)
        }

        /**
         * Shows one banner per state in a fixed order: assigned first, then three queued variants,
         * each with the same styling arguments.
         */
        @Composable
        private fun queuedBannersPreview() {
            // The 20 dp gap keeps the four states visually separate, and Alignment.Start lines the
            // banners up on the start edge instead of centring them.
            Column(
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Assigned state
                waitTimeBanner(
                    WaitTimeBannerType.Assigned,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    Color.Green,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.surface,
                    false,
                    {}
                )

                // Queued state with a known response time, without progress bar
                waitTimeBanner(
                    WaitTimeBannerType.Queued(
                        true,
                        ResponseTime(
                            1800000004532567453,
                            9000000674532536754
                        ),
                        false
                    ),
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    Color.Green,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.surface,
                    false,
                    {}
                )

                // Queued state with a known response time, with progress bar
                waitTimeBanner(
                    WaitTimeBannerType.Queued(
                        true,
                        ResponseTime(
                            1800000004532567453,
                            9000000674532536754
                        ),
                        true,
                        50,
                        50
                    ),
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    Color.Green,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.surface,
                    false,
                    {}
                )

                // Queued state with an unknown response time
                waitTimeBanner(
                    WaitTimeBannerType.Queued(
                        false,
                        ResponseTime(),
                        true,
                        11,
                        11
                    ),
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    Color.Green,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.surface,
                    false,
                    {}
                )
            }
        }

        /**
         * Mirrors surfaceClearedPreview for the queued set, so any change to queuedBannersPreview
         * shows up in both queued previews.
         */
        @Composable
        private fun surfaceQueuedPreview() {
            Surface(content = queuedColumnComposable)
        }

        @Composable
        private fun clearedBannerPreview() {
            // Uses the same spacing and alignment as the queued column even though it holds a
            // single banner, so both previews follow matching layout rules.
            Column(
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Cleared takes no arguments, unlike Queued, so only the shared colours, the false
                // flag and the empty callback are passed here.
                waitTimeBanner(
                    WaitTimeBannerType.Cleared,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    Color.Green,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.onBackground,
                    MaterialTheme.colorScheme.surface,
                    false,
                    {}
                )
            }
        }
    }
}
