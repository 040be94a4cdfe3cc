package uk.co.ixrerix.foocad.build.task

import java.io.File

/**
 * One step of building a model's output, created by [ModelTask.action].
 */
interface ModelAction {
    val name: String

    /**
     * The file this action creates, or null if it creates none (such as printing).
     */
    val outputFile: File?

    /**
     * Does this action (or one it depends on) need to run?
     */
    fun isDirty(): Boolean

    /**
     * Runs the action (after any dirty action it depends on). Blocks until done.
     * Throws [TaskException] when it fails.
     */
    fun run()

    /**
     * Deletes the files created.
     */
    fun clean()

    /**
     * Stops a running action. Called from another thread.
     */
    fun abort()
}
