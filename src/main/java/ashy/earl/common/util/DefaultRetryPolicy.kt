/*
 * Schedules retries for a Retryable on a growing back-off. Every error is accepted for retry, and
 * each error moves a per-Retryable RetryContextSimple one step along a ladder of 5-second,
 * 1-minute, 5-minute and 30-minute delays. The context is created on the first error and stored in
 * the Retryable's retryContext, so the ladder position survives between errors until cancelImpl
 * resets it. Each step cancels any pending retry and posts one delayed task to the MessageLoop
 * that was current when the context was built. When that task fires, it marks the Retryable as
 * retrying and calls its retryImpl, unless a retry is already running.
 */
package ashy.earl.common.util

import androidx.annotation.IntDef
import ashy.earl.common.task.KotlinClosure0
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.task.Task
import kotlin.annotation.AnnotationRetention

/**
 * Default retry-policy.
 * 1. first retry, delay 5s.
 * 2. if failed, retry up to 10 times each 5s
 * 3. if failed, retry up to 20 times each 1 minute
 * 4. if failed, retry up to 30 times each 5 minutes
 * 5. if failed, retry each 30 minutes.
 * 6. go to step 2.
 */

open class DefaultRetryPolicy<Error> : RetryPolicyBase<Error>() {

    /**
     * Never declines: any error from any Retryable is passed on to retryImpl.
     */
    override fun shouldRetry(retryable: Retryable<in Error>, e: Error): Boolean {
        return true
    }

    override fun retryImpl(api: Retryable<in Error>, e: Error) {
        val context: RetryContextSimple<*>
        // The context is made only on the first error, so MessageLoop.current() is read on the
        // thread of that first call; a context of any other RetryContext type makes the cast below
        // throw.
        if (api.retryContext == null) {
            context = RetryContextSimple(api)
            api.retryContext = context
        } else {
            context = api.retryContext as RetryContextSimple<*>
        }
        // retry advance
        context.advancePolicy("$e")
    }

    override fun cancelImpl(api: Retryable<in Error>, resetPolicy: Boolean) {
        val rc = api.retryContext ?: return
        val rcs = rc as RetryContextSimple<*>
        // With resetPolicy the ladder goes back to its start and the context is detached, so the
        // next error builds a fresh one; without it only the pending task is dropped, and the next
        // error continues from the same step.
        if (resetPolicy) {
            rcs.stopRetry()
        } else {
            rcs.cancelPendingRetry()
        }
        if (resetPolicy) {
            api.retryContext = null
        }
    }

    //-----------------------------------------------------------------------------
    // classes


    class RetryContextSimple<Error>(mRetry: Retryable<in Error>) : RetryContext {
        @Suppress("UNCHECKED_CAST")
        private val mRetry: Retryable<Error> = mRetry as Retryable<Error>
        /**
         * Captured once; the !! throws if the constructing thread has no current MessageLoop, and
         * every delayed retry runs on this loop.
         */
        private val mPolicyLoop: MessageLoop = MessageLoop.current()!!
        /**
         * One bound reference, reused for each posted closure.
         */
        private val retryFun = this::retry

        @Policy
        private var mCurrentPolicy: Int = 0
        /**
         * Retries made in the current step, counted from 1 again after each step change.
         */
        private var mRetryCount = 0
        private var mRetryPendingTask: Task? = null

        internal fun stopRetry() {
            mCurrentPolicy = POLICY_NONE
            mRetryCount = 0
            cancelPendingRetry()
        }

        /**
         * At most one retry task is pending at a time; this drops it and clears the handle so it
         * is not cancelled twice.
         */
        internal fun cancelPendingRetry() {
            mRetryPendingTask?.let {
                it.cancel()
                mRetryPendingTask = null
            }
        }

        /**
         * Runs the retry at once without touching the step or count, and skips it when the
         * Retryable already reports retrying.
         */
        internal fun retryNow() {
            cancelPendingRetry()
            if (mRetry.retrying) {
                L.w(mRetry.tag, "${mRetry.prefix}~ retryNow " +
                        "for ${mRetry.name}-${mRetry.hashCode()} " +
                        "ignored by retrying")
                return
            }
            mRetry.retrying = true
            mRetry.retryImpl()
        }

