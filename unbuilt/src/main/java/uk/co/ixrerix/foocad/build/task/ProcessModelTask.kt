/*
 * Runs an external process to produce a task's output. generate only starts the process, and
 * generateAndWait blocks on it. Interruption, a timeout or a nonzero exit status is turned into a
 * TaskException. On success the output file's path and size are logged.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File
import java.util.concurrent.TimeUnit

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.util.escapeCommandArg
import uk.co.ixrerix.foocad.build.util.humanBytes
import uk.co.ixrerix.foocad.core.Shape
import uk.co.ixrerix.foocad.core.util.Log

interface ProcessModelTask : ModelTask {

    /**
     * Starts the process, see [generateAndWait], which is generally easier to use.
     */
    override fun generate(scriptFile: File, model: Model, pieceName: String?, shape: Shape, nameSuffix: String?) : Process

    override fun generateAndWait(scriptFile: File, model: Model, pieceName: String?, shape: Shape, nameSuffix: String?) {
        val process = generate(scriptFile, model, pieceName, shape, nameSuffix)

        // Returns false if the process has not ended within 100 minutes.
        val finished = process.waitFor(100, TimeUnit.MINUTES)
        // Detect if the Thread was interrupted (rather than the process).
        // Thread.interrupted() checks (and clears) the flag.
        if (Thread.interrupted()) {
            throw TaskException("Target $name : Command interrupted")
        }
        if (! finished) {
            // Kills the timed-out process before failing, so it does not keep running.
            process.destroy()
            throw TaskException("Target '$name' failed")
        }
        // Safe to read only here, because the process is known to have ended.
        val exitStatus = process.exitValue()
        if (exitStatus != 0) {
            throw TaskException("Target '$name' failed with exit status $exitStatus")
        }
        val outFile = outputFile(scriptFile, nameSuffix)
        // File.length() gives 0 if the output file does not exist.
        Log.println("Created ${outFile.path.escapeCommandArg()} (${humanBytes(outFile.length())})")
    }

}
