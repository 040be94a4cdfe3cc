/*
 * Turns the SCAD file written by ScadTask into an STL by running openscad. A single shared
 * instance is chained to ScadTask.instance. generate rebuilds the SCAD file first when it is
 * stale. It then deletes any old STL and starts openscad with its output discarded. The wait,
 * exit-status check and logging come from ProcessModelTask.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.util.commandString
import uk.co.ixrerix.foocad.core.Shape
import uk.co.ixrerix.foocad.core.util.Log

/**
 * The constructor is private, so instance is the only STLTask.
 */
class STLTask private constructor(val scadTask: ScadTask) : AbstractModelTask("stl", "stl"), ProcessModelTask {

    companion object {
        @JvmStatic
        val instance = STLTask(ScadTask.instance)
    }

    /**
     * The input is the SCAD task's output, which links the two stages.
     */
    override fun inputFile(scriptFile: File, nameSuffix: String?) = scadTask.outputFile(scriptFile, nameSuffix)

    override fun isDirty(scriptFile: File, nameSuffix: String?): Boolean {
        // A stale SCAD stage makes the STL stale even when the STL's own check would pass.
        return scadTask.isDirty(scriptFile, nameSuffix) || super.isDirty(scriptFile, nameSuffix)
    }

    override fun generate(scriptFile: File, model: Model, pieceName: String?, shape: Shape, nameSuffix: String?): Process {

        val scadFile = inputFile(scriptFile, nameSuffix)
        val stlFile = outputFile(scriptFile, nameSuffix)

        if (stlFile.exists()) {
            // Removed first, so a failed openscad run leaves no earlier STL that looks current.
            stlFile.delete()
        }

        if (scadTask.isDirty(scriptFile, nameSuffix)) {
            scadTask.generateAndWait(scriptFile, model, pieceName, shape, nameSuffix)
        }

        val builder = ProcessBuilder("openscad", "-o", stlFile.path, scadFile.path)

        // Picks the null device by OS name: "NUL" on Windows, "/dev/null" otherwise.
        val nullFile = File(if (System.getProperty("os.name").startsWith("Windows")) "NUL" else "/dev/null")
        builder.redirectError(nullFile)
        builder.redirectOutput(nullFile)

        Log.println("STL Target command : ${commandString(builder)}")
        return builder.start()
    }

    override val isText = true

    override val isDefault: Boolean
        get() = true

    override fun generateAndWait(scriptFile: File, model: Model, pieceName: String?, shape: Shape, nameSuffix: String?) {
        // Selects ProcessModelTask's version, which waits on the process that generate started.
        super<ProcessModelTask>.generateAndWait(scriptFile, model, pieceName, shape, nameSuffix)
    }


}
