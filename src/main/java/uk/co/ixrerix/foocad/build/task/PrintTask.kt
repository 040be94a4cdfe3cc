/*
 * Gets the slicer's gcode action and wraps it in a PrintAction, so the printer receives that
 * action's output file.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.core.Shape3d

class PrintTask(
    val printer: Printer
) : ModelTask {

    override val checkPrintable = true

    override fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction {
        val gcodeAction = SlicerTask.action(scriptFile, model, shape, pieceName, customName, extras)
        // If slicing gives no output file, there is nothing to upload, so NoAction is returned.
        val outputFile = gcodeAction.outputFile ?: return NoAction
        return PrintAction(printer, outputFile, gcodeAction)
    }

}
