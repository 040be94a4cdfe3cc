package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.core.Shape3d

/**
 * Converts the final model's shape into an openscad text file.
 *
 * @see ScadAction
 *
 */
object ScadTask : ModelTask {
    override fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction {
        // Piece, custom name and extras all go into the file name, so each variant gets its own
        // scad file.
        val outputFile = scadOutputFile(scriptFile, pieceName, customName, extras)
        // A scad script (or an stl) is used as it is, and must not be overwritten.
        if (scriptFile.extension == "scad" || scriptFile.extension == "escad" || scriptFile.extension == "stl") {
            return SourceFileAction(scriptFile)
        }

        return ScadAction(scriptFile, outputFile, model, shape, pieceName)
    }

    override val checkPrintable = false

}
