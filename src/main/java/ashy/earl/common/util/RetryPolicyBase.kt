/*
 * Template for retry policies: retry asks the subclass's shouldRetry and, only if it agrees, calls
 * retryImpl to schedule the rerun; cancel forwards to cancelImpl. Subclasses own the timing and
 * any per-call RetryContext they store on the Retryable.
 */
package ashy.earl.common.util

/**
 * Decides whether and when a failed Retryable is run again.
 */
abstract class RetryPolicyBase<Error> {

    abstract fun shouldRetry(retryable: Retryable<in Error>, e: Error): Boolean

    abstract fun retryImpl(api: Retryable<in Error>, e: Error)

    abstract fun cancelImpl(api: Retryable<in Error>, resetPolicy: Boolean)

    /**
     * Schedules a retry of api if shouldRetry allows it.
     * @return whether a retry was scheduled.
     */
    fun retry(api: Retryable<in Error>, e: Error): Boolean {
        if (!shouldRetry(api, e)) {
            return false
        }
        retryImpl(api, e)
        return true
    }

    /**
     * Cancels api's pending retry; with resetPolicy the policy also starts over next time.
     */
    fun cancel(api: Retryable<in Error>, resetPolicy: Boolean) {
        cancelImpl(api, resetPolicy)
    }
}
