/*
 * Helper checks on a WaitTimeConfig. isConfigConsistent returns true only when at least one
 * feature is enabled and at least one bound belonging to an enabled feature is non-null.
 */
@file:JvmName("WaitTimeConfigKt")

package zendesk.conversationkit.android.model

fun WaitTimeConfig.isWaitTimeOrQueuePositionEnabled(): Boolean {
    return waitTimeEnabled || queuePositionEnabled
}

fun WaitTimeConfig.isConfigConsistent(
    minWaitTime: Long?,
    maxWaitTime: Long?,
    minQueuePosition: Int?,
    maxQueuePosition: Int?
): Boolean {
    // A group counts as present if either bound is set; for example, min=5 with max=null is not
    // "both null".
    val bothWaitTimeNumbersNull: Boolean = (minWaitTime == null && maxWaitTime == null)
    val bothQueuePositionNumbersNull: Boolean = (minQueuePosition == null && maxQueuePosition == null)

    if (!waitTimeEnabled && !queuePositionEnabled) {
        return false
    }

    if (waitTimeEnabled && bothWaitTimeNumbersNull && !queuePositionEnabled) {
        return false
    }

    if (queuePositionEnabled && bothQueuePositionNumbersNull && !waitTimeEnabled) {
        return false
    }

    // With both features enabled, all four values null fails here; one group with a value passes.
    if (bothWaitTimeNumbersNull && bothQueuePositionNumbersNull) {
        return false
    }

    return true
}
