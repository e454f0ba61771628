package zendesk.conversationkit.android.model

/**
 * Configuration that defines whether wait time or queue position are enabled.
 * Use `isConfigConsistent` in `WaitTimeConfigKt` to check whether received values are consistent with it.
 *
 * @param waitTimeEnabled - determines if wait time is enabled
 * @param queuePositionEnabled - determines if queue position is enabled
 * @param onlyDecreasingQueue - only decreasing queue flag
 * @param waitTimeOverride - optional wait time override
 * @param queuePollingInterval - queue polling interval
 */
class WaitTimeConfig(
    val waitTimeEnabled: Boolean,
    val queuePositionEnabled: Boolean,
    val onlyDecreasingQueue: Boolean,
    val waitTimeOverride: Int?,
    val queuePollingInterval: Int
) {
    /**
     * Value equality over all five fields. equals and hashCode must cover the same fields, or
     * equal configs could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WaitTimeConfig) return false

        if (waitTimeEnabled != other.waitTimeEnabled) return false
        if (queuePositionEnabled != other.queuePositionEnabled) return false
        if (onlyDecreasingQueue != other.onlyDecreasingQueue) return false
        if (waitTimeOverride != other.waitTimeOverride) return false
        if (queuePollingInterval != other.queuePollingInterval) return false

        return true
    }

    override fun hashCode(): Int {
        var result = waitTimeEnabled.hashCode()
        result = 31 * result + queuePositionEnabled.hashCode()
        result = 31 * result + onlyDecreasingQueue.hashCode()
        // A null override adds 0, so null and any override whose hash is 0 differ only through
        // equals.
        result = 31 * result + (waitTimeOverride?.hashCode() ?: 0)
        // The Int is added directly. Overflow wraps silently, so the result may be negative.
        result = 31 * result + queuePollingInterval
        return result
    }

    override fun toString(): String {
        return "WaitTimeConfig(waitTimeEnabled=$waitTimeEnabled, queuePositionEnabled=$queuePositionEnabled, onlyDecreasingQueue=$onlyDecreasingQueue, waitTimeOverride=$waitTimeOverride, queuePollingInterval=$queuePollingInterval)"
    }
}
