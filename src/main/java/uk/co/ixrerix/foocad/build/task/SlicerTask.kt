/*
 * Plans gcode for a script: a gcode script is used as it is, otherwise slicing runs after
 * STLTask's step on its stl output, together with the model's slicer overrides.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import kotlin.io.extension

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.SlicerValues
import uk.co.ixrerix.foocad.core.Shape3d

object SlicerTask : ModelTask {
    override fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction {
        if (scriptFile.extension == "gcode") {
            return SourceFileAction(scriptFile)
        }
        val stlAction = STLTask.action(scriptFile, model, shape, pieceName, customName, extras)
        val stlOutput = stlAction.outputFile!!

        // The model's own slicer overrides (for the piece, if one is named).
        val modelsSlicerOverrides: SlicerValues? = if (pieceName == null) model.slicerOverrides() else model.slicerOverrides(pieceName)

        // The model is passed along so that a PostProcessor model can alter the gcode after
        // slicing.
        return SlicerAction(stlOutput, outputFile(stlOutput, "gcode"), stlAction, modelsSlicerOverrides, model, pieceName)
    }

    /**
     * Slicing is the only task here that asks for a printability check.
     */
    override val checkPrintable = true

}
