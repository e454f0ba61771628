/*
 * Computes retry delays that double with each attempt up to a ceiling, then picks a random delay
 * below that ceiling. For example, a 1 s base at attempt 3 gives 8 s, or maxDelay if that is
 * smaller.
 */
package zendesk.messaging.android.internal.conversationscreen.waittimebanner

import kotlin.comparisons.minOf
import kotlin.math.pow
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class ExponentialBackoffFullJitter(
    private val baseDelay: Duration,
    private val maxDelay: Duration
) {
    fun getCappedDelay(attempt: Int): Duration {
        val exponentialDelay = baseDelay * 2.0.pow(attempt)
        return minOf(maxDelay, exponentialDelay)
    }

    fun getJitteredDelay(attempt: Int): Duration {
        val maxValue = getCappedDelay(attempt)
        // The result lies in [0, cap) and is whole milliseconds; the cap must be at least 1 ms,
        // because nextLong requires until to be greater than from.
        return Random.nextLong(0, maxValue.inWholeMilliseconds).toDuration(DurationUnit.MILLISECONDS)
    }
}
