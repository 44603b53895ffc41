package ashy.earl.common.util

/**
 * A call that a RetryPolicyBase can retry after it fails with an Error.
 */
interface Retryable<Error> {
    /**
     * The policy's state for this call; null until the first retry.
     */
    var retryContext: RetryContext?

    /**
     * Set to true by the policy before retryImpl(); the implementer sets it back to false when the
     * retried call ends.
     */
    var retrying: Boolean

    /** Log tag. */
    val tag: String

    /** Log message prefix. */
    val prefix: String

    /** Name shown in logs. */
    val name: String

    /**
     * Runs the call again.
     */
    fun retryImpl()
}
