/*
 * Plans how an stl is produced: an stl script is used as it is, otherwise ScadTask's action is
 * chained with an openscad conversion of its scad output.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import kotlin.io.extension

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.core.Shape3d

object STLTask : ModelTask {
    override fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction {
        if (scriptFile.extension == "stl") {
            return SourceFileAction(scriptFile)
        }
        val scadAction = ScadTask.action(scriptFile, model, shape, pieceName, customName, extras)
        // With no scad file there is nothing to convert.
        val scadOutput = scadAction.outputFile ?: return NoAction

        return STLAction(scadOutput, outputFile(scadOutput, "stl"), scadAction)
    }

    override val checkPrintable = false
}
