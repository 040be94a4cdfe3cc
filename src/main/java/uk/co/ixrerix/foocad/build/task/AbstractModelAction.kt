package uk.co.ixrerix.foocad.build.task

import java.io.File

/**
 * An action which turns [inputFile] into [outputFile], after [dependency] (which creates the input).
 */
abstract class AbstractModelAction(
    val inputFile: File,
    override val outputFile: File?,
    val dependency: ModelAction?
) : ModelAction {

    /**
     * Dirty when the dependency is dirty, or the output is missing or older than the input.
     * An action with no output (such as printing) is always dirty.
     */
    override fun isDirty(): Boolean {
        if (dependency?.isDirty() == true) return true
        val outputFile = outputFile ?: return true
        return !outputFile.exists() || outputFile.lastModified() < inputFile.lastModified()
    }

    /**
     * Runs the dependency first, if it is dirty. Subclasses call super.run(), then do their own work.
     */
    override fun run() {
        dependency?.let { if (it.isDirty()) it.run() }
    }

    override fun clean() {
        outputFile?.delete()
        dependency?.clean()
    }

    override fun abort() {
        dependency?.abort()
    }
}
