/*
 * Makes a random yes/no decision on whether user events are tracked, returning true only when one
 * random draw from zero until bound equals expected.
 */
package zendesk.android.internal

import kotlin.random.Random
import zendesk.logger.Logger

/**
 * Randomly decides whether user events are tracked for analytics.
 */
internal object AnalyticsSampling {

    private const val DEFAULT_SAMPLING_BOUND_VALUE = 1000
    private const val DEFAULT_SAMPLING_EXPECTED_VALUE = 463

    fun isSampled(
        bound: Int = DEFAULT_SAMPLING_BOUND_VALUE,
        expected: Int = DEFAULT_SAMPLING_EXPECTED_VALUE,
        random: Random = Random.Default,
    ): Boolean {
        // With the defaults, exactly one of the 1000 possible values matches, so about one call in
        // 1000 returns true. An expected value outside zero until bound never matches, and a
        // non-positive bound makes nextInt throw.
        val isSampled = random.nextInt(bound = bound) == expected
        Logger.b("AnalyticsSampling", "Tracking of user events for analytics is ${if (isSampled) "enabled" else "disabled"}")

        return isSampled
    }
}
