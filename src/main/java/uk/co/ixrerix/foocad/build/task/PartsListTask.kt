package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.core.Shape3d

/**
 * See [PartsListAction]
 */
class PartsListTask(
    val typeList : List<String>? = null
) : ModelTask {

    /**
     * Only a text list is written, so printability is not checked.
     */
    override val checkPrintable = false

    override fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction {
        // PartsTask uses the same "parts" suffix for its SCAD output; this is a text file beside it.
        val out = outputFile(scadOutputFile(scriptFile, pieceName, customName, "parts"), "txt")
        return PartsListAction(shape, typeList, scriptFile, out)
    }

}
