package ashy.earl.common.util

/**
 * Per-call retry state that a RetryPolicyBase keeps on a Retryable.
 */
interface RetryContext