        /**
         * Worked trace: from none, the first call gives count 1 and the 5-second step, and calls 2
         * to 10 stay there. The 11th call makes the count 11 > 10, so the step becomes 1-minute
         * with count 1. That gives 10 retries at 5 s, 20 at 1 min and 30 at 5 min, then 30-minute
         * retries until the count passes Int.MAX_VALUE - 100, when the ladder wraps to the
         * 5-second step.
         */
        internal fun advancePolicy(reason: String) {
            val oldCount = mRetryCount
            val oldPolicy = mCurrentPolicy
            mRetryCount++
            when (mCurrentPolicy) {
                POLICY_NONE -> mCurrentPolicy = POLICY_5_SECOND_LATER
                POLICY_5_SECOND_LATER -> {
                    if (mRetryCount > MAX_COUNT_5_SECOND) {
                        mCurrentPolicy = POLICY_1_MINUTE_LATER
                        mRetryCount = 1
                    }
                }
                POLICY_1_MINUTE_LATER -> {
                    if (mRetryCount > MAX_COUNT_1_MINUTE) {
                        mCurrentPolicy = POLICY_5_MINUTE_LATER
                        mRetryCount =  1
                    }
                }
                POLICY_5_MINUTE_LATER -> {
                    if (mRetryCount > MAX_COUNT_5_MINUTE) {
                        mCurrentPolicy = POLICY_30_MINUTE_LATER
                        mRetryCount = 1
                    }
                }
                POLICY_30_MINUTE_LATER -> {
                    if (mRetryCount > MAX_COUNT_30_MINUTE) {
                        mCurrentPolicy = POLICY_5_SECOND_LATER
                        mRetryCount = 1
                    }
                }
            }
            L.w(
                mRetry.tag, "${mRetry.prefix}~ advancePolicy " +
                    "for ${mRetry.name}-${mRetry.hashCode()}: " +
                    "${policyToString(oldPolicy)}($oldCount) " +
                    "-> ${policyToString(mCurrentPolicy)}($mRetryCount): $reason"
            )

            // Replaces any pending retry, so repeated errors before it fires push the retry later
            // instead of stacking tasks.
            cancelPendingRetry()
            val delay = getRetryDelay(mCurrentPolicy)
            mRetryPendingTask = mPolicyLoop.postTaskDelayed(KotlinClosure0(retryFun), delay)
        }

        private fun retry() {
            // The task has already fired, so its handle is cleared first and cancelPendingRetry
            // has nothing left to cancel.
            mRetryPendingTask = null
            if (mRetry.retrying) {
                L.w(
                    mRetry.tag, "${mRetry.prefix}~ retryNow " +
                        "for ${mRetry.name}-${mRetry.hashCode()} " +
                        "ignored by retrying"
                )
                return
            }

            mRetry.retrying = true
            mRetry.retryImpl()
        }
        //-----------------------------------------------
        // inner classes

        @IntDef(
            POLICY_NONE,
            POLICY_5_SECOND_LATER,
            POLICY_1_MINUTE_LATER,
            POLICY_5_MINUTE_LATER,
            POLICY_30_MINUTE_LATER
        )
        /**
         * With source retention the annotation only lets lint check that Int values come from
         * these constants.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Policy

        companion object {
            const val POLICY_NONE = 0
            const val POLICY_5_SECOND_LATER = 1
            const val POLICY_1_MINUTE_LATER = 2
            const val POLICY_5_MINUTE_LATER = 3
            const val POLICY_30_MINUTE_LATER = 4

            const val MAX_COUNT_5_SECOND = 10
            const val MAX_COUNT_1_MINUTE = 20
            const val MAX_COUNT_5_MINUTE = 30
            /**
             * Large enough that the 30-minute step practically never ends, yet below Int.MAX_VALUE
             * so the count can exceed it without overflowing.
             */
            const val MAX_COUNT_30_MINUTE = Int.MAX_VALUE - 100

            private fun policyToString(policy: Int): String {
                return when(policy) {
                    POLICY_NONE -> "none"
                    POLICY_5_SECOND_LATER -> "5-second"
                    POLICY_1_MINUTE_LATER -> "1-minute"
                    POLICY_5_MINUTE_LATER -> "5-minute"
                    POLICY_30_MINUTE_LATER -> "30-minute"
                    else -> "unknow-$policy"
                }
            }

            /**
             * Delays are in milliseconds for postTaskDelayed; an unknown value falls back to 5
             * seconds.
             */
            private fun getRetryDelay(@Policy policy: Int): Long = when(policy) {
                POLICY_NONE -> 0L
                POLICY_5_SECOND_LATER -> 5000L
                POLICY_1_MINUTE_LATER -> 60000L
                POLICY_5_MINUTE_LATER -> 300000L
                POLICY_30_MINUTE_LATER -> 1800000L
                else -> 5000L
            }
        }
    }
}
