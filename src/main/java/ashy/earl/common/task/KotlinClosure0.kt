/*
 * Adapts a Kotlin lambda into a Task, so it can be posted to a MessageLoop and cancelled.
 */
package ashy.earl.common.task

/**
 * A Task that calls a no-argument function.
 */
class KotlinClosure0(private val function: () -> Unit) : Task() {
    override fun onRun() {
        function()
    }
}
