package uk.co.ixrerix.foocad.build.task

import java.io.File
import java.util.concurrent.TimeUnit

import uk.co.ixrerix.foocad.build.util.commandString
import uk.co.ixrerix.foocad.build.util.escapeCommandArg
import uk.co.ixrerix.foocad.build.util.humanBytes
import uk.co.ixrerix.foocad.core.util.Log

/**
 * A base class for [ModelAction]s that involve calling an external program.
 */
abstract class ProcessModelAction(
    inputFile: File,
    outputFile: File,
    dependency: ModelAction?
) : AbstractModelAction(inputFile, outputFile, dependency) {

    var process: Process? = null

    /**
     * Creates the [ProcessBuilder] for the external command, called once per run.
     */
    protected abstract fun buildProcess(): ProcessBuilder

    override fun run() {
        super.run()

        val processBuilder = buildProcess()
        // buildProcess is still called when there is no output file; run then stops without
        // starting it.
        val outputFile = this.outputFile ?: return

        // An old output, or one left by a failed run, must not count as up to date.
        outputFile.delete()
        Log.println(processBuilder.commandString())
        val process = processBuilder.start()
        this.process = process
        // Waits at most 100 minutes; on timeout finished is false.
        val finished = try {
            process.waitFor(100, TimeUnit.MINUTES)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            false
        }

        // Thread.interrupted also clears the flag; the process is destroyed so it does not keep
        // running.
        if (Thread.interrupted()) {
            destroy(process, outputFile)
            throw TaskException("Command interrupted")
        }

        if (!finished) {
            destroy(process, outputFile)
            throw TaskException("Command failed")
        }

        val exitStatus = process.exitValue()
        if (exitStatus != 0) {
            outputFile.delete()
            throw TaskException("Command failed with exit status $exitStatus")
        }

        // Cleared only on success, so after a failure abort still targets the last process.
        this.process = null

        Log.println("Created ${escapeCommandArg(outputFile.path)} (${outputFile.length().humanBytes()})")
    }

    override fun abort() {
        super.abort()
        process?.let { destroy(it, null) }
    }

    /**
     * Also stops the programs it started (such as openscad within xvfb-run).
     */
    private fun destroy(process: Process, outputFile: File?) {
        process.descendants().forEach { it.destroy() }
        process.destroy()
        process.waitFor(10, TimeUnit.SECONDS)
        outputFile?.delete()
    }

}
